// Stand-in for the ads SDK's AdView (ad services are not rebuilt here): it fetches nothing. A request with an
// ad unit id is served at once as a plain grey banner of its size; one with an empty id fails as an invalid request.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
	private final AdSize adSize;
	private final String strAdUnitId;
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String strAdUnitId) {
		super(activity);
		this.adSize = adSize;
		this.strAdUnitId = strAdUnitId;
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(adListener == null) return;

				if(strAdUnitId == null || strAdUnitId.isEmpty()) {
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					adListener.onReceiveAd(AdView.this);
					requestLayout();  // The banner's content is in.
				}
			}
		});
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(Math.round(adSize.nWidth * density), Math.round(adSize.nHeight * density));
	}
}
