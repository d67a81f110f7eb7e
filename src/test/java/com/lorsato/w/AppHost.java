/*
 * Drives the app in Robolectric from its launcher activity for up to 20 rounds. Each round runs
 * the main looper and any started services for about two seconds of real time. The round then
 * builds the screen that the current activity or the application started, or, if nothing was
 * started, acts once on the current screen by its class: skip the intro, sign up or log in, fill
 * in phone, code and user info, or start after success. The done set lets each screen be acted on
 * only once, and the services map keeps one controller per service class across rounds. The
 * register property wins when both properties are set.
 */
package com.lorsato.w;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.activity.RegisterOfCodeActivity;
import com.lorsato.w.activity.RegisterOfPhoneActivity;
import com.lorsato.w.activity.RegisterOfUserInfoActivity;
import com.lorsato.w.activity.RegisterSuccessActivity;
import com.lorsato.w.activity.StartViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Starts the app in its host, Robolectric, from the manifest's launcher activity, against the
 * stand-in server that src/main/assets/config.xml names, and prints each screen it reaches. The
 * host starts the services the app starts. With -Dlorsato.register=PHONE:PASSWORD it signs up
 * through the register screens (the SMS code comes from the stand-in server's outbox); with
 * -Dlorsato.login=ACCOUNT:PASSWORD it logs in on the login screen. Not one of the tests; run it
 * by name:
 *
 *     mvn -q test -Dtest=AppHost [-Dlorsato.register=13800000001:secret1 | -Dlorsato.login=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	/**
	 * Service controllers by class name. A service gets later start commands through the same
	 * controller until it stops itself.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher activity is resolved from the manifest through the intent and then set as
		// the component, so start can load its class.
		launch.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(launch, 0).activityInfo.name));
		Activity screen = start(launch);
		String login = System.getProperty("lorsato.login");
		String register = System.getProperty("lorsato.register");
		// The limit of 2 keeps any colon after the first one inside the password. With neither
		// property set, ":" splits into two empty strings.
		String[] account = (register != null ? register : login != null ? login : ":").split(":", 2);
		Set<Activity> done = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			pump(2000);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				// Screens may start activities through themselves or through the application
				// context; the screen's own record is checked first.
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next != null) {
				screen = start(next);
			} else if ((login == null && register == null) || !done.add(screen)) {
				if (!screen.isFinishing()) {
					break;
				}
			} else if (screen instanceof StartViewActivity) {
				click(screen, R.id.bt_skip);
			} else if (screen instanceof LoginActivity && register != null) {
				click(screen, R.id.tv_sign_up);
			} else if (screen instanceof LoginActivity) {
				click(screen, R.id.login_wb_bt);
				type(screen, R.id.et_account, account[0]);
				type(screen, R.id.et_password, account[1]);
				click(screen, R.id.bt_login);
			} else if (screen instanceof RegisterOfPhoneActivity) {
				type(screen, R.id.et_register_enter_phone_number, account[0]);
				((CompoundButton) screen.findViewById(R.id.ck_phone_agreement)).setChecked(true);
				click(screen, R.id.btn_register_get_code_next_btn);
			} else if (screen instanceof RegisterOfCodeActivity) {
				// the stand-in server's SMS outbox holds the code it "sent"
				String url = LorsatoApp.getInstance().getConfig().serverUrl + "stub/sms?phone=" + account[0];
				try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
					// The code is the first line of the server's stub/sms page for this phone;
					// with no line, an empty code is typed.
					type(screen, R.id.et_verification_code, in.hasNextLine() ? in.nextLine() : "");
				}
				click(screen, R.id.btn_next_step);
			} else if (screen instanceof RegisterOfUserInfoActivity) {
				type(screen, R.id.et_account, "User" + account[0]);
				type(screen, R.id.et_password, account[1]);
				click(screen, R.id.btn_phone_agree_complete);
				pump(500);
				Dialog confirm = ShadowDialog.getLatestDialog();
				// The confirm dialog is looked up after half a second of pumping, and its OK is
				// found by text. No dialog, or no matching text, throws a NullPointerException
				// here.
				click(findText(confirm.getWindow().getDecorView(), screen.getString(R.string.ok)));
			} else if (screen instanceof RegisterSuccessActivity) {
				click(screen, R.id.btn_start);
			}
		}
		System.out.println("Screen reached: " + screen.getClass().getName());
	}

	private static void click(Activity _screen, int _id) {
		click(_screen.findViewById(_id));
	}

	private static void click(View _view) {
		// Focus is requested first, so the view is the focused one when its click handler runs, as
		// with a real tap.
		_view.requestFocus();
		_view.performClick();
	}

	private static void type(Activity _screen, int _id, String _text) {
		EditText field = (EditText) _screen.findViewById(_id);
		field.requestFocus();
		field.setText(_text);
	}

	private static View findText(View _view, String _text) {
		// Depth-first search for the first TextView whose text equals _text exactly, or null when
		// none does. Buttons are not skipped here, which is how a dialog's OK button is found.
		if (_view instanceof TextView && _text.contentEquals(((TextView) _view).getText())) {
			return _view;
		}
		if (_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
				View found = findText(((ViewGroup) _view).getChildAt(i), _text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Activity start(Intent _intent) throws Exception {
		// The intent must name a component, whose class is loaded by name; setup then takes the
		// activity through create, start and resume before it is returned.
		Class<? extends Activity> cls = Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, _intent).setup().get();
		System.out.println("Screen: " + cls.getName());
		return activity;
	}

	/** Runs the main looper for a while in real time, and the services the app asks for. */
	private void pump(long _millis) throws Exception {
		long end = System.currentTimeMillis() + _millis;
		while (System.currentTimeMillis() < end) {
			// idleFor moves the looper's clock 50 ms at a time, and the sleep below lets 50 ms of
			// real time pass, so work from other threads can post to the main looper between
			// steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent service;
			// Every service start queued so far is drained at each step, including starts made
			// while earlier ones were being handled.
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				String name = service.getComponent().getClassName();
				ServiceController<? extends Service> controller = services.get(name);
				// A controller whose service stopped itself is destroyed and replaced, so the next
				// start creates a fresh service.
				if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
					// a stopped service is gone: the next start makes a new one
					controller.destroy();
					controller = null;
				}
				if (controller == null) {
					controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create();
					services.put(name, controller);
				}
				// Delivers the intent through onStartCommand with flags 0 and start id 1.
				controller.withIntent(service).startCommand(0, 1);
			}
			Thread.sleep(50);
		}
	}
}
