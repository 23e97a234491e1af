/*
 * Home-screen list in which position 0 is a banner pager and every other position is a category
 * row holding a horizontal grid of PixelTypeItemAdapter cells. Item adapters are cached by type
 * id, so a rebound category row reuses its adapter and only swaps the data. updatePixel and
 * moveToTop also use this cache, touching both the bean's own group and the entry under key 0. One
 * shared scroll listener pauses Glide requests while any category grid scrolls. The banner row
 * builds its pager adapter once and auto-advances it from a scheduler until the outer list leaves
 * its window.
 */
package com.cydelor.pixelart.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.common.list.adapter.BaseViewHolder;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelTypeBean;
import com.cydelor.pixelart.ui.home.ItemClickListener;
import com.cydelor.pixelart.ui.home.PixelItemDecoration;

import hk.pix.editer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PixelTypeAdapter extends BaseRecyclerAdapter<PixelTypeBean> {
    /**
     * In a horizontal GridLayoutManager the span count is the number of rows, so each category
     * grid is two cells tall.
     */
    private final int spanCount = 2;
    /**
     * Maps a category type id to its item adapter. Entries are added on first bind and never
     * removed, so an adapter outlives the row that created it.
     */
    private Map<Integer, PixelTypeItemAdapter> typeAdapters = new HashMap<>();
    /**
     * Set by the banner holder when its pager has no adapter yet. It is shared with
     * PageIndicatorListener and returned by getBannerAdapter.
     */
    private FeaturePagerAdapter bannerAdapter;
    private ItemClickListener homeListener;

    public PixelTypeAdapter(Context context, List<PixelTypeBean> items, RecyclerView recyclerView) {
        super(context, items, recyclerView);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(Context context, int viewType) {
        // A viewType of 1 is returned only for position 0, which gives the banner layout; every
        // other position gets a category row.
        return 1 == viewType
                ? new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_main_feature_layout, null))
                : new TypeHolder(LayoutInflater.from(context).inflate(R.layout.item_main_countent_layout, null));
    }

    // Pauses image loading while the list scrolls and resumes it when idle
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any state other than idle, meaning dragging or settling, pauses requests. They
            // resume only when the grid comes to rest.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                if (context != null) {
                    try {
                        GlideHelper.with(context).pauseRequests();
                    } catch (Exception e) {
                    }
                }
            } else {
                if (context != null) {
                    try {
                        GlideHelper.with(context).resumeRequests();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Logs the category name from toTypeName rather than the raw id. A null bean logs nothing.
     */
    private void trackMoreClick(PixelTypeBean pixelTypeBean) {
        if (null != pixelTypeBean) {
            Map<String, String> param = new HashMap<>(1);
            param.put("type_name", toTypeName(pixelTypeBean.getTypeId()));
            EventCollector.logEventWithParams(context, "home_group_more_click", param);
        }
    }

    public class TypeHolder extends BaseViewHolder {
        RelativeLayout topLayout;
        RecyclerView typeRecycler;
        TextView titleView;

        public TypeHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindPosition(int position) {
            topLayout = itemView.findViewById(R.id.layout_top);
            typeRecycler = itemView.findViewById(R.id.rv_item_type_pixel);
            titleView = itemView.findViewById(R.id.tv_pixel_type_type_title);
        }

        @Override
        public void onBindItem(int position, Object object, int viewType) {
            this.bind(position, (PixelTypeBean) object, viewType);
        }

        public void bind(final int position, final PixelTypeBean bean, int viewType) {
            // A layout manager is missing only the first time this holder's grid is bound, so the
            // decoration is added once rather than on every rebind.
            if (null == typeRecycler.getLayoutManager()) {
                typeRecycler.addItemDecoration(new PixelItemDecoration(context));
                typeRecycler.setLayoutManager(new GridLayoutManager(getContext(), spanCount, GridLayoutManager.HORIZONTAL, false));
            }
            int key = bean.getTypeId();
            // When a type id comes back, its cached adapter is reattached and its data replaced.
            // For example, the second time type 3 is bound, no new adapter is built.
            PixelTypeItemAdapter typeAdapter = typeAdapters.get(key);
            if (null == typeAdapter) {
                typeAdapter = new PixelTypeItemAdapter(context, bean.getPixelBeans(), typeRecycler);
                typeAdapter.setItemClickListener(homeListener);
                typeRecycler.setAdapter(typeAdapter);
                typeRecycler.addOnScrollListener(scrollListener);
                typeAdapters.put(key, typeAdapter);
            } else {
                typeRecycler.setAdapter(typeAdapter);
                ((PixelTypeItemAdapter) typeRecycler.getAdapter()).replaceData(bean.getPixelBeans());
                typeRecycler.getAdapter().notifyDataSetChanged();
            }

            titleView.setText(bean.getTypeTitle());
            // The header and the "more" text report the same click, with the header view and this
            // row's position, and both log the same event.
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onItemClick(topLayout, position);
                    }
                    trackMoreClick(bean);
                }
            });
            findTextView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onItemClick(topLayout, position);
                    }
                    trackMoreClick(bean);
                }
            });

            // Stores the category bean on the grid under R.id.item.
            typeRecycler.setTag(R.id.item, bean);
        }
    }

    /**
     * The listener reaches a PixelTypeItemAdapter only when that adapter is created in bind. Setting
     * it after rows are bound does not update adapters that already exist.
     */
    public void setItemClickListener(ItemClickListener clickListener) {
        this.homeListener = clickListener;
    }

    /**
     * Moves the selected indicator image from the previous page to the newly selected page,
     * keeping the last selected index in lastPage.
     */
    class PageIndicatorListener implements ViewPager.OnPageChangeListener {
        int lastPage = 0;
        int currentPage;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            // A page number beyond the indicator list resets currentPage to 0, without changing
            // any indicator image or lastPage.
            if (currentPage < bannerAdapter.getIndicatorViews().size()) {
                ImageView imageView = bannerAdapter.getIndicatorViews().get(currentPage);
                if (null != imageView) {
                    imageView.setImageResource(R.drawable.shape_view_pager_rect_indicator_selected);
                }
                if (null != bannerAdapter.getIndicatorViews().get(lastPage)) {
                    bannerAdapter.getIndicatorViews().get(lastPage).setImageResource(R.drawable.shape_view_pager_rect_indicator_unselected);
                }
                lastPage = currentPage;
            } else {
                currentPage = 0;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Banner row. Each holder owns a single-thread scheduler, shut down when the list leaves its
     * window, and a Handler bound to the thread that constructs the holder.
     */
    public class BannerHolder extends BaseViewHolder {

        ViewPager banner;
        LinearLayout indicatorLayout;
        private Handler handler = new Handler();
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        public BannerHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindPosition(int position) {
            banner = itemView.findViewById(R.id.vp_item_type_pixel);
            indicatorLayout = itemView.findViewById(R.id.layout_indicator);
        }

        @Override
        public void onBindItem(int position, Object object, int viewType) {
            this.bind(position, (PixelTypeBean) object, viewType);
        }

        public void bind(int position, final PixelTypeBean bean, int viewType) {
            // The pager is set up only on its first bind, so later binds of this holder never
            // create a second adapter or a second scheduled task.
            if (null == banner.getAdapter()) {
                bannerAdapter = new FeaturePagerAdapter(context, bean.getPixelBeans(), banner, indicatorLayout);
                banner.setAdapter(bannerAdapter);
                banner.addOnPageChangeListener(new PageIndicatorListener());

                // Auto-advances the banner, wrapping back to the first page. The pager is read on
                // the UI thread.
                scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int next = banner.getCurrentItem() + 1;
                                banner.setCurrentItem(next >= banner.getAdapter().getCount() ? 0 : next, true);
                            }
                        });
                    }
                }, 2000L, 5000L, TimeUnit.MILLISECONDS);
                // The list leaves its window only with its screen, and the auto-advance ends there.
                recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // shutdownNow stops future ticks. A step that has already been posted to
                        // the handler still runs.
                        scheduler.shutdownNow();
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the banner, with viewType 1; all other positions are category rows,
        // with viewType 2.
        return 0 == position ? 1 : 2;
    }

    /**
     * Redraws every cached category grid, including adapters whose rows are not currently on
     * screen.
     */
    public void notifyTypeAdapters() {
        for (PixelTypeItemAdapter typeAdapter : typeAdapters.values()) {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the stored item equal to the given bean, copies the new data into it with setPixelBean
     * and redraws that one cell. This is done in the bean's own group and again in the adapter
     * under key 0, so a bean whose group is 0 is handled twice by the same adapter.
     */
    public void updatePixel(PixelBean bean) {
        PixelTypeItemAdapter adapter = typeAdapters.get(bean.getGroupType());
        if (null != adapter) {
            List<PixelBean> pl = adapter.getItems();
            int pos = pl.indexOf(bean);
            if (-1 != pos) {
                PixelBean item = pl.get(pos);
                item.setPixelBean(bean);
                adapter.refreshItem(pos);
            }
        }

        adapter = typeAdapters.get(0);
        if (null != adapter) {
            List<PixelBean> globs = adapter.getItems();
            int findex = globs.indexOf(bean);
            if (-1 != findex) {
                PixelBean item = globs.get(findex);
                item.setPixelBean(bean);
                adapter.refreshItem(findex);
            }
        }
    }

    /**
     * Moves the matched item to the front of the list returned by getItems, mutating that list in
     * place, in both the bean's own group and key 0. The cells from the front to its old place are
     * bound again, as they all shift.
     */
    public void moveToTop(PixelBean bean) {
        PixelTypeItemAdapter adapter = typeAdapters.get(bean.getGroupType());
        if (null != adapter) {
            List<PixelBean> pl = adapter.getItems();
            int pos = pl.indexOf(bean);
            if (-1 != pos) {
                PixelBean item = pl.remove(pos);
                item.setPixelBean(bean);
                pl.add(0, item);
                // The range starts at the front and ends at the old position, so a match at
                // position 3 redraws cells 0 to 3, which is a count of 4.
                adapter.notifyItemRangeChanged(0, pos + 1);
            }
        }

        adapter = typeAdapters.get(0);
        if (null != adapter) {
            List<PixelBean> globs = adapter.getItems();
            int findex = globs.indexOf(bean);
            if (-1 != findex) {
                PixelBean item = globs.remove(findex);
                item.setPixelBean(bean);
                globs.add(0, item);
                adapter.notifyItemRangeChanged(0, findex + 1);
            }
        }
    }

    public PagerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    /**
     * Maps type ids 0 to 8 to the names used in logged events, so 5 gives "Food". Any other id
     * keeps "All".
     */
    private String toTypeName(int typeId) {
        String title = "All";
        switch (typeId) {
            case 0:
                title = "All";
                break;
            case 1:
                title = "Animals";
                break;
            case 2:
                title = "Character";
                break;
            case 3:
                title = "Daily_Life";
                break;
            case 4:
                title = "Fashion";
                break;
            case 5:
                title = "Food";
                break;
            case 6:
                title = "Game";
                break;
            case 7:
                title = "Emoji";
                break;
            case 8:
                title = "Plant";
                break;
            default:
        }
        return title;
    }
}
