/*
 * Checks where the splash screen leads: the intro pages on a first start, then straight to login
 * once the intro has been seen. nextAfterSplash builds a SplashScreenActivity and advances the
 * main looper to catch the activity it starts; tearDown resets the shared App state between tests.
 */
package com.lorsato.w;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorsato.w.activity.LoginActivity;
import com.lorsato.w.activity.SplashScreenActivity;
import com.lorsato.w.activity.StartViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() throws Exception {
		PostJobsTest.App.tearDown();
	}

	private Intent nextAfterSplash() {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Runs the tasks due within one second on the main looper, so the splash has started its
		// next activity before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsIntroAndLeavingItOpensLogin() {
		Intent intro = nextAfterSplash();
		assertEquals(StartViewActivity.class.getName(), intro.getComponent().getClassName());

		StartViewActivity startView = Robolectric.buildActivity(StartViewActivity.class, intro).setup().get();
		// nothing saved: the intro shows Chinese
		assertEquals(Locale.SIMPLIFIED_CHINESE, startView.getResources().getConfiguration().locale);
		// Skipping the intro goes to the login page.
		startView.findViewById(R.id.bt_skip).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(startView).getNextStartedActivity().getComponent().getClassName());

		// 看过引导页后，未登录的启动直接进入登录页
		assertEquals(LoginActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
	}
}
