/*
 * Shows a fixed set of effect icons in a RecyclerView and keeps track of which one is selected.
 * Three parallel static arrays share one index: the selector drawable drawn in the row, the plain
 * drawable handed to the click listener, and the name sent with the analytics event. A click
 * records the new selection, rebinds every row so only that icon draws as selected, and logs the
 * effect name.
 */
package com.cydelor.pixelart.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydelor.common.eventcollector.EventCollector;

import hk.pix.editer.R;

import java.util.HashMap;
import java.util.Map;

public class EffectAdapter extends RecyclerView.Adapter {

    /**
     * Index of the highlighted row; it starts at 0, so the first icon shows as selected before any
     * click.
     */
    private int selectedPosition;

    /**
     * Its length sets the item count, so iconResIds and effectNames must hold at least as many
     * entries, in the same order, or a click on a later row indexes past their end.
     */
    public static int[] selectorIcons = {
            R.drawable.selector_effect_zhengfangxin,
            R.drawable.selector_effect_wujiao,
            R.drawable.selector_effect_liubianxing,
            R.drawable.selector_effect_sanjiaoxin,
            R.drawable.selector_effect_xin,
            R.drawable.selector_effect_wubian,
            R.drawable.selector_effect_sijiao,
            R.drawable.selector_effect_yuan,
            R.drawable.selector_effect_yuanhuan
    };

    /**
     * Sent to the listener on click in place of the position, so the receiver gets a drawable id
     * rather than an index.
     */
    public static int[] iconResIds = {
            R.drawable.zhengfangxing,
            R.drawable.wujiaoxin,
            R.drawable.liubianxing,
            R.drawable.sanjiaoxing,
            R.drawable.xinxing,
            R.drawable.wubianxing,
            R.drawable.sijiaoxing,
            R.drawable.yuan,
            R.drawable.yuan_huang
    };

    public static String[] effectNames = {
            "zhengfangxing",
            "wujiaoxin",
            "liubianxing",
            "sanjiaoxing",
            "xinxing",
            "wubianxing",
            "sijiaoxing",
            "yuan",
            "yuan_huang"
    };

    /**
     * May stay null; a click then still moves the selection and logs the event.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createEffectViewHolder(parent, viewType);
    }

    public EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect_layout, parent, false);
        return new EffectViewHolder(itemview);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindViewHolder((EffectViewHolder) holder, position);
    }

    /**
     * The click handler is created once per holder, so the position is stored here on each bind
     * for the handler to read the row the holder currently shows.
     */
    public void bindViewHolder(EffectViewHolder holder, int position) {
        holder.iconView.setImageResource(selectorIcons[position]);
        holder.position = position;
        // The selected state lets the selector drawable switch to its highlighted look.
        holder.iconView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return selectorIcons.length;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private int position;

        public EffectViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, iconResIds[position]);
                    }
                    selectedPosition = position;
                    // Rebinding every row clears the old highlight and draws the new one in one
                    // pass.
                    notifyDataSetChanged();
                    Map<String, String> params = new HashMap<>(1);
                    params.put("effect_name", effectNames[position]);
                    EventCollector.logEventWithParams(v.getContext(), "finish_effectButton_click", params);
                }
            });
        }
    }
}
