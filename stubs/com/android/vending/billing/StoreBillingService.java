// Stand-in for the store's billing service (billing services are not rebuilt here). It sells the items that its
// caller lists, at their prices, and holds the items owned: none at first. Nothing is paid for but by a test's
// own call to completePurchase, as a user's purchase on the store's screen would be.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StoreBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> itemPrices;  // Items on sale, by id.
	private final Map<String, String> payloads = new HashMap<String, String>();  // Payload of each purchase started.
	private final ArrayList<String> ownedItems = new ArrayList<String>();

	public StoreBillingService(Context context, Map<String, String> itemPrices) {
		this.context = context;
		this.itemPrices = itemPrices;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for(String strItemId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if(itemPrices.containsKey(strItemId)) details.add(json("productId", strItemId, "price", itemPrices.get(strItemId)));
		}

		Bundle result = response(0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = response(0);
		// Only item ids; the store also returns each purchase's data and signature.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedItems));
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if(!itemPrices.containsKey(sku)) return response(4);  // Item unavailable.
		if(ownedItems.contains(sku)) return response(7);  // Item already owned.

		payloads.put(sku, developerPayload);
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("ITEM_ID", sku);

		Bundle result = response(0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	// The user pays on the purchase screen: the item is owned, and this is the result that the screen returns.
	public Intent completePurchase(String sku) {
		ownedItems.add(sku);
		// The store's result also carries RESPONSE_CODE and INAPP_DATA_SIGNATURE; this one carries
		// only the item id and payload.
		return new Intent().putExtra("INAPP_PURCHASE_DATA", json("productId", sku, "developerPayload", payloads.get(sku)));
	}

	private static Bundle response(int nCode) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", nCode);
		return result;
	}

	private static String json(String strKey1, String strValue1, String strKey2, String strValue2) {
		return "{" + JSONObject.quote(strKey1) + ":" + JSONObject.quote(strValue1) + "," + JSONObject.quote(strKey2) + ":" + JSONObject.quote(strValue2) + "}";
	}
}
