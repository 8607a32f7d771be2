/*
 * Hosts a native engine inside an Android activity. It loads the shared library, builds a layout
 * holding one rendering surface view, and forwards lifecycle, focus, back-key, surface and
 * purchase events to native methods. The engine is created only while the configuration is
 * landscape, either in onCreate or on a later focus gain, and bAppStarted limits that to one
 * creation. Public methods such as setResolution and requestBanner post their view changes to the
 * UI thread. The iap methods work only after the billing service connection has set
 * billingService.
 */
package com.zalmevan.dgkit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own surface callback, ad listener and billing service connection, so all three event
 * streams arrive at this one object and share its fields.
 */
public class DGKitActivity extends Activity implements SurfaceHolder.Callback, AdListener, ServiceConnection {
	
	private DGLayout mainLayout;  // Top-level view.
	private DGView mainView;  // Sub-view holding the rendering surface.
	/**
	 * Last size applied to the surface: surfaceChanged does nothing while the reported size equals
	 * it, and both are reset to 0 when the surface is destroyed so the next change is always
	 * applied.
	 */
	private int nLastSurfaceW, nLastSurfaceH;  // For keeping track of when surface was changed in surfaceChanged.
	
	private AdView adView;  // The banner ad AdView.
	
	/**
	 * Guards StartApp so the views and engine are created at most once, by whichever of onCreate
	 * or onWindowFocusChanged first sees landscape.
	 */
	private boolean bAppStarted;  // If the JNI app has been created yet.
	
	/**
	 * Null until onServiceConnected; while it is null each iap method returns its default of null
	 * or false.
	 */
	private IInAppBillingService billingService;
	
	private AssetManager assetManager;
	private ClassLoader classLoader;
	
	/**
	 * Registers this activity as the surface callback before the layout becomes the content view,
	 * so surfaceChanged can hand the new surface to the engine.
	 */
	protected void StartApp() {
		mainLayout = new DGLayout(this);
		mainView = new DGView(this);
		// DGLayout treats the child with id 2 as the banner, so id 1 keeps the surface view out of
		// that handling.
		mainView.setId(1);  // Set the ID of mainView to 1.
		mainView.getHolder().addCallback(this);  // Set the surface callback to this.
		
		mainLayout.addView(mainView);
		
		setContentView(mainLayout);  // Set the layout as our content view.
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Average of horizontal and vertical density, e.g. an xdpi of 320 and a ydpi of 330 give a
		// ppi of 325.
		float ppi = (metrics.xdpi + metrics.ydpi) * 0.5f;
		int nAPILevel = Build.VERSION.SDK_INT;  // What API level we are on.
		
		assetManager = getAssets();  // The asset manager of this app.
		
		NativeCreateApp(assetManager, getFilesDir().getAbsolutePath(), getCacheDir().getAbsolutePath(), ppi, nAPILevel);  // Create the core engine.
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Loads the library by its full path in the app's native library directory; on failure the
		// error is printed and the process exits, because every native method here depends on it.
		try {
			System.load(getApplicationInfo().nativeLibraryDir + "/libDGKit.so");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
	      	System.exit(1);
		}
		
		// Sizes start at 0 so that the first surfaceChanged with a nonzero size counts as a
		// change.
		nLastSurfaceW = 0;
		nLastSurfaceH = 0;
		bAppStarted = false;
		adView = null;

	    // No title bar.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // Full screen, lay out over the whole screen, hardware acceleration.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	    
	    // Make volume buttons control the audio stream.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		// The app is only started in landscape mode.
	    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	// Outside landscape the start is deferred, and onWindowFocusChanged checks the
	    	// orientation again.
	    	StartApp();  // Start the app on landscape...
	    	bAppStarted = true;
	    }
	    
	    // billingService is set asynchronously in onServiceConnected, so billing calls made before
	    // then return their defaults; onDestroy unbinds.
	    bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		NativeOnStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		NativeOnResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		NativeOnPause();
		
		// The banner is torn down on every pause. Dispose status reports a size of 0 and hides it,
		// then the view is removed and destroyed, so requestBanner has to run again to show one.
		if(adView != null) {
			mainLayout.setBannerStatus(AdDisposeStatus);
			mainLayout.removeView(adView);
			adView.destroy();
			adView = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		NativeOnStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		NativeOnDestroy();
		
		unbindService(this);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// The app is only started in landscape mode.
    	if(hasFocus && !bAppStarted && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		// Covers the case where onCreate ran outside landscape: the engine is created the
    		// first time the window gains focus while in landscape.
    		StartApp();  // Start the app on landscape...
	    	bAppStarted = true;
    	}

    	NativeOnFocus(hasFocus);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity here and the engine decides
		// what happens.
		NativeOnBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The engine chooses the buffer size. After receiving the surface, its reported width and
		// height are stored and set as the fixed size. That fixed size raises another
		// surfaceChanged with the same dimensions, and this comparison then skips it.
		if(width != nLastSurfaceW || height != nLastSurfaceH) {
			// Returns the surface to the layout size before the engine sees it, clearing any
			// earlier fixed size.
			holder.setSizeFromLayout();  // Use the size from the layout.
			
			Surface surface = holder.getSurface();
	
			NativeSetSurface(surface);  // Tell the engine about the new surface.
			this.nLastSurfaceW = NativeGetAppResolutionW();
			this.nLastSurfaceH = NativeGetAppResolutionH();
			holder.setFixedSize(nLastSurfaceW, nLastSurfaceH);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Null tells the engine to stop using the old surface, and the zeroed sizes make the next
		// surfaceChanged apply again.
		NativeSetSurface(null);  // Tell the engine the surface is gone.

		this.nLastSurfaceW = 0;
		this.nLastSurfaceH = 0;
	}

	/**
	 * Storing the size in nLastSurfaceW and nLastSurfaceH before setFixedSize makes the resulting
	 * surfaceChanged look already handled, so the engine's resolution does not override this one.
	 */
	public void setResolution(final int nWidth, final int nHeight) {
		mainView.post(new Runnable() {
            @Override
            public void run() {
                nLastSurfaceW = nWidth;
        		nLastSurfaceH = nHeight;
        		mainView.getHolder().setFixedSize(nWidth, nHeight);
        		mainView.layout(mainView.getLeft(), mainView.getTop(), mainView.getRight(), mainView.getBottom());
            }
        });	
	}
	
	public void disableScreenSaver(final boolean bDisable) {
		mainView.post(new Runnable() {
            @Override
            public void run() {
        		mainView.setKeepScreenOn(bDisable);
            }
        });
	}
	
	public void openUrl(String strUrl) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
		startActivity(browserIntent);
	}
	
	/**
	 * Must match ADViewID in DGLayout, which positions and shows the child with this id as the
	 * banner.
	 */
	private static final int ViewID_AdView = 2;
	
	/**
	 * Load status goes out at once on the calling thread and zeroes the reported banner size,
	 * while the view swap is posted to the UI thread. Any earlier banner is destroyed first, so at
	 * most one AdView exists. adType 2 selects the IAB size, and 1 or any other value gives the
	 * standard banner. The view starts GONE, and DGLayout shows it during measure if setBannerPos
	 * asked for it.
	 */
	public void requestBanner(final int adType, final String strAdId) {
		mainLayout.setBannerStatus(AdLoadStatus);
		
    	mainLayout.post(new Runnable() {
            @Override
            public void run() {
            	if(adView != null) {
        			mainLayout.removeView(adView);
        			adView.destroy();
        			adView = null;
        		}
            	
        		AdRequest adRequest = new AdRequest();  // Create a new ad request.
        		AdSize adSize = AdSize.BANNER;
        		
        		if(adType == 1) adSize = AdSize.BANNER;
        		if(adType == 2) adSize = AdSize.IAB_BANNER;
	    
        		adView = new AdView(DGKitActivity.this, adSize, strAdId);
        		adView.setId(ViewID_AdView);
        		adView.setVisibility(View.GONE);
        		adView.setAdListener(DGKitActivity.this);
        		adView.loadAd(adRequest);
        		mainLayout.addView(adView);
            }
        });	
	}
	
	public void setBannerPos(int nPosX, int nPosY, boolean bVisible) {
		mainLayout.setBannerPos(nPosX, nPosY, bVisible);
	}
	
	// Ad callbacks
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// Fail status reports a size of 0 and the view is dropped, so a later requestBanner starts
		// fresh.
		mainLayout.setBannerStatus(AdFailStatus);
		
		if(adView != null) {
			mainLayout.removeView(adView);
			adView.destroy();
			adView = null;
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {	
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	/**
	 * DGLayout does not report Got at once; the engine receives it with the banner size from
	 * onMeasure once the banner measures nonzero width and height.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		// We got a new ad.
		mainLayout.setBannerStatus(AdGotStatus);
	}
	
	/**
	 * Runs synchronously on the calling thread and returns the price of the entry whose productId
	 * matches. It returns null when the service is unbound, the response code is nonzero, nothing
	 * matches, or a remote or JSON error is caught.
	 */
	public String iapGetPrice(String strItemId) {
		if (billingService == null) return null;
		String strResult = null;
		
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(strItemId);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		try {
			Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0) {
			   ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
			   
			   for (String thisResponse : responseList) {
			       JSONObject object = new JSONObject(thisResponse);
			       String sku = object.getString("productId");
			       String price = object.getString("price");
			       
			       if (sku.equals(strItemId)) {
			    	   strResult = price;
			    	   break;
			       }
			   }
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		
		return strResult;
	}
	
	/**
	 * Scans the owned item list for an exact id match; the result is false when unbound, on a
	 * nonzero response code, or on a remote error.
	 */
	public boolean iapIsPurchased(String strItemId) {
		if (billingService == null) return false;
		
		boolean bResult = false;
		  
		try {
			Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			

			if (response == 0) {
			   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			   
			   for (String strSku : ownedSkus) {
			       if(strSku.equals(strItemId)) {
			    	   bResult = true;
			    	   break;
			       }
			   }
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}  
		 
		
		return bResult;
	}
	
	/**
	 * true only means the purchase screen was launched. The outcome arrives later in
	 * onActivityResult under request code 123, and caught exceptions leave the result false.
	 */
	public boolean iapPurchase(String strItemId) {
		if (billingService == null) return false;
		
		boolean bResult = false;
		  
		try {
			Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), strItemId, "inapp", "payload");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if(response == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				startIntentSenderForResult(pendingIntent.getIntentSender(), 123, new Intent(), 0, 0, 0);
				bResult = true;
			}
		} catch (RemoteException e) {
		} catch (IntentSender.SendIntentException e) {
		}  
		
		return bResult;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// An OK result with parseable purchase data reports success for its productId. Any other
	// result code reports failure with the id "ERROR", and purchase data that fails to parse
	// reports nothing.
	if (requestCode == 123) { 
	   if (resultCode == Activity.RESULT_OK) {
	      
		    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		    
		    try {
				JSONObject jo = new JSONObject(purchaseData);
				String strItemId = jo.getString("productId");
				String strPayload = jo.getString("developerPayload");
				
				NativeOnIAPPurchaseComplete(strItemId, true);
			} catch (JSONException e) {
			}
	} 
	else {
		NativeOnIAPPurchaseComplete("ERROR", false);
	}
	}
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Turns the binder into the billing interface that the iap methods call.
		billingService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	// Ad status codes.
	static final int AdLoadStatus = 0;  // We just initiated a load.
	/**
	 * DGLayout compares only against Load, Fail and Dispose, each of which hides the banner and
	 * reports a size of 0.
	 */
	private static final int AdGotStatus = 1;  // Ad retrieved new ad.
	static final int AdFailStatus = 2;  // Ad loading failed.
	static final int AdDisposeStatus = 3;  // Ad view disposed.
	
    /**
     * Bound to libDGKit.so loaded in onCreate; this one receives the asset manager, the files and
     * cache paths, the averaged density and the API level.
     */
    public native void NativeCreateApp(AssetManager assetManager, String dataDir, String cacheDir, float nDpi, int nAPILevel);
    public native void NativeSetSurface(Surface surface);
    public native void NativeOnStart();
    public native void NativeOnResume();
    public native void NativeOnPause();
    public native void NativeOnStop();
    public native void NativeOnDestroy();
    public native void NativeOnFocus(boolean hasFocus);
    public native void NativeOnBackPressed();
    public native void NativeOnIAPPurchaseComplete(String strItemId, boolean bSuccess);
    /**
     * Width and height the engine wants for the surface, read right after NativeSetSurface in
     * surfaceChanged.
     */
    public native int NativeGetAppResolutionW();
    public native int NativeGetAppResolutionH();
}
