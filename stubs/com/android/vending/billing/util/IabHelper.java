/*
 * Stand-in for the in-app billing helper: a billing service that can't be had here. It answers
 * unpaid: a purchase is refused and the inventory holds nothing, unless a test's own call to
 * setBoughtForTest has marked that SKU bought. No key is made or checked.
 */
package com.android.vending.billing.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(boolean success);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean bought, String sku);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(Set<String> owned);
	}

	private static final Set<String> bought = new HashSet<String>();

	public IabHelper(Context context) {
	}

	/** Only tests call this: the billing service then holds the SKU as bought, or not. */
	public static void setBoughtForTest(String sku, boolean isBought) {
		if (isBought) {
			bought.add(sku);
		} else {
			bought.remove(sku);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(true);
	}

	public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(bought.contains(sku), sku);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new HashSet<String>(bought));
	}
}
