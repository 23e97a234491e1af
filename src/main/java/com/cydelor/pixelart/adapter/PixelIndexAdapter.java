/*
 * Adapter for the color palette of the pixel editor. Each row shows an index label over a swatch
 * of its source color, or a check icon in place of the label when its pixel index is in the
 * completed set. Data, the selected position and the completed set each come through a setter that
 * redraws every row. Tapping a swatch reports its position to the listener, then moves the
 * selection there and redraws all rows.
 */
package com.cydelor.pixelart.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.view.PixelIndexView;

import hk.pix.editer.R;

import java.util.HashSet;
import java.util.List;

public class PixelIndexAdapter extends RecyclerView.Adapter<PixelIndexAdapter.PixelIndexHolder> {
    private List<PixelInfo> pixelInfos;
    private OnItemClickListener clickListener;
    /**
     * The selection is an adapter position, not a pixel index. It starts at 0, so the first row is
     * selected until something else is chosen.
     */
    private int selectedIndex;
    /**
     * Holds pixel indices as returned by getPixelIndex, not positions. A null set means that no
     * row is shown as completed.
     */
    private HashSet<Integer> completedIndexes;

    @Override
    public PixelIndexHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PixelIndexHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pixel_edit_layout,
                parent, false));
    }

    @Override
    public void onBindViewHolder(PixelIndexHolder holder, int position) {
        PixelInfo pixelInfo = pixelInfos.get(position);
        if (pixelInfo != null) {
            holder.indexText.setText(pixelInfo.getPixelIndexStr());
            int color = pixelInfo.getPixelSrcData();
            // The color is split into its 8-bit channels, and alpha is ignored. For example,
            // 0xFFF0F0F0 gives red 240, green 240 and blue 240.
            int red = (0xFF0000 & color) >> 16;
            int green = (0x00FF00 & color) >> 8;
            int blue = (0x0000FF & color);
            // Light colors get dark text, dark colors get light text
            if (red >= AppConfig.nearWhiteLimit && green >= AppConfig.nearWhiteLimit && blue >= AppConfig.nearWhiteLimit) {
                holder.indexText.setTextColor(Color.BLACK);
                holder.completeIcon.setImageResource(R.drawable.button_complete);
            } else {
                holder.completeIcon.setImageResource(R.drawable.button_certain1);
                holder.indexText.setTextColor(Color.WHITE);
            }

            holder.indexView.setColor(color);

            // On a completed row the check icon replaces the label, and the other rows show the
            // label.
            if (completedIndexes != null && completedIndexes.contains(pixelInfo.getPixelIndex())) {
                holder.completeIcon.setVisibility(View.VISIBLE);
                holder.indexText.setVisibility(View.GONE);
            } else {
                holder.indexText.setVisibility(View.VISIBLE);
                holder.completeIcon.setVisibility(View.GONE);
            }
        }

        // Selection state and the stored position are set even when the PixelInfo at this position
        // is null.
        holder.indexView.setSelected(selectedIndex == position);
        // The click listener is attached once, in the holder's constructor, so it reads this field
        // to learn which position the holder currently shows.
        holder.position = position;

    }

    @Override
    public int getItemCount() {
        // With no list set yet, the adapter reports zero rows.
        return pixelInfos == null ? 0 : pixelInfos.size();
    }

    public void setPixelInfos(List<PixelInfo> pixelInfos) {
        this.pixelInfos = pixelInfos;
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setCompletedIndexes(HashSet<Integer> completedIndexes) {
        this.completedIndexes = completedIndexes;
        notifyDataSetChanged();
    }


    class PixelIndexHolder extends RecyclerView.ViewHolder {
        private final PixelIndexView indexView;
        private final TextView indexText;
        private final ImageView completeIcon;
        private int position;

        PixelIndexHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.pixel_index_view);
            indexText = itemView.findViewById(R.id.tv_pixel_index);
            completeIcon = itemView.findViewById(R.id.iv_complete);

            indexView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, PixelIndexHolder.this.position);
                    }
                    // The selection moves even when no listener is set. A full redraw then clears
                    // the highlight from the previously selected row.
                    selectedIndex = PixelIndexHolder.this.position;
                    notifyDataSetChanged();
                }
            });
        }
    }
}
