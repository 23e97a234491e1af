/*
 * Opens SubscribeActivity under Robolectric, with and without TestStore installed, and plays the
 * store's side of a purchase by hand. openWithOffer waits until the offer's price appears. buy
 * taps subscribe and feeds a reply into onActivityResult under the request code the activity used.
 * assertUnpaid checks the three signs of a failed purchase: the failure toast, a result other than
 * OK and no saved purchase.
 */
package com.cydelor.pixelart.ui.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydelor.billing.util.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hk.pix.editer.R;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @Test
    public void withNoStoreItSaysSubscribingIsUnavailableAndATapLeavesItUnpaid() throws Exception {
        // Without TestStore.install() the activity finds no store, so the title shows the
        // unavailable text and the tap still ends in the failure toast.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.subscribe_unavailable), text(activity, R.id.subscribe_title));
        activity.findViewById(R.id.subscribe_button).performClick();
        assertUnpaid(activity);
    }

    @Test
    public void aStoreThatSellsTheSkuEndsTheScreenSubscribed() throws Exception {
        TestStore.install();
        SubscribeActivity activity = openWithOffer();
        assertEquals("VIP", text(activity, R.id.subscribe_title));
        // Response 0 with purchase data for the screen's own SKU, marked auto-renewing, is the
        // reply that makes the activity finish with RESULT_OK and store the purchase.
        buy(activity, Activity.RESULT_OK, 0, TestStore.purchase(activity.getString(R.string.subscribe_sku), true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.subscribe_sku), TestStore.savedPurchase().getSku());
        assertTrue(TestStore.savedPurchase().isAutoRenewing());
    }

    @Test
    public void aStoreThatAnswersAFailureLeavesItUnpaid() throws Exception {
        TestStore.install();
        SubscribeActivity activity = openWithOffer();
        // The activity result is still RESULT_OK, so this case differs from the success case only
        // in the response code 6 and the missing purchase data.
        buy(activity, Activity.RESULT_OK, 6, null);
        assertUnpaid(activity);
    }

    private static SubscribeActivity openWithOffer() throws InterruptedException {
        final SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // The price comes from the store asynchronously, so this polls until the text reads $1.99
        // before returning.
        TestStore.waitFor(() -> "$1.99".equals(text(activity, R.id.subscribe_price)));
        return activity;
    }

    /** Taps subscribe, then answers the store's purchase screen as the store would. */
    private static void buy(SubscribeActivity activity, int resultCode, int response, String purchaseData) {
        activity.findViewById(R.id.subscribe_button).performClick();
        // The request code comes from the activity's last intent-sender request, so the
        // onActivityResult call below uses the code the activity is waiting for.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        assertNotEquals(1, requestCode);
        assertEquals("store.BUY", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        activity.onActivityResult(requestCode, resultCode,
                new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", purchaseData));
    }

    private static void assertUnpaid(SubscribeActivity activity) throws Exception {
        assertEquals(activity.getString(R.string.subscribe_failed), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(TestStore.savedPurchase());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
