package com.lorsato.w;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.activity.StartViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity, against the
 * stand-in server that src/main/assets/config.xml names, and prints each screen it reaches. The
 * host starts the services the app starts. With -Dlorsato.login=ACCOUNT:PASSWORD it logs in on
 * the login screen. Not one of the tests; run it by name:
 *
 *     mvn -q test -Dtest=AppHost [-Dlorsato.login=13800000000:secret]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		launch.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name));
		Activity screen = start(launch);
		String login = System.getProperty("lorsato.login");
		boolean loggedIn = false;
		for (int i = 0; i < 15; i++) {
			pump(2000);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null) {
				screen = start(next);
			} else if (login != null && screen instanceof StartViewActivity) {
				screen.findViewById(R.id.bt_skip).performClick();
			} else if (login != null && !loggedIn && screen instanceof LoginActivity) {
				loggedIn = true;
				String[] parts = login.split(":", 2);
				screen.findViewById(R.id.login_wb_bt).performClick();
				((EditText) screen.findViewById(R.id.et_account)).setText(parts[0]);
				((EditText) screen.findViewById(R.id.et_password)).setText(parts[1]);
				screen.findViewById(R.id.bt_login).performClick();
			} else if (!screen.isFinishing()) {
				break;
			}
		}
		System.out.println("Screen reached: " + screen.getClass().getName());
	}

	private Activity start(Intent _intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, _intent).setup().get();
		System.out.println("Screen: " + cls.getName());
		return activity;
	}

	/** Runs the main looper for a while in real time, and the services the app asks for. */
	private void pump(long _millis) throws Exception {
		long end = System.currentTimeMillis() + _millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				String name = service.getComponent().getClassName();
				ServiceController<? extends Service> controller = services.get(name);
				if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
					// a stopped service is gone: the next start makes a new one
					controller.destroy();
					controller = null;
				}
				if (controller == null) {
					controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
					services.put(name, controller);
				}
				controller.withIntent(service).startCommand(0, 1);
			}
			Thread.sleep(50);
		}
	}
}
