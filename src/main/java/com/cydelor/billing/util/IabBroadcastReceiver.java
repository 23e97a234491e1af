package com.cydelor.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for in-app billing updates; forwards each broadcast to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    private final BroadcastListener listener;

    public interface BroadcastListener {
        /**
         * @see IabBroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        void onReceived();
    }

    public IabBroadcastReceiver(BroadcastListener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceived();
        }
    }
}
