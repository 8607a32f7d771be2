package com.zalmevan.dgkit;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every child is laid out at its measured size. The ad view is placed at the banner position, and
 * other views are placed at 0,0.
 */
class DGLayout extends ViewGroup {
	// Holds the main view and places the banner ad within the layout.
	private int nBannerPosX;
	private int nBannerPosY;
	private int eBannerStatus;
	private boolean bBannerVisible;

	private int nBannerWidth;
	private int nBannerHeight;
	
	public DGLayout(Context context) {
		super(context);

		// Keeps the banner off-screen until setBannerPos gives it a real position.
		nBannerPosX = -1000;  // Default to off-screen.
		nBannerPosY = -1000;
		bBannerVisible = false;
	}
	
	public void setBannerPos(int nPosX, int nPosY, boolean bVisible) {
		nBannerPosX = nPosX;
		nBannerPosY = nPosY;
		bBannerVisible = bVisible;
		
		// Layout is requested through post so it runs on the view's thread whichever thread calls
		// this.
		post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
	}
	
	public void setBannerStatus(int eBannerStatus) {
		this.eBannerStatus = eBannerStatus;
		
		// Load, fail and dispose hide the banner and report 0x0 immediately. The got status is
		// reported from onMeasure once the banner has a size.
		if(eBannerStatus == DGKitActivity.AdLoadStatus || eBannerStatus == DGKitActivity.AdFailStatus || eBannerStatus == DGKitActivity.AdDisposeStatus) {
			nBannerWidth = 0;
			nBannerHeight = 0;
			bBannerVisible = false;
			NativeSetAdStatus(eBannerStatus, nBannerWidth, nBannerHeight);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing to draw.
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default the measured width and height to zero.
	    int nMaxWidth = 0;
	    int nMaxHeight = 0;
	    
	    // Determine how big all our children want to be...
	    final int nChildCount = getChildCount();
	    for(int i = 0; i < nChildCount; i++) {
	    	final View child = getChildAt(i);
	    	
	    	// What the ID is of this view.
	    	final int nViewID = child.getId();
	    	
	        // Measure the child.
	        measureChild(child, widthMeasureSpec, heightMeasureSpec);
	        
	        // Get the dimensions.
	        final int nChildWidth = child.getMeasuredWidth();
	        final int nChildHeight = child.getMeasuredHeight();

	        // Update maximums.
	        if(nChildWidth > nMaxWidth) nMaxWidth = nChildWidth;
	        if(nChildHeight > nMaxHeight) nMaxHeight = nChildHeight;
	        
	        // Banner ad.
	        final int ADViewID = 2;
	        if(nViewID == ADViewID) {
	        	nBannerWidth = nChildWidth;
	        	nBannerHeight = nChildHeight;
	        	
	        	if(bBannerVisible) child.setVisibility(View.VISIBLE);
				else child.setVisibility(View.GONE);
				
	        	// A banner with no size yet sends nothing, so the engine never gets a 0x0 size
	        	// paired with the got status.
	        	if(nBannerWidth > 0 && nBannerHeight > 0)
	        		NativeSetAdStatus(eBannerStatus, nBannerWidth, nBannerHeight);
	        }
	    }

	    // Adjust the minimum size.
	    nMaxWidth = resolveSize(nMaxWidth, widthMeasureSpec);
	    nMaxHeight = resolveSize(nMaxHeight, heightMeasureSpec);

	    setMeasuredDimension(nMaxWidth, nMaxHeight);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int nChildCount = getChildCount();

	    // Position starts at the top-left corner and is not reset per child.
	    int nViewX = 0;
	    int nViewY = 0;

	    for(int i = 0; i < nChildCount; i++) {
	        final View child = getChildAt(i);
	        	      
	        final int nViewID = child.getId();
	        final int ADViewID = 2;
	        
	        // The main view is added before the ad view, so it is placed at 0,0.
	        if(nViewID == ADViewID) {
	        	nViewX = nBannerPosX;
	        	nViewY = nBannerPosY;
	        }
	        
	        // Layout the child view to be the size on the measure.
	  
	        int nViewSizeW = child.getMeasuredWidth();
	        int nViewSizeH = child.getMeasuredHeight();

	        // layout is called only when position or size changed.
	        if(child.getLeft() != nViewX ||
	           child.getTop() != nViewY ||
	           child.getWidth() != nViewSizeW ||
	           child.getHeight() != nViewSizeH) {
	        	child.layout(nViewX, nViewY, nViewX + nViewSizeW, nViewY + nViewSizeH);
	        }
	    }
	}	
	
	public native void NativeSetAdStatus(int eAdStatus, int nWidth, int nHeight);
}
