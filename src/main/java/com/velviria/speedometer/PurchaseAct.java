package com.velviria.speedometer;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.velviria.speedometer.database.DBHelper;

import java.util.Set;

/**
 * Buys or restores one SKU through the billing helper. When the SKU is bought or restored the full
 * purchase is recorded and the next screen starts; otherwise a Toast says so.
 */
public class PurchaseAct {

	private Context context;
	private String sku;
	private Class<?> next;
	private IabHelper mHelper;

	public PurchaseAct(Context context, String sku, Class<?> next) {
		this.context = context;
		this.sku = sku;
		this.next = next;
		mHelper = new IabHelper(context);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(boolean success) {
			}
		});
	}

	public IabHelper getHelper() {
		return mHelper;
	}

	public void onUpgradeAppButtonClicked() {
		mHelper.launchPurchaseFlow(sku, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(boolean bought, String item) {
				purchased(bought, "Purchase not completed");
			}
		});
	}

	public void checkforPremium() {
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(Set<String> owned) {
				purchased(owned.contains(sku), "No purchase to restore");
			}
		});
	}

	private void purchased(boolean bought, String notBought) {
		if (bought) {
			new DBHelper(context).setFullPurchaseStatus("true");
			Intent intent = new Intent(context, next);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, notBought, Toast.LENGTH_LONG).show();
		}
	}
}
