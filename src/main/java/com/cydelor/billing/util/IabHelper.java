/*
 * Callers run startSetup first and wait for its listener, because every other store call goes
 * through the service field, which only onServiceConnected sets. After that, queryInventory or
 * queryInventoryAsync reads owned purchases, and launchPurchaseFlow opens the purchase screen; the
 * caller must forward that screen's activity result to handleActivityResult. The asyncOperation
 * flag, set by flagStartAsync and cleared by flagEndAsync, lets only one of queryInventoryAsync or
 * a purchase run at a time. dispose unbinds the service.
 */
package com.cydelor.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, lists the owned
 * purchases, buys subscriptions and passes SKU detail queries on. One asynchronous operation
 * runs at a time; listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * 0 and 3 are store response codes; the helper also reports 3 itself when the service cannot
     * be bound.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Item types passed to the store; purchases are bought only as subs, while the inventory reads
     * both types.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final String TAG = "IabHelper";

    private final Context context;
    /**
     * Posts inventory results back to the main thread from the worker thread that
     * queryInventoryAsync starts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    /**
     * Null until the service connects, and null again after it disconnects.
     */
    private IInAppBillingService service;
    /**
     * Set only when bindService succeeded, so dispose unbinds only a connection that was made, and
     * only once.
     */
    private ServiceConnection serviceConn;
    /**
     * Name of the running async operation, or null when idle; it is read and written only under
     * the instance lock.
     */
    private String asyncOperation;
    /**
     * Request code of the pending purchase, matched against the activity result in
     * handleActivityResult.
     */
    private int requestCode;
    /**
     * Non-null only while a purchase screen is pending; handleActivityResult and dispose clear it.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The public key would check the store's signatures; purchases are checked by the caller
     * (BillingHelper.verifyPurchase), so the key is not used here.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so binding and package lookups do not hold on to the
        // caller's activity.
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    /** Binds the store's billing service; the listener hears whether subscriptions can be bought. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package limits the bind to the store's own billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // A binder that yields no interface counts as billing unavailable (3) rather
                    // than throwing.
                    int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_SUBS);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Subscriptions are not available.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // If no service answers the intent or bindService returns false, the listener hears code 3
        // at once, before startSetup returns, and serviceConn stays null.
        if (!context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                && context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            serviceConn = conn;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        if (serviceConn != null) {
            context.unbindService(serviceConn);
            serviceConn = null;
        }
        purchaseListener = null;
    }

    /**
     * A second start before flagEndAsync throws, naming both operations, and leaves the first
     * operation's flag in place.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /** Starts the store's purchase screen for a subscription; its result comes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // On the success path the flag stays set after the screen opens and is cleared only in
        // handleActivityResult; every failure path below clears it before calling the listener.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // Saved before the screen starts, so the result can be matched to this purchase.
                this.requestCode = requestCode;
                purchaseListener = listener;
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // An empty fill-in intent and zero flags start the store's PendingIntent
                // unchanged.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // The flag is cleared before the listener runs, so the listener may start another
        // operation.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the result of the store's purchase screen. Returns false if the request code is not
     * the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Once a result has been handled, purchaseListener is null, so a second result with the
        // same code returns false.
        if (requestCode != this.requestCode || purchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // Clearing the flag before the callback lets the listener start a new operation.
        flagEndAsync();
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        int response = getResponseCode(data == null ? null : data.getExtras());
        // An OK code with no purchase data counts as a bad response: code 0 with a null
        // INAPP_PURCHASE_DATA becomes -1002.
        if (response == BILLING_RESPONSE_RESULT_OK && purchaseData == null) response = IABHELPER_BAD_RESPONSE;
        IabResult result;
        Purchase purchase = null;
        // Cancellation is checked first, so RESULT_CANCELED reports -1005 even when the bundle's
        // code is 0.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (response != BILLING_RESPONSE_RESULT_OK || resultCode != Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            try {
                // Only a parsed purchase yields success; malformed JSON makes the result -1002
                // with a null purchase.
                purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Lists the owned "inapp" and "subs" purchases. Blocks while the store answers. */
    public Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        // inapp purchases are read before subs; since Inventory keys by SKU, a SKU listed in both
        // ends up with the subs entry.
        queryPurchases(inventory, ITEM_TYPE_INAPP);
        queryPurchases(inventory, ITEM_TYPE_SUBS);
        return inventory;
    }

    /**
     * Pages through owned items: the first call passes a null token, and each later call passes
     * the token from the previous reply, until that token is null or empty.
     */
    private void queryPurchases(Inventory inventory, String itemType) throws IabException {
        String continueToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // A non-OK page aborts the whole query, and the purchases already added are
                    // not returned.
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (String purchaseData : dataList) {
                    inventory.addPurchase(new Purchase(itemType, purchaseData));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && !continueToken.isEmpty());
        } catch (RemoteException e) {
            // Remote and JSON failures are both wrapped as IabException with the helper's own
            // codes, -1001 and -1002.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /** Runs queryInventory on a background thread; the listener gets the result on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The flag is cleared in the runnable posted to the main thread, so it stays held until
        // just before the listener runs.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced by the exception's result; on failure the
                // listener gets a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory();
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Passes the call straight to the service on the caller's thread and sets no async flag.
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        return service.getSkuDetails(apiVersion, packageName, type, skusBundle);
    }

    /** The store sends RESPONSE_CODE as an int or a long; no code means OK. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle also gives 0; a Long 6L gives 6; a non-Number value, such as a String, is
        // treated like a missing code.
        Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Called once per startSetup, either from onServiceConnected or directly from startSetup when
     * binding fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Called on the main thread; inv is null whenever the result is a failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is non-null only on success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Nothing is consumed: the app buys subscriptions only, so there is no consume result. */
    public interface OnConsumeFinishedListener {
    }

    /**
     * Thrown by flagStartAsync when another operation holds the flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
