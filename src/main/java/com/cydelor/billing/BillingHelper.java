/*
 * Wraps IabHelper so callers get setup, inventory and purchase outcomes through one
 * BillingListener. The constructor starts async setup. On success it registers a receiver for
 * purchase-update broadcasts, reports setup and then queries inventory. Public operations first
 * check setupComplete and that helper is non-null, and destroy() nulls the helper so late
 * callbacks return early. Async inventory queries from queryInventory() and from broadcasts share
 * one listener; a query rejected with IabAsyncInProgressException is only logged, so the listener
 * hears nothing for it.
 */
package com.cydelor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.cydelor.billing.util.IabBroadcastReceiver;
import com.cydelor.billing.util.IabException;
import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.IabResult;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the listener of its own IabBroadcastReceiver, so each purchases-updated broadcast starts
 * a new inventory query.
 */
public class BillingHelper implements IabBroadcastReceiver.BroadcastListener {

    private BillingListener listener;
    private Context context;
    private IabHelper helper;
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Set only in a successful setup callback and never cleared, not even by destroy(); later
     * calls therefore also check helper for null.
     */
    private boolean setupComplete;

    public BillingHelper(Context context, String base64EncodedPublicKey, BillingListener listener) {
        this.context = context;
        helper = new IabHelper(context, base64EncodedPublicKey);
        // Assigned before startSetup so the setup callback can report through it whenever it
        // fires.
        this.listener = listener;
        helper.enableDebugLogging(false);

        Log.v("InAppBilling", "Starting setup.");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.v("InAppBilling", "Setup finished.");
                // On failure no receiver is registered and setupComplete stays false, so destroy()
                // does nothing and later operations report failure or return null.
                if (!result.isSuccess()) {
                    BillingHelper.this.listener.onSetupFinished(false);
                    Log.v("InAppBilling", "Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (BillingHelper.this.helper == null) return;

                // Set before the receiver is registered; from here on destroy() gets past its
                // first check and unregisters the receiver.
                setupComplete = true;
                broadcastReceiver = new IabBroadcastReceiver(BillingHelper.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered on the constructor's context, which is why destroy() must unregister
                // it on that same context.
                BillingHelper.this.context.registerReceiver(broadcastReceiver, broadcastFilter);

                BillingHelper.this.listener.onSetupFinished(true);

                Log.v("InAppBilling", "Setup successful. Querying inventory.");
                // Goes through the public queryInventory(), whose setup check now passes because
                // setupComplete was set above.
                queryInventory();
            }
        });
    }

    @Override
    public void onReceived() {
        // Have we been disposed of in the meantime? If so, quit.
        if (helper == null) return;
        Log.v("InAppBilling", "Received broadcast notification. Querying inventory.");
        try {
            helper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v("InAppBilling", "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Shared by queryInventory() and onReceived(). On failure it still passes on whatever
     * inventory the helper supplied, together with false.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.v("InAppBilling", "Query inventory finished.");
            if (helper == null) return;

            if (result.isFailure()) {
                listener.onInventoryLoaded(false, inventory);
                Log.v("InAppBilling", "Failed to query inventory: " + result);
                return;
            }

            Log.v("InAppBilling", "Query inventory was successful.");
            listener.onInventoryLoaded(true, inventory);
        }
    };

    /**
     * Does nothing unless setup succeeded, because only then was a receiver registered. Nulling
     * the helper makes pending callbacks and later calls return early.
     */
    public void destroy() {
        if (!setupComplete) return;
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }

        Log.v("InAppBilling", "Destroying helper.");
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("InAppBilling", "Purchase finished: " + result + ", purchase: " + purchase);

            if (helper == null) return;

            // The purchase object is passed with the failure so the listener can inspect what the
            // helper returned.
            if (result.isFailure()) {
                listener.onPurchaseFinished(false, purchase);
                Log.v("InAppBilling", "Error purchasing: " + result);
                return;
            }
            // Checked only after a successful result. A false from verifyPurchase is reported like
            // any other failure, with the purchase attached.
            if (!verifyPurchase(purchase)) {
                Log.v("InAppBilling", "Error purchasing. Authenticity verification failed.");
                listener.onPurchaseFinished(false, purchase);
                return;
            }
            Log.d("InAppBilling", "Purchase successful.");
            listener.onPurchaseFinished(true, purchase);
        }
    };

    // Consume results are not handled.
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    };

    private boolean verifyPurchase(Purchase purchase) {
        // TODO: verify the developer payload; currently every purchase is accepted.
        purchase.getDeveloperPayload();

        return true;
    }

    /**
     * Returns false when setup never completed, telling the caller the result was not handled
     * here. Otherwise it returns whether IabHelper handled it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("InAppBilling", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!setupComplete) return false;
        // Pass on the activity result to the helper for handling
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs a blocking inventory query before starting the flow; the outcome of the flow arrives
     * later through purchaseListener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode) {
        if (!setupComplete || helper == null) {
            listener.onPurchaseFinished(false, null);
            return;
        }
        try {
            Inventory inventory = helper.queryInventory();
            // Only owned auto-renewing items are refused. A one-time item the user already owns
            // passes this check and goes on to the purchase flow.
            if (inventory.hasPurchase(sku) && inventory.getPurchase(sku).isAutoRenewing()) {
                Log.v("InAppBilling", "onSubscriptionPurchase failed," + sku
                        + " has already SubscriptionPurchase");
                listener.onPurchaseFinished(false, null);
                return;
            }

            // Sends the fixed payload string "payload" with every request.
            helper.launchPurchaseFlow(act, sku, requestCode, purchaseListener, "payload");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v("InAppBilling", "Error launching purchase flow. Another async operation in progress.");
        } catch (IabException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queries the inventory asynchronously.
     */
    public void queryInventory(){
        // Reports failure synchronously with a null inventory instead of starting a query.
        if (!setupComplete || helper == null) {
            listener.onInventoryLoaded(false, null);
            return;
        }
        try {
            helper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.v("InAppBilling", "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Blocking counterpart of queryInventory(): it returns the inventory directly, or null when
     * setup is incomplete or the query throws.
     */
    public Inventory getInventory(){
        if (!setupComplete || helper == null) {
            return null;
        }
        try {
            return helper.queryInventory();
        } catch (IabException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns the SKU details for the given items, or null on failure.
     */
    public List<SkuDetails> getSkuDetails(String packageName, String itemType, ArrayList<String> skuList ) {
        // Returns null when not set up, when the response code is not 0, or when the remote call
        // or JSON parsing fails; callers cannot tell these cases apart.
        if (!setupComplete || helper == null) {
            return null;
        }
        try {
            Bundle querySkus = new Bundle();
            // The requested product ids travel under the ITEM_ID_LIST key of the query bundle.
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = helper.getSkuDetails(3, packageName, itemType, querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // Only response code 0, the billing service's OK result, yields a list; any other code
            // falls through to the final null.
            if (response == 0) {
                List<SkuDetails> result = new ArrayList();
                List<String> skuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                Iterator e = skuDetailsList.iterator();

                while(e.hasNext()) {
                    // Each DETAILS_LIST entry is a JSON string parsed with the requested item
                    // type. If one of three entries is malformed, the JSONException discards the
                    // whole list and null is returned.
                    String thisResponse = (String)e.next();
                    SkuDetails d = new SkuDetails(itemType, thisResponse);
                    result.add(d);
                }

                return result;
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }


    /**
     * Each callback reports failure with ok=false; the inventory or purchase may then be null, as
     * when an operation is called before setup completes.
     */
    public interface BillingListener {
        void onSetupFinished(boolean ok);

        void onInventoryLoaded(boolean ok, Inventory inventory);

        void onPurchaseFinished(boolean ok, Purchase purchase);
    }
}
