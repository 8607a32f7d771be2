/*
 * Tests DGView's surface callbacks and touch forwarding, and the calls the engine makes on the
 * screen: resolution, keep-screen-on and opening URLs. Each test starts from a fresh launch with
 * the record cleared, then drives the view's fake surface holder or dispatches MotionEvents. The
 * engine's calls are then checked in the record. Once a surface change of a new size has been
 * handled, a later change to the engine's size is ignored until the surface is destroyed.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

// The surface, touch, and the engine's calls on the screen.
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/**
	 * Record of a surface change that the view acts on: the surface is set, then the engine's
	 * width and height are read.
	 */
	private static final String HANDLED = "NativeSetSurface(null)\nNativeGetAppResolutionW()\nNativeGetAppResolutionH()\n";

	private DGKitActivity activity;
	private DGView view;
	private ShadowSurfaceView.FakeSurfaceHolder holder;

	@Before
	public void launch() throws Exception {
		activity = Host.launch().get();
		view = activity.findViewById(1);
		holder = shadowOf(view).getFakeSurfaceHolder();
		Host.NativeTakeRecord();
	}

	@Test
	public void surfaceChangeOfANewSizeGoesToTheEngineUntilDestroyed() {
		// 940 by 640 differs from the size on the holder, so the change is handled.
		holder.emitSurfaceChanged(0, 940, 640);
		assertEquals(HANDLED, Host.NativeTakeRecord());

		holder.emitSurfaceChanged(0, 800, 480);  // The engine's own size, fixed on the holder: nothing changed.
		assertEquals("", Host.NativeTakeRecord());

		// Destroying the surface records a null surface and clears the ignored size, so the same
		// 800 by 480 change is handled again.
		for(SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
		holder.emitSurfaceChanged(0, 800, 480);
		assertEquals("NativeSetSurface(null)\n" + HANDLED, Host.NativeTakeRecord());
	}

	/**
	 * Builds a MotionEvent where pointer i sits at 10(i+1), 20(i+1): the first pointer is at 10,
	 * 20 and the second at 20, 40.
	 */
	private static MotionEvent touch(int eAction, int nSource, int... pointerIds) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointerIds.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointerIds.length];
		for(int i = 0; i < pointerIds.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointerIds[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
		}
		return MotionEvent.obtain(0, 0, eAction, pointerIds.length, properties, coords, 0, 0, 1, 1, 0, 0, nSource, 0);
	}

	@Test
	public void touchesReachTheEngineByPointerId() {
		// These actions name pointer index 1, encoded at ACTION_POINTER_INDEX_SHIFT.
		int nSecond = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int nSecondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Down and up events report only the pointer they name, first its position and then its
		// state; a move reports the position of every pointer.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, 0));
		view.dispatchTouchEvent(touch(nSecond, InputDevice.SOURCE_TOUCHSCREEN, 0, 5));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_TOUCHSCREEN, 0, 5));
		view.dispatchTouchEvent(touch(nSecondUp, InputDevice.SOURCE_TOUCHSCREEN, 0, 5));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHSCREEN, 0));
		// A cancel reports the position of index 0 only, under id 5, then lifts every pointer, 7
		// before 5.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, InputDevice.SOURCE_TOUCHSCREEN, 5, 7));
		assertEquals("NativeSetFingerPosition(0, 10.0, 20.0)\nNativeSetFingerDown(0, true)\n"
				+ "NativeSetFingerPosition(5, 20.0, 40.0)\nNativeSetFingerDown(5, true)\n"
				+ "NativeSetFingerPosition(0, 10.0, 20.0)\nNativeSetFingerPosition(5, 20.0, 40.0)\n"
				+ "NativeSetFingerPosition(5, 20.0, 40.0)\nNativeSetFingerDown(5, false)\n"
				+ "NativeSetFingerPosition(0, 10.0, 20.0)\nNativeSetFingerDown(0, false)\n"
				+ "NativeSetFingerPosition(5, 10.0, 20.0)\nNativeSetFingerDown(7, false)\nNativeSetFingerDown(5, false)\n", Host.NativeTakeRecord());

		// An event whose source is not the touch screen, here a mouse, is ignored.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_MOUSE, 0));
		assertEquals("", Host.NativeTakeRecord());
	}

	@Test
	public void engineSetsTheResolutionTheScreenSaverAndOpensUrls() {
		// After the idle, a surface change to the resolution the engine set records nothing, and
		// the screen stays on.
		activity.setResolution(640, 400);
		activity.disableScreenSaver(true);
		shadowOf(Looper.getMainLooper()).idle();
		holder.emitSurfaceChanged(0, 640, 400);
		assertEquals("", Host.NativeTakeRecord());
		assertTrue(view.getKeepScreenOn());

		activity.disableScreenSaver(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.getKeepScreenOn());

		// A URL opens in an ACTION_VIEW activity, with the URL as its data.
		activity.openUrl("https://example.com/cave");
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("https://example.com/cave", viewer.getDataString());
	}
}
