/*
 * A surface view that records its measured size while in landscape and forwards touchscreen input
 * to the engine as per-finger positions and down states keyed by pointer id. Input from other
 * sources is ignored but still reported as handled.
 */
package com.zalmevan.dgkit;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

public class DGView extends SurfaceView {
	public int nViewWidth;
	public int nViewHeight;
	
	public DGView(Context context) {
		super(context);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Only landscape measurements are stored and written into the layout params; in portrait
		// the earlier values stay.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			nViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
	    	nViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
	    	getLayoutParams().width = nViewWidth;
	    	getLayoutParams().height = nViewHeight;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getSource() == InputDevice.SOURCE_TOUCHSCREEN) {
			int eAction = event.getActionMasked();
			int iActionIndex = event.getActionIndex();
			int iFinger = event.getPointerId(iActionIndex);

			// The acting pointer's position is sent before its down state changes, so a press or
			// release carries its location.
			NativeSetFingerPosition(iFinger, event.getX(iActionIndex), event.getY(iActionIndex));

			// A move carries every finger that is down, and a cancel releases them all.
			for(int i = 0; i < event.getPointerCount(); i++) {
				if(i != iActionIndex && eAction == MotionEvent.ACTION_MOVE) {
					NativeSetFingerPosition(event.getPointerId(i), event.getX(i), event.getY(i));
				}
				if(i != iActionIndex && eAction == MotionEvent.ACTION_CANCEL) {
					NativeSetFingerDown(event.getPointerId(i), false);
				}
			}

			// e.g. a second finger landing gives ACTION_POINTER_DOWN with that finger's index, so
			// only its id is marked down.
			if(eAction == MotionEvent.ACTION_DOWN || eAction == MotionEvent.ACTION_POINTER_DOWN) {
				NativeSetFingerDown(iFinger, true);
			}

			if(eAction == MotionEvent.ACTION_UP || eAction == MotionEvent.ACTION_POINTER_UP ||
				eAction == MotionEvent.ACTION_CANCEL) {
				NativeSetFingerDown(iFinger, false);
			}
		}

		// Always consumes the event, including events from other sources, so touches never pass to
		// other views.
		return true;
	}

	public native void NativeSetFingerPosition(int iFinger, float x, float y);
	public native void NativeSetFingerDown(int iFinger, boolean bDown);
}
