/*
 * Base activity that adds itself to the shared ActivityTracker in onCreate and removes itself in
 * onDestroy. It also records whether it is between onResume and onPause.
 */
package com.cydelor.pixelart.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.cydelor.pixelart.helper.ActivityTracker;

public class TrackedActivity extends AppCompatActivity {
    private boolean resumed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers after the superclass setup. onDestroy removes the registration again.
        ActivityTracker.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        ActivityTracker.getInstance().removeActivity(this);
    }
}
