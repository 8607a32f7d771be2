package com.zalmevan.dgkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import java.nio.file.Paths;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The host's part, for the start and the tests: it installs the engine stand-in as the package installer would,
// binds the store stand-in, launches the app as a launcher does, and reads the engine's record.
final class Host {
	// Points nativeLibraryDir, as the package installer would, at target/, where the build puts libDGKit.so.
	static void installEngine() {
		// launch calls this first, so the path is set before any activity is created.
		RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = Paths.get("target").toAbsolutePath().toString();
	}

	// Serves the store stand-in, with these items on sale, for the intent that DGKitActivity binds.
	static StoreBillingService bindStore(Map<String, String> itemPrices) {
		Application app = RuntimeEnvironment.getApplication();
		StoreBillingService store = new StoreBillingService(app, itemPrices);
		// This must match the activity's bind intent, in both action and package, for this store
		// to be the service it gets.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", StoreBillingService.class.getName()), store);
		return store;
	}

	// Installs the engine and starts the manifest's launcher activity: create, start, resume, visible.
	@SuppressWarnings("unchecked")
	static ActivityController<DGKitActivity> launch() throws Exception {
		installEngine();
		Application app = RuntimeEnvironment.getApplication();
		// The activity class comes from the manifest's launcher entry; with none declared, launch
		// is null and the next line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<DGKitActivity> activityClass = (Class<DGKitActivity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, launch).setup();
	}

	// The engine stand-in's record of calls since the last read; reading clears it.
	static native String NativeTakeRecord();
}
