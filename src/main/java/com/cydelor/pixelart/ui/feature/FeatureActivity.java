/*
 * Shows one feature collection on a screen tinted with that collection's background color. The
 * FeaturePixelBean comes from the launching intent, and a presenter built here fills the
 * RecyclerView and receives the lifecycle callbacks. A local broadcast receiver forwards refreshed
 * works to the presenter, and both a successful return from the subscription screen and a changed
 * billing inventory call presenter.resume(). The gift menu item picks one of two dialogs from a
 * stored daily flag.
 */
package com.cydelor.pixelart.ui.feature;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.billing.BillingHelper;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.helper.SubscribeManager;
import com.cydelor.pixelart.ui.TrackedActivity;
import com.cydelor.pixelart.ui.gift.GiftDialog;
import com.cydelor.pixelart.ui.subscribe.SubscribeActivity;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.ScreenUtils;
import com.cydelor.pixelart.util.SpKeys;

import hk.pix.editer.R;

public class FeatureActivity extends TrackedActivity implements FeatureContract.FeatureView
{
    private RecyclerView recyclerView;

    /**
     * Assigned only through setPresenter, so the presenter built in onCreate must have called it
     * before start(), onActivityResult or the receiver use this field.
     */
    private FeatureContract.Presenter presenter;

    private FeaturePixelBean featureBean;

    private Toolbar toolbar;

    /**
     * Stays null unless initBilling found that a sync was due, and onActivityResult checks for
     * that.
     */
    private BillingHelper billingManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registered before the content view is set, so refresh broadcasts are caught for the
        // whole life of the activity; onDestroy unregisters it.
        registerPixelReceiver();

        setContentView(R.layout.activity_feature_layout);
        // initViews reads the background color from this bean right away, so a launch without the
        // "feature_bean_key" extra fails there, and Color.parseColor also throws on a color string
        // it cannot parse.
        featureBean = getIntent().getParcelableExtra("feature_bean_key");
        initViews();
        // The new instance is not stored here; the field is filled by the setPresenter callback,
        // and start() below depends on it.
        new FeaturePresenter(this, featureBean);
        presenter.start();
    }

    private void initViews()
    {
        findViewById(R.id.root_view).setBackgroundColor(Color.parseColor(featureBean.getBgColor()));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_white);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_feature_list);
        // Billing is set up after the views exist, and its inventory callback may call
        // presenter.resume().
        initBilling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_gift:
                // The stored flag defaults to false, so a device with no saved value gets the gift
                // dialog; once the flag is set, the already-received dialog is shown instead.
                if (!PrefsUtil.getBoolean(SpKeys.Keys.getTodayGift, false))
                {
                    showGiftDialog();
                }
                else
                {
                    showGiftReceivedDialog();
                }
                break;
            default:
                break;
        }
        // Returns true for every item, so the menu event counts as handled even for ids this
        // switch ignores.
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        presenter.pause();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        presenter.pause();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        presenter.stop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The null check and reset mean a later pass through here does not unregister the receiver
        // a second time.
        if (pixelReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pixelReceiver);
            pixelReceiver = null;
        }
        presenter.destroy();
    }

    private void showGiftDialog()
    {

        GiftDialog.GiftDialogBuilder builder = new GiftDialog.GiftDialogBuilder();
        builder.setContext(this)
                .setIconRes(R.drawable.icon_gift_gift)
                .setText(getString(R.string.str_come_here_everyday_get_daily_surprise))
                .setMode(5)
                .setDialogType(1);
        GiftDialog dialog = builder.create();
        dialog.show();
    }

    public void showGiftReceivedDialog()
    {

        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gift_first_dialog_layout, null);
        Point size = ScreenUtils.getScreenSize(this);
        // The integer division runs first, so the width is four fifths of the screen rounded down
        // to a multiple of four: a 1080 px screen gives 1080 / 5 = 216, and 216 * 4 = 864.
        int width = size.x / 5 * 4;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
        // Touching outside does not close the dialog; the close icon and the OK button both
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTodayGift = view.findViewById(R.id.tv_today_gift);
        tvTodayGift.setText(R.string.str_already_got_gift);
        TextView tvGiftProp = view.findViewById(R.id.tv_gift_prop_text);
        tvGiftProp.setText(R.string.str_please_try_it_tomorrow);
        View closeView = view.findViewById(R.id.iv_close);
        TextView getNowView = view.findViewById(R.id.layout_get_now);
        getNowView.setText(R.string.str_ok);
        ImageView iconView = view.findViewById(R.id.iv_gift_prop_icon);
        iconView.setImageResource(R.drawable.icon_gift_opened);
        closeView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        getNowView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void setPresenter(FeatureContract.Presenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void hideLoading()
    {

    }

    @Override
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    @Override
    public FeatureActivity getActivity()
    {
        return this;
    }

    @Override
    public void showError()
    {
        // Request code 1 is the code onActivityResult matches to resume the presenter after a
        // successful subscription.
        startActivityForResult(new Intent(this, SubscribeActivity.class), 1);
    }

    /**
     * Created at field initialization, before onCreate runs, so registerPixelReceiver registers a
     * non-null instance. Both actions read the PixelBean from "extra_data": the single action
     * updates that bean in the presenter, and the "ALL" action opens it.
     */
    private BroadcastReceiver pixelReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            PixelBean pixelBean = intent.getParcelableExtra("extra_data");
            if ("action_refresh_pixel_single".equals(action))
            {
                presenter.updateBean(pixelBean);
            }
            else if ("action_refresh_pixel_ALL".equals(action))
            {
                presenter.openBean(pixelBean);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A successful return from the subscription screen resumes the presenter and skips both
        // the billing helper and the superclass.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            presenter.resume();
            return;
        }
        // When there is no helper, or the helper does not claim the result, the result is passed
        // on to the superclass.
        if (billingManager == null || !billingManager.handleActivityResult(requestCode, resultCode, data))
        {
            // 如果程序不处理，要把事件传递给父类，否则Activity的其他回调方法无法响应
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initBilling()
    {
        // When no sync is due, billingManager stays null and no billing connection is made.
        if (SubscribeManager.getInstance().needsSync(this))
        {
            //初始化google内购并同步内购数据
            billingManager = new BillingHelper(getApplicationContext(), "YOUR_BASE64_PUBLIC_KEY", new BillingHelper.BillingListener()
            {
                @Override
                public void onInventoryLoaded(boolean updated, Inventory inventory)
                {
                    // The sync time is recorded on every inventory load; purchases are copied into
                    // SubscribeManager and the presenter resumed only when the inventory reports a
                    // change.
                    SubscribeManager.getInstance().updateSyncTime(FeatureActivity.this);
                    if (updated)
                    {
                        SubscribeManager.getInstance().syncPurchases(inventory);
                        presenter.resume();
                    }
                }

                @Override
                public void onSetupFinished(boolean result)
                {

                }

                @Override
                public void onPurchaseFinished(boolean result, Purchase purchase)
                {

                }
            });
        }
    }

    private void registerPixelReceiver()
    {
        // The filter matches the action PixelListPresenterImpl broadcasts after deleting a work,
        // so deletions made there reach this screen's presenter through updateBean.
        IntentFilter pixelSingleFilter = new IntentFilter("action_refresh_pixel_single");
        LocalBroadcastManager.getInstance(this).registerReceiver(pixelReceiver, pixelSingleFilter);
    }
}
