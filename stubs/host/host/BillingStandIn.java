/*
 * own() appends to three parallel lists, which getPurchases copies out whole, ignoring apiVersion,
 * type and continuationToken and never paging. getBuyIntent refuses an owned SKU and otherwise
 * wraps a PURCHASE intent in an immutable PendingIntent.
 */
package host;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the store's billing service (stubs/). It answers unpaid: no purchases and a buy
 * intent for any item, unless a test's own call to own() has given it an item, which it then
 * lists and refuses to sell again (code 7). It is handed to the app the way the host hands
 * services, for the intent the app binds.
 */
public final class BillingStandIn extends IInAppBillingService.Stub {
	private final Application application;
	private final ArrayList<String> skus = new ArrayList<String>();
	private final ArrayList<String> purchases = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	private BillingStandIn(Application application) {
		this.application = application;
	}

	/** Registers a new stand-in for the billing intent of the app running in application. */
	public static BillingStandIn register(Application application) {
		BillingStandIn service = new BillingStandIn(application);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				service);
		return service;
	}

	/** An item the user owns: its SKU, purchase data (JSON) and signature. */
	public void own(String sku, String purchaseData, String signature) {
		skus.add(sku);
		purchases.add(purchaseData);
		signatures.add(signature);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle bundle = new Bundle();
		if (skus.contains(sku)) {
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(application, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}
}
