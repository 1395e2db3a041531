// Stand-in for the Play Store's in-app billing service: sells the app's three subscriptions
// from a small catalog, answers unpaid and ends every buy screen cancelled.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";
    // productId, price, currency, micros, period, description
    private static final String[][] CATALOG = {
            {"subscription_one", "$1.99", "USD", "1990000", "P1M", "Premium for one month"},
            {"subscription_two", "$4.99", "USD", "4990000", "P3M", "Premium for three months"},
            {"subscription_three", "$14.99", "USD", "14990000", "P1Y", "Premium for one year"}};

    private static final Set<String> granted = new LinkedHashSet<String>();
    private static Application application;
    private static ShadowActivity.IntentSenderRequest answered;

    /** Makes the Play Store bind intent connect to a new stand-in; a new install owns nothing. */
    public static void install(Application app) {
        application = app;
        synchronized (granted) {
            granted.clear();
        }
        Intent bind = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(STORE_PACKAGE, "com.android.vending.billing.InAppBillingService"), new BillingStandIn());
    }

    /** Tests only: the account owns this subscription from now on. */
    public static void grantSubscription(String sku) {
        synchronized (granted) {
            granted.add(sku);
        }
    }

    /** Ends the buy screen the activity started for a result as cancelled; null if there is none. */
    public static String answerPurchaseScreen(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
        if (request == null || request == answered || !(request.intentSender instanceof RoboIntentSender)) {
            return null;
        }
        Intent buy = Shadows.shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        if (buy == null || !BUY_ACTION.equals(buy.getAction())) {
            return null;
        }
        answered = request;
        if (buy.filterEquals(shadow.peekNextStartedActivity())) {
            shadow.getNextStartedActivity();
        }
        // BILLING_RESPONSE_RESULT_USER_CANCELED
        shadow.callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        return "Store buy screen for " + buy.getStringExtra("sku") + ": cancelled, nothing bought";
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only the subscription type counts as supported here, and every other type gets 3
        // (billing unavailable); the API version and package are ignored. The Play Store supports
        // one-time in-app products too.
        return "subs".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String[] item : CATALOG) {
                // Any type other than subs gives an empty details list here, whereas the Play
                // Store also returns details for in-app products.
                if ("subs".equals(type) && wanted != null && wanted.contains(item[0])) {
                    details.add(new JSONObject().put("productId", item[0]).put("type", type).put("price", item[1])
                            .put("price_currency_code", item[2]).put("price_amount_micros", Long.parseLong(item[3]))
                            .put("subscriptionPeriod", item[4]).put("description", item[5]).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent buy = new Intent(BUY_ACTION).setPackage(STORE_PACKAGE)
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle result = new Bundle();
        // Every sku gets a buy intent with code 0 here, even one outside the catalog or already
        // owned; the Play Store answers such requests with an error code instead.
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        synchronized (granted) {
            for (String sku : granted) {
                if ("subs".equals(type)) {
                    skus.add(sku);
                    data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                            + "\",\"purchaseState\":0,\"purchaseToken\":\"granted-by-test-" + sku + "\"}");
                    // Each signature is an empty string and no continuation token is ever set,
                    // unlike the Play Store, which signs each purchase's data.
                    signatures.add("");
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
