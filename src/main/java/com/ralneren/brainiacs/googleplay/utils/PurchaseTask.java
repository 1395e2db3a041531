/*
 * AsyncTask that queries the in-app billing service for owned purchases off the main thread and,
 * back on the main thread, updates the premium flag on the application. The context passed in must
 * be the MyApplication instance, since the result handler casts it.
 */
package com.ralneren.brainiacs.googleplay.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralneren.brainiacs.googleplay.MyApplication;

import java.util.ArrayList;

public class PurchaseTask extends AsyncTask {
	Context context;
	IInAppBillingService billingService;
	String itemType;
	String[] subscriptionSkus = {"subscription_one", 
			"subscription_two",
			"subscription_three"};
			
	public PurchaseTask(Context context, IInAppBillingService billingService, String itemType){
		this.context = context;
		this.billingService = billingService;
		this.itemType = itemType;
	}
	
	private Bundle queryPurchases(){
		Bundle result = null;
		try {
			// Passes API version 3, itemType, the type "subs" and a null continuation token; a
			// RemoteException leaves the result null, which handleResult ignores.
			result = billingService.getPurchases(3, itemType, "subs", null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected Bundle fetchPurchases(Void... params){
		return queryPurchases();
	}

	protected void handleResult(Bundle result) {
		Log.d("MEX", "GOT HERE");
		if(result != null){
			int response = result.getInt("RESPONSE_CODE");
			Log.d("MEX", "response: " + Integer.toString(response));
			Log.d("UserPurchases", "result to string " + result.toString());
			Log.d("UserPurchases", "result RESPONSE_CODE "+ response);
			ArrayList<String> ownedSkus;
			ArrayList<String>  purchaseDataList;
			ArrayList<String>  signatureList;
			String continuationToken;

			// 0 is the billing OK response; any other code leaves the premium flag as it was.
			if(response == 0){
				ownedSkus = result.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				purchaseDataList = result.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				signatureList = result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				continuationToken = result.getString("INAPP_CONTINUATION_TOKEN");
				Log.d("UserPurchases", "ownedSkus "+ownedSkus);
				Log.d("UserPurchases", "purchaseDataList "+purchaseDataList);
				Log.d("UserPurchases", "signatureList "+signatureList);
				// The item, data and signature lists are read as parallel, with index i in each
				// describing the same purchase.
				for(int i = 0; i < purchaseDataList.size(); ++i){
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					Log.d("UserPurchases", "single purchaseData "+purchaseData);
					Log.d("UserPurchases", "single signature "+signature);
					String sku = ownedSkus.get(i);
					for(String ownedSku : subscriptionSkus){
						if(sku.equals(ownedSku)){
							// grant the item to the user
							((MyApplication) context).setPremium(true);
						}
					}
				}
				// Premium is cleared only for an empty purchase list; owned items that match none
				// of the three SKUs leave the flag unchanged.
				if(purchaseDataList.size() == 0) ((MyApplication) context).setPremium(false);
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Runs on the background thread; the Bundle is handed to onPostExecute on the main thread.
		return fetchPurchases();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((Bundle) result);
	}
}
