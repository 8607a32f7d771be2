/*
 * Tests the engine's in-app purchase calls on DGKitActivity with a StoreBillingService bound
 * through Host.bindStore, or with no store bound at all. bindStore must come before the launch,
 * because the store is served for the intent that the activity binds. The purchase screen's result
 * is fed back by hand, as a cancel or as the data from store.completePurchase.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// In-app purchases as the engine makes them, with the store stand-in bound or no store at all.
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Idles the main looper so the service connection completes, then clears the record left by
	 * the launch and the connection.
	 */
	private static DGKitActivity launchConnected() throws Exception {
		DGKitActivity activity = Host.launch().get();
		shadowOf(Looper.getMainLooper()).idle();  // The store connects.
		Host.NativeTakeRecord();
		return activity;
	}

	@Test
	public void purchaseOnTheStoreScreenIsOwnedAndToldToTheEngine() throws Exception {
		StoreBillingService store = Host.bindStore(Collections.singletonMap("golden_ball", "$0.99"));
		DGKitActivity activity = launchConnected();

		// Prices come from the items the store lists; an item not on sale has no price and cannot
		// be bought.
		assertEquals("$0.99", activity.iapGetPrice("golden_ball"));
		assertNull(activity.iapGetPrice("silver_ball"));
		assertFalse(activity.iapPurchase("silver_ball"));

		// A purchase opens the store's screen for a result with request code 123.
		assertTrue(activity.iapPurchase("golden_ball"));
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(123, screen.requestCode);
		// A cancelled screen is reported as ERROR and false, and the item stays unowned.
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals("NativeOnIAPPurchaseComplete(ERROR, false)\n", Host.NativeTakeRecord());
		assertFalse(activity.iapIsPurchased("golden_ball"));

		assertTrue(activity.iapPurchase("golden_ball"));
		screen = shadowOf(activity).getNextStartedActivityForResult();
		// completePurchase marks the item owned in the store and returns the purchase data
		// carrying the payload that getBuyIntent stored.
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, store.completePurchase("golden_ball"));
		assertEquals("NativeOnIAPPurchaseComplete(golden_ball, true)\n", Host.NativeTakeRecord());
		assertTrue(activity.iapIsPurchased("golden_ball"));
	}

	@Test
	public void withNoStoreNothingIsOnSale() throws Exception {
		// No bindStore call here, so there is no store service and every purchase call fails.
		DGKitActivity activity = launchConnected();

		assertNull(activity.iapGetPrice("golden_ball"));
		assertFalse(activity.iapIsPurchased("golden_ball"));
		assertFalse(activity.iapPurchase("golden_ball"));
	}
}
