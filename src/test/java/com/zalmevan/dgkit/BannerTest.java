/*
 * Tests banner ads that the engine asks for through requestBanner and places with setBannerPos,
 * and their removal on pause. AdView delivers its result in a task posted to the main looper, so a
 * test idles the looper before checking the result; placement also needs an idle. The engine's
 * NativeSetAdStatus calls are read from the record after each step.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// Banner ads as the engine asks for them, and their removal on pause.
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * Kept so a test can drive the pause that disposes the banner.
	 */
	private ActivityController<DGKitActivity> controller;
	private DGKitActivity activity;

	@Before
	public void launch() throws Exception {
		controller = Host.launch();
		activity = controller.get();
		Host.NativeTakeRecord();
	}

	/**
	 * Runs tasks posted to the main looper, where AdView delivers its result and where banner
	 * placement takes effect.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void receivedBannerReportsItsSizeAndIsPlaced() {
		// Status 0 is recorded at once; status 1 with the AdSize.BANNER size, 320 by 50, arrives
		// only after the idle.
		activity.requestBanner(1, "banner-unit");
		assertEquals("NativeSetAdStatus(0, 0, 0)\n", Host.NativeTakeRecord());
		idle();
		assertEquals("NativeSetAdStatus(1, 320, 50)\n", Host.NativeTakeRecord());
		// The banner has view id 2 and stays hidden until the engine places it.
		View adView = activity.findViewById(2);
		assertTrue(adView instanceof AdView);
		assertEquals(View.GONE, adView.getVisibility());

		// The banner moves to 30, 40 while the game view with id 1 stays at the origin.
		activity.setBannerPos(30, 40, true);
		idle();
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(30, adView.getLeft());
		assertEquals(40, adView.getTop());
		assertEquals(0, activity.findViewById(1).getLeft());
		assertEquals(0, activity.findViewById(1).getTop());

		activity.setBannerPos(30, 40, false);
		idle();
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void secondRequestReplacesTheBanner() {
		activity.requestBanner(1, "banner-unit");
		idle();
		View first = activity.findViewById(2);

		activity.requestBanner(2, "banner-unit");
		idle();
		// A type 2 request reports the AdSize.IAB_BANNER size, and the new view takes id 2 while
		// the old one is detached.
		assertTrue(Host.NativeTakeRecord().contains("NativeSetAdStatus(1, 468, 60)\n"));
		assertNotSame(first, activity.findViewById(2));
		assertNull(first.getParent());
	}

	@Test
	public void failedBannerIsReportedAndRemoved() {
		// An empty ad unit id makes AdView fail the request, so status 2 follows status 0 and the
		// banner view is removed.
		activity.requestBanner(1, "");
		idle();
		assertEquals("NativeSetAdStatus(0, 0, 0)\nNativeSetAdStatus(2, 0, 0)\n", Host.NativeTakeRecord());
		assertNull(activity.findViewById(2));
	}

	@Test
	public void pauseDisposesTheBanner() {
		activity.requestBanner(1, "banner-unit");
		idle();
		Host.NativeTakeRecord();

		// Pause disposes the banner without an idle: status 3 follows NativeOnPause straight away.
		controller.pause();
		assertEquals("NativeOnPause()\nNativeSetAdStatus(3, 0, 0)\n", Host.NativeTakeRecord());
		assertNull(activity.findViewById(2));
	}
}
