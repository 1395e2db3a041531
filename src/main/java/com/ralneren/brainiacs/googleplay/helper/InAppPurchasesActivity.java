/*
 * Shows the subscription options from the Play billing service and starts a purchase for the one
 * the user selects. On create it binds to the billing service. Once connected, a background task
 * fetches the SKU details, and the results become radio buttons and SkuDetails entries. Confirming
 * asks for a buy intent tagged with a random payload and launches it. onActivityResult then starts
 * PurchaseTask and logs the purchase to the analytics loggers, using the stored SKU price for the
 * product that was bought.
 */
package com.ralneren.brainiacs.googleplay.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.android.vending.billing.IInAppBillingService;
import com.ralneren.brainiacs.googleplay.R;
import com.ralneren.brainiacs.googleplay.utils.AppUtils;
import com.ralneren.brainiacs.googleplay.utils.PurchaseTask;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchasesActivity extends Activity {

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every billing call
     * in this class goes through it.
     */
    private IInAppBillingService mService;
    private String packageName;
    private RadioGroup optionsGroup;
    private Button confirmButton;
    private ProgressBar loadingBar;
    /**
     * Filled by populateOptions and read in onActivityResult to look up the bought product's
     * price; it is null until the first options task finishes.
     */
    private List<SkuDetails> skuDetails;
    private AppEventsLogger logger;

    /**
     * These IDs are repeated as literals in fetchSkuDetails.
     */
    String[] productIds = {"subscription_one", "subscription_two", "subscription_three"};
    /**
     * Set only once the service has actually connected, so onDestroy does not unbind a connection
     * that never reached onServiceConnected.
     */
    private boolean mServiceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track screen
        AppUtils.trackScreen(this.getClass().getSimpleName());

        setContentView(R.layout.activity_inapppurchases);

        packageName = this.getPackageName();
        optionsGroup = (RadioGroup) findViewById(R.id.iap_group);
        confirmButton = (Button) findViewById(R.id.iap_confirm_btn);
        loadingBar = (ProgressBar) findViewById(R.id.iap_options_loading);
        // The button stays disabled until populateOptions has added the options, unless there is
        // no network, in which case it is enabled only to show the error dialog.
        confirmButton.setEnabled(false);

        Log.d("IapActivity", "step");

        // is there internet?
        if (!AppUtils.isNetworkAvailable(this)) {
            Log.d("IapActivity", "No network available");
            loadingBar.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoInternetError();
                }
            });
        } else {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isBillingSupported()) {
                        AppUtils.showToast(InAppPurchasesActivity.this, getString(R.string.in_app_support));
                    } else {
                        // Each radio button's tag holds its SKU. If nothing is checked,
                        // findViewById returns null and the resulting exception falls into the
                        // catch below, which shows the purchase error.
                        RadioButton checkedBtn = (RadioButton) findViewById(optionsGroup.getCheckedRadioButtonId());

                        try {
                            String skuName = checkedBtn.getTag().toString();
                            purchaseItem(skuName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showPurchaseError();
                        }
                    }
                }
            });
        }

        // log the origin param
        String origin = getIntent().getStringExtra("origin");
        Bundle params = new Bundle();
        params.putString("screen", "screen_iap_activity");
        // A missing extra is logged as the literal string "null" so the parameter is always
        // present in the event.
        params.putString("origin", origin == null ? "null" : origin);
        logger = AppEventsLogger.newLogger(this);
        logger.logEvent("screen_iap_activity", params);

        // bind to billing service
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package restricts the bind to the Play Store app's billing service.
        serviceIntent.setPackage("com.android.vending");

        try {
            // The bind is asynchronous; loading the options continues in
            // mServiceConn.onServiceConnected.
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceBound) {
            unbindService(mServiceConn);
        }
    }

    private void purchaseItem(String skuName) {

        Log.d("IapActivity", "purchaseItem");

        final String generatedPayload = generatePayload();

        Bundle buyIntentBundle = null;
        try {
            Log.d("IapActivity", "purchaseItem generatedPayload " + generatedPayload);
            // Uses billing API version 3 and the "subs" item type, so every SKU is bought as a
            // subscription.
            buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    skuName, "subs", generatedPayload);

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            try {
                Log.d("IapActivity", "purchaseItem startIntentSenderForResult");

                // The request code 1001 is the one onActivityResult checks for.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (IntentSender.SendIntentException e2) {
                e2.printStackTrace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, only by its confirm button.
     */
    private void showPurchaseError() {
        SweetAlertDialog pDialog = new SweetAlertDialog(InAppPurchasesActivity.this, SweetAlertDialog.NORMAL_TYPE)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
        pDialog.setTitleText(getString(R.string.iap_error_processing));
        pDialog.setContentText(getString(R.string.iap_error_purchasing));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void showNoInternetError() {
        SweetAlertDialog pDialog = new SweetAlertDialog(InAppPurchasesActivity.this, SweetAlertDialog.NORMAL_TYPE)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
        pDialog.setTitleText(getString(R.string.no_internet_found));
        pDialog.setContentText(getString(R.string.no_internet_found_desc));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * A raw AsyncTask: doInBackground and onPostExecute work with Object and cast to and from
     * Bundle.
     */
    private class AvailablePurchasesTask extends AsyncTask {

        String packageName;

        public AvailablePurchasesTask(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Runs on the worker thread. A RemoteException leaves the result null, which
         * populateOptions then treats as a failed response.
         */
        protected Bundle fetchSkuDetails(Void... unused) {
            ArrayList<String> arrayList = new ArrayList();
            arrayList.add("subscription_one");
            arrayList.add("subscription_two");
            arrayList.add("subscription_three");

            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", arrayList);

            Bundle skuDetails = null;
            try {
                skuDetails = mService.getSkuDetails(3, packageName, "subs", querySkus);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            return skuDetails;
        }

        protected void populateOptions(Bundle skuDetails) {
            // Starts as a non-zero code, so a null bundle, where getInt throws and the exception
            // is caught, is handled the same as a billing error.
            int response = 1;
            // Replaced on every run, so the list always reflects the latest response, or stays
            // empty after a failure.
            InAppPurchasesActivity.this.skuDetails = new ArrayList();
            try {
                response = skuDetails.getInt("RESPONSE_CODE");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // populate screen with options
            Log.d("IapActivity", "AvailablePurchaseAsyncTask RESPONSE_CODE: " + response);
            // On any non-zero code nothing is shown: the loading bar stays visible and the confirm
            // button stays disabled.
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        JSONObject object = null;

                        try {
                            object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            String currency = object.getString("price_currency_code");
                            String description = object.getString("description");
                            String period = object.getString("subscriptionPeriod");
                            // The micros value is read as a string and parsed, e.g. "4990000"
                            // becomes 4990000L, which is 4.99 in the currency's units.
                            Long microprice = Long.valueOf(object.getString("price_amount_micros"));

                            InAppPurchasesActivity.this.skuDetails.add(new SkuDetails(sku, price, currency, description, period, microprice));
                        } catch (JSONException e) {
                            // An entry missing any of the six fields is skipped; the others are
                            // still added.
                            e.printStackTrace();
                        }
                    }
                }

                // add a radio button with the pricing information for each available SKU
                RadioGroup.LayoutParams rprms
                        = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                for (SkuDetails thisResponse : InAppPurchasesActivity.this.skuDetails) {
                    String sku = thisResponse.getSku();
                    String price = thisResponse.getPrice();
                    String currency = thisResponse.getCurrencyCode();
                    String description = thisResponse.getDescription();

                    RadioButton radioButton = new RadioButton(InAppPurchasesActivity.this);
                    radioButton.setTag(sku);
                    // The label is price, currency and description, e.g. "$4.99 USD/ Monthly
                    // plan".
                    radioButton.setText(price + " " + currency + "/ " + description);
                    optionsGroup.addView(radioButton, rprms);
                }

                // Pre-selects the first option so confirm has a checked button to read when
                // options exist.
                if (optionsGroup.getChildCount() > 0) {
                    RadioButton childAt = (RadioButton) optionsGroup.getChildAt(0);
                    childAt.setChecked(true);
                }

                confirmButton.setEnabled(true);
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params array comes from execute(new Void[0]), so the cast to Void[] holds for
            // this caller.
            return fetchSkuDetails((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            populateOptions((Bundle) o);
        }
    }

    /**
     * Immutable holder for one parsed DETAILS_LIST entry; the fields are set only in the
     * constructor.
     */
    public class SkuDetails {
        private String sku;
        private String price;
        private String currencyCode;
        private String description;
        private Long priceMicros;
        private String subscriptionPeriod;


        public SkuDetails(String sku, String price, String currencyCode, String description, String subscriptionPeriod, Long priceMicros) {
            this.sku = sku;
            this.price = price;
            this.currencyCode = currencyCode;
            this.description = description;
            this.subscriptionPeriod = subscriptionPeriod;

            this.priceMicros = priceMicros;
        }

        public String getSku() {
            return sku;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getDescription() {
            return description;
        }

        public Long getPriceMicros() {
            return priceMicros;
        }

        public String getSubscriptionPeriod() {
            return subscriptionPeriod;
        }
    }


    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mServiceBound = true;
            mService = IInAppBillingService.Stub.asInterface(service);
            // A new options task runs on every connection, including any reconnect after a
            // disconnect.
            new AvailablePurchasesTask(packageName).execute(new Void[0]);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private String generatePayload() {
        // Produces a fresh 36-character payload for each purchase.
        return new PayloadGenerator(36).generate();
    }

    /**
     * The response starts at 1, so a RemoteException reports billing as unsupported. Any response
     * of zero or below returns true.
     */
    public boolean isBillingSupported() {
        int response = 1;

        try {
            response = mService.isBillingSupported(3, getPackageName(), "subs");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return (response > 0) ? false : true;
    }

    /**
     * Each character is drawn independently and uniformly from ALPHABET using SecureRandom.
     */
    public class PayloadGenerator {

        private final char[] buffer;
        private final Random random = new SecureRandom();

        public PayloadGenerator(int length) {
            // Rejects zero or negative lengths before the buffer is allocated.
            if (length < 1) {
                throw new IllegalArgumentException("length < 1: " + length);
            }
            this.buffer = new char[length];
        }

        public String generate() {
            for (int i = 0; i < buffer.length; ++i) {
                // The buffer is reused and fully overwritten on each call, and new String copies
                // it, so earlier results are not affected.
                buffer[i] = ALPHABET[random.nextInt(ALPHABET.length)];
            }

            return new String(buffer);
        }
    }

    /**
     * The static block below fills this table: the first 10 entries from one character range and
     * the remaining 26 from another.
     */
    private static final char[] ALPHABET = new char[36]; // 0-9, a-z
    static {
        for (int i = 0; i < 10; i++) {
            ALPHABET[i] = (char) (i + 48);
        }
        for (int i = 10; i < ALPHABET.length; i++) {
            ALPHABET[i] = (char) (i + 97 - 10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {

        Log.d("IapActivity", "onActivityResult");
        // A null data intent is ignored entirely, even when resultCode reports success.
        if (requestCode == 1001 && data != null) {

            // -1 is Activity.RESULT_OK; cancelled or failed flows do nothing here.
            if (resultCode == -1) {
                new SweetAlertDialog(InAppPurchasesActivity.this)
                        .setTitleText(getString(R.string.iap_purchase_title))
                        .setContentText(getString(R.string.iap_purchase_body) + " \n " + getString(R.string.iap_purchase_body_n))

                        .show();
                // Started before the purchase data is parsed, so it runs even if the JSON below
                // fails to parse.
                new PurchaseTask(this.getApplication(), mService, packageName).execute(new Void[0]);
                try {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    JSONObject object = new JSONObject(purchaseData);
                    String payment_product = object.getString("productId");

                    Long playTime = object.getLong("purchaseTime");
                    // The purchase time is in milliseconds and is formatted in the device's
                    // default time zone, e.g. "05/03/2021 14:07:09".
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date dateFromPlay = new Date(playTime);
                    String purchaseDate = sdf.format(dateFromPlay);
                    String payload = object.getString("developerPayload");
                    String purchaseToken = object.getString("purchaseToken");

                    //check what is the price for the bought product, so we can calculate price value
                    for (SkuDetails eachSku : skuDetails) {
                        String sku = eachSku.getSku();
                        // Converts micros to units, e.g. 4990000 / 1000000 = 4.99.
                        Double priceMicros = eachSku.getPriceMicros() / 1000000d;
                        String currency = eachSku.getCurrencyCode();
                        String description = eachSku.getDescription();
                        String period = eachSku.getSubscriptionPeriod();

                        // Only the entry whose SKU equals the bought productId is logged. If
                        // skuDetails lacks that product, no analytics event is sent.
                        if (payment_product.equals(sku)) {
                            // log the purchase to the analytics services
                            BigDecimal microsAsBigDecimal = BigDecimal.valueOf(priceMicros);
                            // Currency.getInstance throws IllegalArgumentException for an unknown
                            // code, and this try only catches JSONException.
                            Currency billedCurrency = Currency.getInstance(currency);

                            Bundle params = new Bundle();
                            params.putString("sku", payment_product);
                            params.putString("description", description);
                            params.putString("subscriptionPeriod", period);
                            params.putString("date", purchaseDate);
                            params.putString("developerPayload", payload);
                            params.putString("purchaseToken", purchaseToken);

                            Log.d("IapActivity", "Logging price: " + microsAsBigDecimal + " ; currency: " + billedCurrency + " ; parameters: " + params.toString());
                            logger.logPurchase(microsAsBigDecimal, billedCurrency, params);

                            Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putItemPrice(microsAsBigDecimal)
                                    .putCurrency(billedCurrency)
                                    .putItemName(description)
                                    .putItemType("Subscription")
                                    .putItemId(payment_product)
                                    .putSuccess(true));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
