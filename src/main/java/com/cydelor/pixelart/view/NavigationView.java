package com.cydelor.pixelart.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import hk.pix.editer.R;

/**
 * The drawer panel: the version line and the rate and feedback items. A click on an item hands
 * that item's view to the listener.
 */
public class NavigationView extends FrameLayout implements View.OnClickListener {
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_navigation_view, this);
        findViewById(R.id.tv_item_rate).setOnClickListener(this);
        findViewById(R.id.tv_item_feedback).setOnClickListener(this);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onNavigationItemSelected(v);
        }
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(@NonNull View view);
    }
}
