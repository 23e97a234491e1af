/*
 * Main screen: a toolbar with a navigation drawer above a two-page ViewPager that holds the home
 * fragment and the my-works list. On creation it registers a local broadcast receiver and builds
 * the views. When a sync is due, it starts a subscription sync through the billing helper. It also
 * shows either the rating dialog or the daily gift dialog. Broadcasts and activity results are
 * passed on to the fragments' presenters. The toolbar background alpha is shared state:
 * HomeFragment sets it through setToolbarAlpha, and the value is kept in toolbarAlpha and applied
 * again whenever the first page is selected.
 */
package com.cydelor.pixelart.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.pixelart.adapter.FragmentListPagerAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.TrackedActivity;
import com.cydelor.pixelart.ui.gift.GiftDialog;
import com.cydelor.pixelart.ui.gift.GiftScheduler;
import com.cydelor.pixelart.ui.pixellist.PixelListFragment;
import com.cydelor.pixelart.ui.subscribe.SubscribeActivity;
import com.cydelor.pixelart.util.AVQueryUtil;
import com.cydelor.pixelart.util.AppUtils;
import com.cydelor.pixelart.util.AppVersionUtil;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.RateHelper;
import com.cydelor.pixelart.util.ScreenUtils;
import com.cydelor.pixelart.util.SpKeys;
import com.cydelor.pixelart.view.ExitDialog;
import com.cydelor.pixelart.view.NavigationView;
import com.cydelor.pixelart.view.RateUnlockDialog;
import com.umeng.analytics.MobclickAgent;

import hk.pix.editer.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends TrackedActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static PixelBean selectedPixel;
    public static PixelBean currentPixel;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleView;

    /**
     * homeFragment and myWorksFragment are also held in fragments, in pager order.
     */
    private HomeFragment homeFragment;
    private PixelListFragment myWorksFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private BillingHelper billingHelper;
    private Toolbar toolbar;
    private View toolbarBackground;
    /**
     * Static and assigned in onCreate, so it holds the window manager of the most recently created
     * instance.
     */
    public static WindowManager windowManager ;
    /**
     * Last alpha passed to setToolbarAlpha. It is applied again on page 0, because other pages
     * force the background opaque.
     */
    private float toolbarAlpha = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any fragment exists. The receiver checks each fragment and its
        // presenter for null before forwarding.
        registerRefreshReceiver();
        initViews();

        // On creation, the rating dialog and the gift check exclude each other: the gift check
        // runs only when no rating prompt is due.
        boolean needsShowRatingDlg = RateHelper.shouldShowRateDialog(getApplicationContext());
        if (needsShowRatingDlg) {
            RateUnlockDialog rateDialog = new RateUnlockDialog(this, null, new RateUnlockDialog.RateListener() {
                @Override
                public void onRateUnlock(PixelBean pixel, int position, BaseRecyclerAdapter adapter) {
                    // Nothing to do here
                }
            }, RecyclerView.NO_POSITION, null, true);

            // Skips showing when the activity is already finishing, as the other dialog paths here
            // also do.
            boolean dlgNeedsShow = !isFinishing();
            if (dlgNeedsShow) {
                rateDialog.show();
            }
        } else {
            // Show gift dialog
            showGiftDialogIfNeeded();
        }
        //Get a WindowManager
        windowManager = getWindowManager();
        AVQueryUtil.checkRemoteConfig(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the gift action is handled, yet true is returned for every item, so no item reaches
        // the default handling.
        switch (item.getItemId()) {
            case R.id.action_gift:
                // The getTodayGift flag chooses between the gift dialog and the notice that
                // today's gift was already taken.
                if (!PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false)) {
                    showGiftDialog();
                } else {
                    showAlreadyGotGiftDialog();
                }
                break;
        }

        return true;
    }

    public void initViews() {
        initToolbar();
        initTabs();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The title is shown in the separate tab_title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleView = findViewById(R.id.tab_title);
        titleView.setText(R.string.str_app_title);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState installs the toggle's icon. The custom navigation icon is set after it, so the
        // custom icon is the one shown.
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.selector_draw_menu_white_icon);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Hides the status bar for this window.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    private void initTabs() {
        tabLayout = findViewById(R.id.tab_layout);

        toolbarBackground = findViewById(R.id.view_toolbar_bg);
        viewPager = findViewById(R.id.vp_main);

        // List order fixes the tab indices: 0 is home and 1 is my works. onPageSelected,
        // tabClickListener and the custom tab views below rely on this order.
        homeFragment = new HomeFragment();
        myWorksFragment = new PixelListFragment();
        fragments.add(homeFragment);
        fragments.add(myWorksFragment);
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Creates the tabs from the pager adapter, so getTabAt returns tabs only after this call.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Returning to home applies the remembered fade again. Any other page gets a fully
                // opaque background.
                if (position == 0) {
                    toolbarBackground.setAlpha(toolbarAlpha);
                } else {
                    toolbarBackground.setAlpha(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Assumes exactly two tabs, one for each fragment in the list.
        tabLayout.getTabAt(0).setCustomView(createTabView(R.drawable.selector_bottom_tab_main));
        tabLayout.getTabAt(1).setCustomView(createTabView(R.drawable.selector_bottom_tab_my_pixel));

        // Billing setup runs here, after homeFragment exists, so the inventory callback can reach
        // the home presenter.
        initBilling();

        //点击Tab事件监听
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab && null != tab.getCustomView()) {
                // The custom view's parent is the tab's own view, so the click listener covers the
                // whole tab.
                View tabView = (View) tab.getCustomView().getParent();
                // The tag holds the tab index, and tabClickListener reads it back. Tabs where
                // tab.getCustomView() is null get no listener.
                tabView.setTag(i);
                tabView.setOnClickListener(tabClickListener);
            }
        }

        TextView versionView = findViewById(R.id.tv_version);
        versionView.setText(getString(R.string.str_version) + " " + AppVersionUtil.getVersionName(this));
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the index stored in initTabs. Tab 1 logs an event and shows the my-works
            // title, and every other tab shows the app title.
            int position = (int) v.getTag();
            if (1 == position) {
                EventCollector.logEvent(MainActivity.this, "home_myworks_click");
                titleView.setText(R.string.str_my_work);
            } else {
                titleView.setText(R.string.str_app_title);
            }
        }
    };

    private View createTabView(int iconRes) {
        // Inflated without a parent. The TabLayout attaches it through setCustomView.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null);
        ImageView iconView = view.findViewById(R.id.iv_tab);
        iconView.setImageResource(iconRes);
        return view;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise the normal back runs when SubscribeManager
        // reports needsUpdate. In any other case, an exit dialog offers to leave or to open the
        // subscription screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            boolean needsUpdate = SubscribeManager.getInstance().needsUpdate(this);
            if (needsUpdate) {
                super.onBackPressed();

            } else {
                ExitDialog dlg = new ExitDialog(this, new ExitDialog.ExitDialogListener() {
                    @Override
                    public void onExit() {
                        MainActivity.this.finish();
                    }

                    @Override
                    public void onSubscribe() {
                        Intent intent = new Intent(MainActivity.this, SubscribeActivity.class);
                        MainActivity.this.startActivity(intent);
                    }
                });
                dlg.show();
            }
        }
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull View view) {
        int id = view.getId();

        // The rating item, the feedback item and any other item all end by closing the drawer and
        // returning true.
        if (id == R.id.tv_item_rate) {
            RateUnlockDialog rateDialog = new RateUnlockDialog(this, null, new RateUnlockDialog.RateListener() {
                @Override
                public void onRateUnlock(PixelBean pixel, int position, BaseRecyclerAdapter adapter) {
                    // Nothing to do here
                }
            }, RecyclerView.NO_POSITION, null, true);

            boolean dlgNeedsShow = !isFinishing();
            if (dlgNeedsShow) {
                rateDialog.show();
            }
        } else if (id == R.id.tv_item_feedback) {
            AppUtils.sendFeedbackEmail(MainActivity.this);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventCollector.logEvent(this, "home_onresume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears Glide's memory cache and asks for garbage collection each time the screen leaves
        // the foreground.
        Glide.get(this).clearMemory();
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 dismisses the home presenter's share dialog. This needs a cast to the
        // concrete HomePresenter, because the contract has no such method. The check does not stop
        // the chain below.
        if (requestCode == 2) {
            if (homeFragment != null
                    && homeFragment.getPresenter() != null) {
                ((HomePresenter) homeFragment.getPresenter()).dismissShareDialog();
            }
        }

        // Code 1 with RESULT_OK counts as a new subscription. Any other result is offered to the
        // billing helper when it exists, and only results it does not handle go to super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            homeFragment.getPresenter().onSubscribed();
        } else if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initBilling() {
        // The helper is created only when a sync is due. Otherwise billingHelper stays null, and
        // its later uses check for that.
        boolean needsSync = SubscribeManager.getInstance().needsSync(this);
        if (needsSync) {
            String googlePlayPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

            billingHelper = new BillingHelper(getApplicationContext(), googlePlayPublicKey, new BillingHelper.BillingListener() {
                @Override
                public void onSetupFinished(boolean isSetupSuccess) {
                }

                @Override
                public void onInventoryLoaded(boolean isSuccess, Inventory inventory) {
                    //Timestamp even if failed.
                    SubscribeManager.getInstance().updateSyncTime(MainActivity.this);

                    // Only a successful inventory load stores the purchases and calls onSubscribed
                    // on the home presenter.
                    if (isSuccess) {
                        SubscribeManager.getInstance().syncPurchases(inventory);
                        if (homeFragment != null && homeFragment.getPresenter() != null) {
                            homeFragment.getPresenter().onSubscribed();
                        }
                    }
                }

                @Override
                public void onPurchaseFinished(boolean isSuccess, Purchase purchase) {
                }
            });
        }
    }

    @Override
    public void finish() {
         super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops the reference, then releases billing. The last two
        // calls report the process end to analytics and then end the app's whole process.
        if (null != refreshReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }

        if (null != billingHelper) {
            billingHelper.destroy();
        }

        MobclickAgent.onKillProcess(this);
        Process.killProcess(Process.myPid());
    }

    private void registerRefreshReceiver() {
        // Listens on the local broadcast manager for single-pixel refresh, list refresh and gift
        // dialog actions.
        IntentFilter filter = new IntentFilter("action_refresh_pixel_single");
        filter.addAction("action_refresh_list");
        filter.addAction("action_show_gift_dialog");

        // refreshReceiver is set by a field initializer, so it already exists when onCreate calls
        // this.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    private void showGiftDialogIfNeeded() {
        // The dialog shows only when a daily gift is claimed and the counter is then exactly 1.
        if (GiftScheduler.tryClaimDailyGift()) {
            if (1 == GiftScheduler.getGiftCounter()) {
                showGiftDialog();
            }
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The extra may be absent, in which case the pixel is passed on as null.
            PixelBean pixel = intent.getParcelableExtra("extra_data");

            // A single-pixel refresh goes to both the home and my-works presenters. The ALL action
            // refreshes every pixel on home and reloads my works. A list refresh goes to home
            // only, and the gift action opens the dialog.
            if ("action_refresh_pixel_single".equals(action)) {
                if (null != homeFragment && null != homeFragment.getPresenter()) {
                    homeFragment.getPresenter().onPixelRefreshed(pixel);
                }

                if (null != myWorksFragment && null != myWorksFragment.getPresenter()) {
                    myWorksFragment.getPresenter().onPixelBeanUpdated(pixel);
                }

            } else if ("action_refresh_pixel_ALL".equals(action)) {
                if (null != homeFragment && null != homeFragment.getPresenter()) {
                    homeFragment.getPresenter().onAllPixelsRefreshed(pixel);
                }

                if (null != myWorksFragment && null != myWorksFragment.getPresenter()) {
                    myWorksFragment.getPresenter().refresh();
                }
            } else if ("action_refresh_list".equals(action)) {
                if (null != homeFragment && null != homeFragment.getPresenter()) {
                    homeFragment.getPresenter().onListRefreshed(pixel);
                }

            } else if ("action_show_gift_dialog".equals(action)) {
                showGiftDialog();
            }
        }
    };

    private void showGiftDialog() {
        GiftDialog.GiftDialogBuilder builder = new GiftDialog.GiftDialogBuilder();
        builder.setContext(MainActivity.this)
                .setIconRes(R.drawable.icon_gift_dialog)
                .setText(getString(R.string.str_come_here_everyday_get_daily_surprise))
                .setMode(5)
                .setDialogType(1);
        GiftDialog giftDialog = builder.create();
        if (!isFinishing()) {
            giftDialog.show();
        }
    }

    public void showAlreadyGotGiftDialog() {
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gift_first_dialog_layout, null);

        Point point = ScreenUtils.getScreenSize(this);
        // Width is four fifths of the screen, with the integer division done first. Example: a
        // screen 1080 pixels wide gives 1080 / 5 = 216, times 4 = 864.
        dialog.setContentView(view, new ViewGroup.LayoutParams(point.x / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Touching outside does not close it. The close icon and the OK button both simply dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);

        TextView todayGiftView = view.findViewById(R.id.tv_today_gift);
        todayGiftView.setText(R.string.str_already_got_gift);
        TextView textView = view.findViewById(R.id.tv_gift_prop_text);
        textView.setText(R.string.str_please_try_it_tomorrow);
        TextView getNowView = view.findViewById(R.id.layout_get_now);
        getNowView.setText(R.string.str_ok);
        ImageView icon = view.findViewById(R.id.iv_gift_prop_icon);
        icon.setImageResource(R.drawable.icon_gift_opened);

        View closeBtn = view.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The toolbar itself turns transparent, so what shows is the separate background view at this
     * alpha. The value is kept for page switches.
     */
    public void setToolbarAlpha(float alpha){
        toolbarBackground.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolbarBackground.setAlpha(alpha);
        toolbarAlpha = alpha;
    }

    /**
     * Switches back to a fixed tinted toolbar color and hides the fading background. toolbarAlpha
     * keeps its old value.
     */
    public void hideToolbarBg(){
        toolbarBackground.setVisibility(View.INVISIBLE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black_alpha_30));
     }
}
