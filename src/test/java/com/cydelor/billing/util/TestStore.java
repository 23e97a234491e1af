/*
 * An in-process Play billing service for Robolectric runs: install makes the billing bind intent
 * resolve and bind to a new TestStore, so the app's billing helper talks to it instead of the
 * store. Tests put purchase strings built by purchase into owned, drive the app, poll with waitFor
 * while the main looper runs, then read back what the app stored with savedPurchase. Every SKU is
 * reported as supported, detailed as a subscription with the same title and price, and buyable
 * through a buy intent, while getPurchases pages out owned one entry per call.
 */
package com.cydelor.billing.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** A store that a test installs: it sells every SKU and owns the "subs" purchases it is given. */
public class TestStore extends IInAppBillingService.Stub {
    /**
     * Purchase JSON strings that getPurchases returns for type "subs", in list order and one per
     * page, so tests fill it before the app queries.
     */
    public final ArrayList<String> owned = new ArrayList<>();

    /**
     * Both halves are needed: the package manager entry lets the bind intent resolve to a service,
     * and the shadow application hands this stub back as the binder for that same intent; the
     * store is returned so the caller can fill owned.
     */
    public static TestStore install() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        TestStore store = new TestStore();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /**
     * For example purchase("vip", true) gives
     * {"productId":"vip","autoRenewing":true,"developerPayload":"payload"}.
     */
    public static String purchase(String sku, boolean autoRenewing) {
        return "{\"productId\":\"" + sku + "\",\"autoRenewing\":" + autoRenewing + ",\"developerPayload\":\"payload\"}";
    }

    /** The purchase SubscribeManager saved, or null. */
    public static Purchase savedPurchase() throws Exception {
        // Reads "purchase_key" from the "share_preference_ufoto" preferences; the value is
        // URL-decoded, turned back into bytes one per char through ISO-8859-1, and read with Java
        // serialization as a Purchase.
        String saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("share_preference_ufoto", 0).getString("purchase_key", null);
        return saved == null ? null : (Purchase) new ObjectInputStream(new ByteArrayInputStream(
                URLDecoder.decode(saved, "UTF-8").getBytes("ISO-8859-1"))).readObject();
    }

    /** Runs the main looper until the helper's background work has answered. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes of a 10 ms sleep plus a main looper idle, about five seconds, so
        // callbacks posted by background work get to run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout fails here instead of returning as if done.
        assertTrue(done.getAsBoolean());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // 0 is the billing API's OK response code.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // One detail string per SKU in the request's ITEM_ID_LIST, so the bundle must carry that
        // list.
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"title\":\"VIP\",\"price\":\"$1.99\"}");
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        // The buy intent starts action "store.BUY" with the requested SKU as the "sku" extra.
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("store.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** Pages its "subs" purchases one per call, through the continuation token. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The token is the next index as text and null means the first page; with three owned
        // entries, null yields index 0 and token "1", "1" yields index 1 and token "2", and "2"
        // yields index 2 with no token, which ends the paging.
        int page = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
        ArrayList<String> data = new ArrayList<>();
        Bundle bundle = new Bundle();
        if ("subs".equals(type) && page < owned.size()) {
            data.add(owned.get(page));
            if (page + 1 < owned.size()) bundle.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(page + 1));
        }
        // The list is put even when empty, for another type or a page past the end.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }
}
