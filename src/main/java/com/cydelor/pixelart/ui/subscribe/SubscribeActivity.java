/*
 * Builds the billing helper on create and waits for its inventory report before it fetches the
 * subscription's store details on a worker thread and shows them on the UI thread. The buy button
 * starts the purchase flow under request code 10001, and the store's answer comes back through
 * onActivityResult to the helper. The helper is torn down in onDestroy.
 */
package com.cydelor.pixelart.ui.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.billing.util.SkuDetails;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.TrackedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hk.pix.editer.R;

/**
 * The subscribe screen: shows the subscription as the store offers it and buys it through
 * BillingHelper. Ends with RESULT_OK once a purchase is saved; its callers use request code 1.
 */
public class SubscribeActivity extends TrackedActivity implements View.OnClickListener {
    // Not 1 or 2: the activities that start this screen use those.
    private static final int REQUEST_PURCHASE = 10001;

    private BillingHelper billingHelper;
    private TextView titleView;
    private TextView priceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        titleView = findViewById(R.id.subscribe_title);
        priceView = findViewById(R.id.subscribe_price);
        findViewById(R.id.subscribe_button).setOnClickListener(this);
        findViewById(R.id.subscribe_close).setOnClickListener(this);

        // The listener's callbacks are where setup, inventory and purchase results arrive; a
        // successful setup changes nothing on screen.
        billingHelper = new BillingHelper(getApplicationContext(), "YOUR_BASE64_PUBLIC_KEY", new BillingHelper.BillingListener() {
            @Override
            public void onSetupFinished(boolean ok) {
                // A failed setup shows the unavailable text in the title and leaves the price as
                // laid out.
                if (!ok) titleView.setText(R.string.subscribe_unavailable);
            }

            @Override
            public void onInventoryLoaded(boolean ok, Inventory inventory) {
                // The helper runs one query at a time, so the offer is asked for after this one.
                loadOffer();
            }

            @Override
            public void onPurchaseFinished(boolean ok, Purchase purchase) {
                // On success the purchase is stored, RESULT_OK is set and the screen closes; on
                // failure a toast shows and the screen stays open for another try.
                if (ok) {
                    SubscribeManager.getInstance().saveSubscription(SubscribeActivity.this, purchase);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(SubscribeActivity.this, R.string.subscribe_failed);
                }
            }
        });
    }

    private void loadOffer() {
        // A one-item list holding the subscription SKU from resources, in the ArrayList form that
        // the helper's query takes.
        final ArrayList<String> skus = new ArrayList<>(Collections.singletonList(getString(R.string.subscribe_sku)));
        // The details query runs on its own thread, off the UI thread; views are changed only
        // inside runOnUiThread, because Android allows view changes only on the thread that
        // created them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> details = billingHelper.getSkuDetails(getPackageName(), IabHelper.ITEM_TYPE_SUBS, skus);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null and empty details both mean nothing came back, so the title falls
                        // back to the unavailable text.
                        if (details == null || details.isEmpty()) {
                            titleView.setText(R.string.subscribe_unavailable);
                        } else {
                            // Only the first entry is shown, since only one SKU was asked for.
                            titleView.setText(details.get(0).getTitle());
                            priceView.setText(details.get(0).getPrice());
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscribe_button) {
            billingHelper.launchPurchaseFlow(this, getString(R.string.subscribe_sku), REQUEST_PURCHASE);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that the helper does not take, shown by its returning false, go on to the
        // default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The helper is released before super.onDestroy runs.
        billingHelper.destroy();
        super.onDestroy();
    }
}
