/*
 * Tests that the launcher activity starts the native engine, forwards lifecycle and back-key
 * events to it, and binds and unbinds the store. Each test launches through Host.launch and checks
 * the engine's call record, which Host.NativeTakeRecord returns and clears, so a test reads the
 * record once to drop calls it does not assert on. A portrait start is covered too: engine
 * creation waits until the window gains focus in landscape.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// Start, deferred start, lifecycle, back key.
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * The test application, whose shadow tracks the services started, bound and unbound by the
	 * activity.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Expected creation record; it is built per activity because it holds that activity's own
	 * files and cache directories.
	 */
	private String created(DGKitActivity activity) {
		return "NativeCreateApp(assets, " + activity.getFilesDir() + ", " + activity.getCacheDir() + ", 160.0, 35)\n";
	}

	@Test
	public void launchStartsTheEngineFullScreenAndBindsTheStore() throws Exception {
		// Host.launch runs create, start, resume and visible, so the record holds creation first,
		// then start and resume in that order.
		DGKitActivity activity = Host.launch().get();

		assertEquals(created(activity) + "NativeOnStart()\nNativeOnResume()\n", Host.NativeTakeRecord());
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		// The content view's first child must be the DGLayout, and the view with id 1 inside it
		// the DGView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout instanceof DGLayout);
		assertTrue(layout.findViewById(1) instanceof DGView);
		// The store bind shows up as a started service for the store's package, with the activity
		// itself as the ServiceConnection.
		assertEquals("com.android.vending", shadowOf(app).getNextStartedService().getPackage());
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(activity));
	}

	@Test
	@Config(qualifiers = "port")
	public void portraitStartWaitsForFocusInLandscape() throws Exception {
		// In portrait the launch records start and resume but no creation, and gaining focus only
		// forwards the focus and leaves the content view empty.
		ActivityController<DGKitActivity> controller = Host.launch();
		DGKitActivity activity = controller.get();
		assertEquals("NativeOnStart()\nNativeOnResume()\n", Host.NativeTakeRecord());

		controller.windowFocusChanged(true);
		assertEquals("NativeOnFocus(true)\n", Host.NativeTakeRecord());
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

		// After the switch to landscape, creation is recorded between the focus loss and the next
		// focus gain, ahead of that focus call.
		RuntimeEnvironment.setQualifiers("land");
		controller.configurationChange();
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertEquals("NativeOnFocus(false)\n" + created(activity) + "NativeOnFocus(true)\n", Host.NativeTakeRecord());
		assertTrue(activity.findViewById(1) instanceof DGView);
	}

	@Test
	public void lifecycleReachesTheEngineAndDestroyUnbindsTheStore() throws Exception {
		ActivityController<DGKitActivity> controller = Host.launch();
		Host.NativeTakeRecord();

		// Each step is forwarded in order, and destroy also unbinds the activity's store
		// connection.
		controller.pause().stop().destroy();
		assertEquals("NativeOnPause()\nNativeOnStop()\nNativeOnDestroy()\n", Host.NativeTakeRecord());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(controller.get()));
	}

	@Test
	public void backKeyGoesToTheEngineAndDoesNotFinish() throws Exception {
		DGKitActivity activity = Host.launch().get();
		Host.NativeTakeRecord();

		// Down and up are both dispatched, yet the engine gets one back call and the activity does
		// not finish.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("NativeOnBackPressed()\n", Host.NativeTakeRecord());
		assertFalse(activity.isFinishing());
	}
}
