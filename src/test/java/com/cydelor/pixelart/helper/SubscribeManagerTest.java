/*
 * Runs SubscribeManager's start-up subscription sync against a TestStore that owns three
 * purchases. needsSync is true beforehand. The BillingHelper inventory callback records the sync
 * time and passes the inventory to syncPurchases. Afterwards the saved purchase is "year" and
 * needsSync is false.
 */
package com.cydelor.pixelart.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscribeManagerTest {

    /** The start-up sync, joined as MainActivity joins it. */
    @Test
    public void syncKeepsTheLastAutoRenewingPurchaseAndIsDoneForTheDay() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final SubscribeManager manager = SubscribeManager.getInstance();
        TestStore store = TestStore.install();
        // Of the three, "month" and "year" auto-renew and "week" does not; the saved one is
        // "year", the later auto-renewing entry, even though "week" was added after it.
        store.owned.add(TestStore.purchase("month", true));
        store.owned.add(TestStore.purchase("year", true));
        store.owned.add(TestStore.purchase("week", false));
        assertTrue(manager.needsSync(app));

        // A one-element array lets the anonymous listener hand the inventory back to the test
        // method, since a captured local cannot be reassigned.
        final Inventory[] loaded = new Inventory[1];
        new BillingHelper(app, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingHelper.BillingListener() {
            @Override
            public void onSetupFinished(boolean ok) {
            }

            @Override
            public void onInventoryLoaded(boolean ok, Inventory inventory) {
                manager.updateSyncTime(app);
                manager.syncPurchases(inventory);
                loaded[0] = inventory;
            }

            @Override
            public void onPurchaseFinished(boolean ok, Purchase purchase) {
            }
        });
        // Polls until the listener has stored the inventory.
        TestStore.waitFor(() -> loaded[0] != null);

        // The inventory still reports all three purchases, the non-renewing one included.
        assertEquals(3, loaded[0].getAllPurchases().size());
        assertEquals("year", TestStore.savedPurchase().getSku());
        // It is updateSyncTime in the callback that turns needsSync false here.
        assertFalse(manager.needsSync(app));
    }
}
