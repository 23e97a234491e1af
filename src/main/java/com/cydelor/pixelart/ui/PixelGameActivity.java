/*
 * Runs the pixel paint-by-number screen. It reads a PixelBean from the launching intent, gives its
 * image and saved draw-data paths to PixelGameView, and mirrors the view's callbacks into the
 * color index strip, the zoom buttons and the completion badge. Tips, bombs and magic are
 * consumable tools whose counts live in PrefsUtil: click handlers read the stored count and open a
 * reward dialog when none is left, while the FunctionViewCallback lets the game view query and
 * spend them. The shared fields selectedIndex, bombArmed and paintedIndexes keep the adapter
 * highlight, the tools and the tips button consistent. Progress is written through onConform from
 * the confirm button, the pixel gift dialog and onDestroy.
 */
package com.cydelor.pixelart.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.pixelart.GlideHelper;
import com.cydelor.pixelart.adapter.GuidePagerAdapter;
import com.cydelor.pixelart.adapter.OnItemClickListener;
import com.cydelor.pixelart.adapter.PixelIndexAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.ui.gift.GiftScheduler;
import com.cydelor.pixelart.ui.gift.GiveUpConfirmDialog;
import com.cydelor.pixelart.ui.home.MainActivity;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.ClickUtil;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.ImageFrameAnimator;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.ScreenUtils;
import com.cydelor.pixelart.util.SpKeys;
import com.cydelor.pixelart.view.BombView;
import com.cydelor.pixelart.view.CirclePageIndicator;
import com.cydelor.pixelart.view.MagicView;
import com.cydelor.pixelart.view.PixelFgView;
import com.cydelor.pixelart.view.PixelGameState;
import com.cydelor.pixelart.view.PixelGameView;
import com.cydelor.pixelart.view.TipsView;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import hk.pix.editer.R;

/**
 * Implements AnimationCallback so that every gameView zoom or move call that passes this toggles
 * the zooming flag through onAnimationStart and onAnimationEnd.
 */
public class PixelGameActivity extends TrackedActivity implements View.OnClickListener, PixelGameView.AnimationCallback {
    private static final String TAG = "bz_PixelGameActivity";
    private View backView;
    private View helpView;
    private View zoomView;
    private View conformView;
    private View zoomInView;
    private View zoomOutView;
    private ImageView completeView;
    private TipsView tipsView;
    private AnimationDrawable doneAnimation;
    /**
     * Set once the completion animation has been scheduled and never cleared here, so the badge
     * animation, the pending-gift check and the honor event happen at most once per activity
     * instance.
     */
    private boolean completeShown;
    private PixelGameView gameView;
    /**
     * Read by the zoom, tip and bomb handlers to ignore input while a scale or move animation
     * runs; it is written only by the two animation callbacks.
     */
    private volatile boolean zooming;
    private PixelBean pixelBean;
    /**
     * The latest painted set from onGridChanged, or null before the first grid update. Membership
     * is tested with selectedIndex + 1, so a color at adapter position 0 counts as painted when 1
     * is in the set.
     */
    private HashSet<Integer> paintedIndexes;
    public List<PixelInfo> pixelInfoList;
    private View rootView;
    /**
     * baseCellSize and currentCellSize are copied from onScaleChanged (scaleSize and scaleUnit)
     * and drive the zoom-step arithmetic in scaleJia and scaleJian.
     */
    private float baseCellSize;
    private float currentCellSize;
    private MagicView magicView;

    private PixelIndexAdapter pixelAdapter;

    /**
     * Kept as fields so that a second trigger while the same dialog is already showing returns
     * early instead of stacking another copy.
     */
    private Dialog bombDialog, magicDialog;
    private BombView bombView;

    /**
     * The VideoView of whichever bomb or magic guide dialog is open. onPause stores its position
     * and onResume seeks back to it; the close buttons null it and reset the position to 0.
     */
    private VideoView guideVideoView;
    private int guideVideoPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before any layout is inflated.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Empties the shared draw-path cache before this drawing loads; onDestroy clears it again.
        DrawPathCache.clear();

        pixelBean = getIntent().getParcelableExtra("openGiftPixelBean");
        // Counts how many times this screen was opened. At 0 the root is hidden and the guide is
        // shown, and the stored count is capped at 100 so it stays bounded: 0 shows the guide and
        // stores 1, and 100 stays 100.
        int gameStartCount = PrefsUtil.getInt("pixelGameStartCount", 0);

        setContentView(R.layout.activity_pixel_game);
        // initViews may call finish() when the intent carries no usable bean, but onCreate still
        // continues and updates the start count.
        initViews();
        if (gameStartCount < 1) {
            rootView.setVisibility(View.INVISIBLE);
            showGuideDialog();
        }
        gameStartCount += 1;
        if (gameStartCount > 100) {
            gameStartCount = 100;
        }

        PrefsUtil.put("pixelGameStartCount", gameStartCount);
    }

    /**
     * Frame list for the ImageFrameAnimator in the double-finger dialog; it holds a single
     * drawable.
     */
    private int[] guideDrawables = { R.drawable.guide_19 };

    private void initViews() {

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        rootView = findViewById(R.id.rl_root_view);
        backView = findViewById(R.id.iv_back);
        conformView = findViewById(R.id.iv_conform);
        completeView = findViewById(R.id.iv_complete);
        tipsView = findViewById(R.id.iv_tips);
        bombView = findViewById(R.id.iv_bomb);
        bombView.setOnClickListener(this);
        helpView = findViewById(R.id.iv_help);
        zoomView = findViewById(R.id.iv_zoom);
        zoomInView = findViewById(R.id.iv_jia);
        zoomOutView = findViewById(R.id.iv_jian);
        // Zoom-out and the zoom view start disabled; onScaleChanged enables them once the scale
        // moves away from the base size.
        zoomOutView.setEnabled(false);
        // Counts are loaded into the tool views before any click can read them.
        initTipCount();
        initBombCount();
        initMagicView();
        if (isPremium()) {
            tipsView.hideBadge();
        }

        zoomView.setEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        pixelAdapter = new PixelIndexAdapter();
        recyclerView.setAdapter(pixelAdapter);

        gameView = findViewById(R.id.pixel_game_view);
        // Routes game-view events back into the UI: the color list, the scale changes and the
        // painted-grid updates.
        gameView.setListener(new PixelGameView.PixelGameListener() {
            @Override
            public void onPixelListReady(List<PixelInfo> list) {
                // Stores the list for later clicks and preselects the first color, which matches
                // the initial selectedIndex of 0. A null or empty list leaves the view's selection
                // untouched.
                pixelInfoList = list;
                pixelAdapter.setPixelInfos(list);
                if (list != null && list.size() > 0) {
                    gameView.setSelectedPixelLatticeInfo(list.get(0));
                }
            }

            @Override
            public void onScaleChanged(float scaleFactor, float scaleSize, float scaleUnit) {
                // Records the sizes used by the zoom buttons, then fades the back, confirm and
                // help buttons as the scale grows. With alpha = 1 - 3 * scaleFactor clamped to [0,
                // 1], a factor of 0.1 gives 0.7, and any factor of at least one third gives 0,
                // which also sets the three buttons to GONE.
                baseCellSize = scaleSize;
                currentCellSize = scaleUnit;
                BZLogUtil.d(TAG, "onScale=" + scaleFactor);
                zoomView.setEnabled(scaleFactor > 0.2);
                float zoomAlpha = 1-3*scaleFactor;
                if (zoomAlpha < 0) {
                    zoomAlpha = 0;
                }
                if (zoomAlpha > 1) {
                    zoomAlpha = 1;
                }

                backView.setAlpha(zoomAlpha);
                conformView.setAlpha(zoomAlpha);
                helpView.setAlpha(zoomAlpha);
                backView.setVisibility(zoomAlpha == 0 ? View.GONE : View.VISIBLE);
                conformView.setVisibility(zoomAlpha == 0 ? View.GONE : View.VISIBLE);
                helpView.setVisibility(zoomAlpha == 0 ? View.GONE : View.VISIBLE);

                // Zoom-out is allowed only above the base cell size. Zoom-in is allowed while the
                // current size stays below AppConfig.cellSize minus the base size.
                zoomOutView.setEnabled(scaleUnit > scaleSize);
                zoomInView.setEnabled(scaleUnit < AppConfig.cellSize - scaleSize);
            }

            @Override
            public void onGridChanged(boolean filled, HashSet<Integer> painted) {
                // The picture counts as done when the painted set has as many entries as the
                // adapter has colors and the view reports filled as false. For example, 12 colors
                // with 12 painted entries and filled false show the badge; any other combination
                // hides it.
                paintedIndexes = painted;
                pixelAdapter.setCompletedIndexes(painted);
                boolean shouldShowComplete = pixelAdapter.getItemCount() == painted.size();
                if (shouldShowComplete && !filled) {
                    BZLogUtil.d(TAG, "paintCompletePixelIndex 正确涂抹完成");
                    shouldShowComplete = true;
                } else {
                    shouldShowComplete = false;
                }
                showCompleteState(shouldShowComplete);

                // While bomb or magic is selected, the tips button state is left to the tool
                // handlers. Otherwise tips stay enabled only while the current color is unpainted.
                if (!magicView.isSelected() && !bombView.isSelected()) {
                    tipsView.setEnabled(!painted.contains(selectedIndex + 1));
                }
            }
        });
        // Without a bean or a local image path the activity finishes. The return here also skips
        // registering the bomb callback below.
        if (pixelBean == null || TextUtils.isEmpty(pixelBean.getLocalPath())) {
            finish();
            return;
        } else {
            // Restores earlier progress from the cached background image and the saved draw-path
            // data, if any, before giving the view the source bitmap path.
            if (pixelBean.getBgImagePath() != null) {
                gameView.setBackgroundCacheImagePath(pixelBean.getBgImagePath());
            }
            gameView.setDrawPathPath(pixelBean.getDrawDataPath());
            gameView.setBitmapPath(pixelBean.getLocalPath());
            pixelAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Stores the clicked position even when it is outside the list, then selects
                    // that color, returns the view to NORMAL state, and disarms both tools so that
                    // a color pick always leaves plain painting mode.
                    selectedIndex = position;
                    if (pixelInfoList != null && position < pixelInfoList.size()) {
                        PixelInfo pixelInfo = pixelInfoList.get(position);
                        gameView.setSelectedPixelLatticeInfo(pixelInfo);
                        gameView.setPixelGameState(PixelGameState.NORMAL);
                    }
                    if (paintedIndexes != null) {
                        tipsView.setEnabled(!paintedIndexes.contains(selectedIndex + 1));
                    }
                    if (bombView != null) {
                        bombView.setEnabled(true);
                        bombView.setSelected(false);
                        bombArmed = false;
                    }
                    if (magicView != null) {
                        magicView.setSelected(false);
                    }
                }
            });
        }
        // Gives the game view access to tool counts and selection through gameCallback.
        gameView.setBombCallback(gameCallback);
    }

    private void initTipCount() {
        // An unset key falls back to AppConfig.maxColorCount. A negative stored count is shown as
        // 0 but not written back.
        int tipCount = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
        if (tipCount < 0) {
            tipCount = 0;
        }
        tipsView.setTipCount(tipCount);
    }

    private void initBombCount() {
        // Same pattern for bombs, with AppConfig.gridSpacing as the default when nothing is stored
        // yet.
        int bombCount = PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
        if (bombCount < 0) {
            bombCount = 0;
        }
        bombView.setBombCount(bombCount);
    }

    private void initMagicView() {
        magicView = findViewById(R.id.iv_magic);
        // attach binds the magic view to this activity; its click reaches onClick through
        // R.id.iv_magic.
        magicView.attach(this);
    }

    private void showCompleteState(boolean complete) {
        // The two early returns skip calls that would not change the badge's visibility, so
        // repeated grid updates cost nothing.
        if (complete && completeView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!complete && completeView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Magic is deselected on every real state change, both on completion and when a finished
        // picture is unpainted.
        magicView.setSelected(false);
        if (complete) {
            if (completeShown) {
                return;
            }
            completeShown = true;
            // Moves the drawing back to its source position first. The badge appears 300 ms later,
            // and a pending gift opens the reward dialog 500 ms after that.
            zoom2SrcState(null);
            completeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeView.setVisibility(View.VISIBLE);
                    // The animation drawable is loaded once and reused; onDestroy drops it.
                    if (doneAnimation == null) {
                        doneAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.done_animation);
                    }
                    completeView.setImageDrawable(doneAnimation);
                    doneAnimation.start();
                    // consumePendingGift decides whether this completion earns a reward. When it
                    // returns true, the reward type advances before the dialog reads it.
                    if (GiftScheduler.consumePendingGift()) {
                        completeView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GiftScheduler.advanceGameReward();
                                showGameCompleteDialog();
                            }
                        }, 500);
                    }
                }
            }, 300);
            // Logs the badge display along with the material id of the current bean.
            HashMap<String, String> hashMap = new HashMap<>(1);
            hashMap.put("material_ID", "" + pixelBean.getId());
            EventCollector.logEventWithParams(this, "edit_honor_show", hashMap);

        } else {
            completeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the full-screen onboarding pager with the game root hidden behind it. Skip or a tap on
     * a page closes it, and the dismiss listener releases the pager animations, detaches the
     * adapter and shows the root again. onCreate uses it on the first launch and onHelp at any
     * time.
     */
    private void showGuideDialog() {
        final Dialog guideDialog = new Dialog(this, R.style.loading_dialog);
        guideDialog.setCanceledOnTouchOutside(false);
        View guideView = guideDialog.getLayoutInflater().inflate(R.layout.dialog_pixel_edit_guide_layout, null);
        Window window = guideDialog.getWindow();
        if (window != null) {
            guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            window.setAttributes(attributes);
        }
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The content is sized to the full default display, so the pager covers the whole screen
        // under the full-screen window flags.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth(), display.getHeight());
        params.gravity = Gravity.CENTER;
        guideDialog.setContentView(guideView, params);
        TextView tvSkip = guideView.findViewById(R.id.tv_skip);
        ViewPager viewPager = guideView.findViewById(R.id.view_pager);
        final GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(viewPager);
        viewPager.setAdapter(guidePagerAdapter);
        CirclePageIndicator indicator = guideView.findViewById(R.id.page_indicator);
        indicator.setViewPager(viewPager);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideDialog.dismiss();
            }
        });
        guidePagerAdapter.setTapListener(new GuidePagerAdapter.OnGuideTapListener() {
            @Override
            public void onGuideTap() {
                guideDialog.dismiss();
            }
        });
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                guidePagerAdapter.releaseAnimations();
                viewPager.setAdapter(null);
                viewPager.removeAllViews();
                rootView.setVisibility(View.VISIBLE);
            }
        });
        rootView.setVisibility(View.INVISIBLE);
        // show is skipped while the activity is finishing; every dialog in this class uses the
        // same guard.
        if (!isFinishing()) {
            guideDialog.show();
        }
    }

    /**
     * Ignored mid-animation. Otherwise it animates the view back to its source location, with this
     * as the callback that toggles zooming.
     */
    public void zoom2SrcState(View view) {
        if (zooming) {
            return;
        }
        BZLogUtil.d(TAG, "zoomStateChange");
        gameView.moveToSrcLocation(this);
    }

    /**
     * When the stored tip count is 0 or less, the reward dialog opens. Otherwise one tip is
     * written back (for example 3 becomes 2) and the view moves to the first pixel of color
     * selectedIndex + 1. The click event is logged in both branches.
     */
    public void gameTips(View view) {
        if (zooming) {
            return;
        }
        if (PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount) <= 0 && !isPremium()) {
            showTipsDialog();
            EventCollector.logEvent(this, "edit_tips_dialog_show");
        } else {
            int tipCount = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount) - 1;
            PrefsUtil.put(SpKeys.Keys.userTips, tipCount);
            tipsView.setTipCount(tipCount);
            gameView.moveToTipPixel(selectedIndex + 1, this);
        }
        EventCollector.logEvent(this, "edit_tips_click");

    }

    public void fingerModeChange(View view) {
        BZLogUtil.d(TAG, "fingerModeChange");
        // Counts only switches from the unselected state. The dialog shows while the count is
        // below 1, and the cap keeps the stored value at most 101: 100 is kept and becomes 101,
        // and 101 drops to 100 and becomes 101 again.
        if (!view.isSelected()) {
            int times = PrefsUtil.getInt("doubleFingerPressCount", 0);
            if (times < 1) {
                showDoubleFingerDialog();
            }
            if (times > 100) {
                times = 100;
            }
            times += 1;
            PrefsUtil.put("doubleFingerPressCount", times);
        }
        // The view receives the state before the toggle. An unselected button passes false and
        // then becomes selected, and a selected one passes true and then becomes unselected.
        gameView.setSingleFingerMode(view.isSelected());
        view.setSelected(!view.isSelected());
    }

    private void showDoubleFingerDialog() {
        // Sized with integer math to six sevenths of the width and two thirds of the height. A
        // 1080 by 1920 screen gives 154 * 6 = 924 by 640 * 2 = 1280.
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_double_finger_press_layout, null);
        Point screenSize = ScreenUtils.getScreenSize(this);
        dialog.setContentView(view, new ViewGroup.LayoutParams(screenSize.x / 7 * 6, screenSize.y / 3 * 2));
        ImageView ivClose = view.findViewById(R.id.iv_close);
        ImageView ivAnimation = view.findViewById(R.id.iv_animation);
        final ImageFrameAnimator frameAnimator = new ImageFrameAnimator(ivAnimation, guideDrawables, 100);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closing this dialog also clears guideVideoView and its saved position, so
                // onResume will not restart a guide video afterwards.
                guideVideoView = null;
                guideVideoPosition = 0;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases the frame animator on every dismissal. It was started before show, so
                // it runs while the dialog is visible.
                frameAnimator.release();
            }
        });
        frameAnimator.start();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showTipsDialog() {
        // The dialog width is four fifths of the screen. Its height is three quarters on screens
        // at most 800 pixels tall and two thirds otherwise, so 480 by 800 gives 384 by 600, and
        // 1080 by 1920 gives 864 by 1280.
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_tips_layout, null);
        Point screenSize = ScreenUtils.getScreenSize(this);
        ViewGroup.LayoutParams params;
        if (screenSize.y <= 800) {
            params = new ViewGroup.LayoutParams(screenSize.x / 5 * 4, screenSize.y / 4 * 3);
        } else {
            params = new ViewGroup.LayoutParams(screenSize.x / 5 * 4, screenSize.y / 3 * 2);
        }
        dialog.setContentView(view, params);
        // Cancel only closes the dialog; no tips are granted.
        view.findViewById(R.id.layout_show_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        view.findViewById(R.id.ll_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.logEvent(PixelGameActivity.this, "edit_tips_dialog_button_click");
                // Tips are granted only when the network check passes; otherwise a network error
                // toast is shown and the dialog stays open.
                if (NetworkUtils.isNetworkAvailable(PixelGameActivity.this)) {
                    BZLogUtil.d(TAG, "gameTips onRewarded");
                    try {
                        // Any exception from dismiss is swallowed, so the grant below still runs.
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                    // A negative stored count is reset to 0 before AppConfig.rewardTipCount tips are
                    // added.
                    int tipCount = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
                    if (tipCount < 0) {
                        tipCount = 0;
                    }
                    tipCount += AppConfig.rewardTipCount;
                    PrefsUtil.put(SpKeys.Keys.userTips, tipCount);
                    tipsView.setTipCount(tipCount);
                    // The move to the tip pixel is posted to the game view's queue instead of
                    // being run inside the click handler.
                    gameView.post(new Runnable() {
                        @Override
                        public void run() {
                            gameView.moveToTipPixel(selectedIndex + 1, PixelGameActivity.this);
                        }
                    });
                } else {
                    ToastUtil.showToast(PixelGameActivity.this, getResources().getString(R.string.common_network_error));
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showBombDialog() {
        // Only one bomb dialog exists at a time. Calls while it is showing return without logging
        // the show event.
        if (bombDialog != null && bombDialog.isShowing()) {
            return;
        }
        bombDialog = new Dialog(this, R.style.loading_dialog_half);
        bombDialog.setCanceledOnTouchOutside(false);
        // Reuses the tips dialog layout, with the image and the title switched to the bomb
        // versions.
        View view = View.inflate(this, R.layout.dialog_tips_layout, null);
        ImageView imageView = view.findViewById(R.id.iv_animation);
        imageView.setImageResource(R.drawable.icon_bomb_dialog_bomb);
        TextView titleView = view.findViewById(R.id.tv_info);
        titleView.setText(getString(R.string.str_bomb_tip));
        Point screenSize = ScreenUtils.getScreenSize(this);
        ViewGroup.LayoutParams params;
        if (screenSize.y <= 800) {
            params = new ViewGroup.LayoutParams(screenSize.x / 5 * 4, screenSize.y / 4 * 3);
        } else {
            params = new ViewGroup.LayoutParams(screenSize.x / 5 * 4, screenSize.y / 3 * 2);
        }
        bombDialog.setContentView(view, params);
        // Back and cancel both disarm the bomb, restore the adapter highlight to selectedIndex and
        // re-enable tips. The listener returns false, so the dialog's own back handling still
        // runs, and because it sees both key down and key up, the body can run twice with the same
        // result.
        bombDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    bombDialog.dismiss();
                    bombArmed = false;
                    bombView.setSelected(false);
                    pixelAdapter.setSelectedIndex(selectedIndex);
                    tipsView.setEnabled(true);
                }
                return false;
            }
        });
        view.findViewById(R.id.layout_show_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bombDialog.dismiss();
                bombArmed = false;
                bombView.setSelected(false);
                pixelAdapter.setSelectedIndex(selectedIndex);
                tipsView.setEnabled(true);
            }
        });
        view.findViewById(R.id.ll_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.logEvent(PixelGameActivity.this, "edit_bombs_dialog_button_click");
                // As in the tips dialog, the grant depends only on the network check. A stored
                // negative count is raised to 0 before AppConfig.gridSpacing bombs are added, so
                // -1 ends at exactly AppConfig.gridSpacing.
                if (NetworkUtils.isNetworkAvailable(PixelGameActivity.this)) {
                    BZLogUtil.d(TAG, "gameBomb onRewarded");
                    try {
                        bombDialog.dismiss();
                    } catch (Exception e) {

                    }
                    int bombCount = PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
                    if (bombCount < 0) {
                        bombCount = 0;
                    }
                    bombCount += AppConfig.gridSpacing;
                    PrefsUtil.put(SpKeys.Keys.userBomb, bombCount);
                    bombView.setBombCount(bombCount);
                    // Arms bomb mode 300 ms after the grant. Arming clears the adapter highlight
                    // with NO_POSITION and deselects magic, so the two are never selected together.
                    gameView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bombArmed = true;
                            bombView.setSelected(true);
                            pixelAdapter.setSelectedIndex(RecyclerView.NO_POSITION);
                            magicView.setSelected(false);
                            tipsView.setEnabled(false);
                        }
                    }, 300);
                } else {
                    ToastUtil.showToast(PixelGameActivity.this, getResources().getString(R.string.common_network_error));
                }
            }
        });
        if (!isFinishing()) {
            bombDialog.show();
        }

        // The show event is logged even when the finishing guard skipped show.
        EventCollector.logEvent(this, "edit_bombs_dialog_show");
    }

    private void showBombGuideDialog() {
        // Once the flag is stored, later calls return at once. It is written after the show
        // attempt whether or not the dialog appeared.
        boolean hasShowBombGuide = PrefsUtil.getBoolean(SpKeys.Keys.bombGuideFlag, false);
        if (hasShowBombGuide) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_bomb_guide_layout, null);
        Point screenSize = ScreenUtils.getScreenSize(this);
        dialog.setContentView(view, new ViewGroup.LayoutParams(screenSize.x / 7 * 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView ivClose = view.findViewById(R.id.iv_close);
        // Picks the video view by screen width: above 720 uses vv_bomb, exactly 720 uses
        // vv_bomb_720, and anything narrower uses vv_bomb_480. For example, 1080 picks vv_bomb and
        // 480 picks vv_bomb_480.
        if (screenSize.x > 720) {
            guideVideoView = view.findViewById(R.id.vv_bomb);
            guideVideoView.setVisibility(View.VISIBLE);
        } else if (screenSize.x == 720) {
            guideVideoView = view.findViewById(R.id.vv_bomb_720);
            guideVideoView.setVisibility(View.VISIBLE);
        } else {
            guideVideoView = view.findViewById(R.id.vv_bomb_480);
            guideVideoView.setVisibility(View.VISIBLE);
        }
        MediaController mediaController = new MediaController(this);
        guideVideoView.setMediaController(mediaController);

        // Puts the video surface above the dialog window so it is not hidden behind it.
        guideVideoView.setZOrderOnTop(true);
        // Builds an android.resource URI for the raw bomb video from the package name and the
        // resource id.
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.video_bomb;
        guideVideoView.setVideoURI(Uri.parse(uri));
        guideVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On the first completion playback restarts and looping is enabled, so later runs
                // repeat without this callback.
                mp.start();
                mp.setLooping(true);
            }
        });
        guideVideoView.start();
        guideVideoView.requestFocus();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                guideVideoView = null;
                guideVideoPosition = 0;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops playback only while the field still refers to a video view. The close
                // button sets it to null right after calling dismiss.
                if (guideVideoView != null) {
                    guideVideoView.stopPlayback();
                    guideVideoView.clearFocus();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
        PrefsUtil.put(SpKeys.Keys.bombGuideFlag, true);
    }

    private void showMagicDialog() {

        // Single-instance guard, the same as in showBombDialog.
        if (magicDialog != null && magicDialog.isShowing()) {
            return;
        }

        magicDialog = new Dialog(this, R.style.loading_dialog_half);
        magicDialog.setCanceledOnTouchOutside(false);

        // Back, like cancel, deselects magic, restores the adapter highlight and re-enables tips.
        // The listener is set again after the content view; the later setOnKeyListener call is the
        // one that stays in effect.
        magicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    magicDialog.dismiss();
                    magicView.setSelected(false);
                    pixelAdapter.setSelectedIndex(selectedIndex);
                    tipsView.setEnabled(true);
                }
                return false;
            }
        });

        View view = View.inflate(this, R.layout.dialog_tips_layout, null);
        ImageView imageView = view.findViewById(R.id.iv_animation);
        imageView.setImageResource(R.drawable.icon_magic_dialog_magic);
        TextView titleView = view.findViewById(R.id.tv_info);
        titleView.setText(getString(R.string.str_magic_wand_1));
        Point screenSize = ScreenUtils.getScreenSize(this);
        ViewGroup.LayoutParams params;
        // Four fifths of the screen width with wrapped height, with no small-screen case as the
        // tips and bomb dialogs have.
        params = new ViewGroup.LayoutParams(screenSize.x / 5 * 4,ViewGroup.LayoutParams.WRAP_CONTENT);

        magicDialog.setContentView(view, params);
        magicDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    magicDialog.dismiss();
                    magicView.setSelected(false);
                    pixelAdapter.setSelectedIndex(selectedIndex);
                    tipsView.setEnabled(true);
                }
                return false;
            }
        });

        view.findViewById(R.id.layout_show_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magicDialog.dismiss();
                magicView.setSelected(false);
                pixelAdapter.setSelectedIndex(selectedIndex);
                tipsView.setEnabled(true);
            }
        });
        view.findViewById(R.id.ll_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCollector.logEvent(PixelGameActivity.this, "edit_magic_dialog_button_click");
                // After a successful network check, AppConfig.defaultMagicCount uses are granted,
                // and 300 ms later magic is selected while bomb and the adapter highlight are
                // cleared, the same way the bomb grant arms its tool.
                if (NetworkUtils.isNetworkAvailable(PixelGameActivity.this)) {
                    BZLogUtil.d(TAG, "gameMagic onRewarded");
                    try {
                        magicDialog.dismiss();
                    } catch (Exception e) {

                    }
                    // A negative count is reset to 0 before AppConfig.defaultMagicCount magic uses are
                    // granted.
                    int magicCount = PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount);
                    if (magicCount < 0) {
                        magicCount = 0;
                    }
                    magicCount += AppConfig.defaultMagicCount;
                    PrefsUtil.put(SpKeys.Keys.magicKey, magicCount);
                    magicView.setMagicCount(magicCount);
                    gameView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bombArmed = false;
                            bombView.setSelected(false);
                            pixelAdapter.setSelectedIndex(RecyclerView.NO_POSITION);
                            tipsView.setEnabled(false);
                            magicView.setSelected(true);
                        }
                    },300);
                } else {
                    ToastUtil.showToast(PixelGameActivity.this, getResources().getString(R.string.common_network_error));
                }
            }
        });
        if (!isFinishing()) {
            magicDialog.show();
        }

        EventCollector.logEvent(this, "edit_magic_dialog_show");
    }

    private void showMagicGuideDialog() {

        // Shown once, controlled by its own flag, and built on the bomb guide layout with the
        // magic title, the two-step instructions and the magic wand video in place of the bomb
        // ones.
        boolean hasShowMagicGuide = PrefsUtil.getBoolean(SpKeys.Keys.magicGuideKey, false);
        if (hasShowMagicGuide) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_bomb_guide_layout, null);

        ((TextView)view.findViewById(R.id.tv_guide_title)).setText(getString(R.string.str_magic_wand));
        ((TextView)view.findViewById(R.id.tv_guide_info)).setText(getString(R.string.str_1_click_the_magic_wand) + getString(R.string.str_2_choose_a_number_to_color_all_the_neighboring_boxes_of_the_same_number));


        Point screenSize = ScreenUtils.getScreenSize(this);
        dialog.setContentView(view, new ViewGroup.LayoutParams(screenSize.x / 7 * 6, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView ivClose = view.findViewById(R.id.iv_close);
        // Chooses the video view by width with the same 720-pixel thresholds as the bomb guide.
        if (screenSize.x > 720) {
            guideVideoView = view.findViewById(R.id.vv_bomb);
            guideVideoView.setVisibility(View.VISIBLE);
        } else if (screenSize.x == 720) {
            guideVideoView = view.findViewById(R.id.vv_bomb_720);
            guideVideoView.setVisibility(View.VISIBLE);
        } else {
            guideVideoView = view.findViewById(R.id.vv_bomb_480);
            guideVideoView.setVisibility(View.VISIBLE);
        }
        MediaController mediaController = new MediaController(this);

        guideVideoView.setMediaController(mediaController);
        guideVideoView.setZOrderOnTop(true);
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.video_magic_wand;
        guideVideoView.setVideoURI(Uri.parse(uri));
        // Loops after the first completion, as in the bomb guide.
        guideVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });
        guideVideoView.start();
        guideVideoView.requestFocus();
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                guideVideoView = null;
                guideVideoPosition = 0;

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (guideVideoView != null) {
                    guideVideoView.stopPlayback();
                    guideVideoView.clearFocus();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
        // Stored after the show attempt, so the magic guide is not offered again.
        PrefsUtil.put(SpKeys.Keys.magicGuideKey, true);
    }

    public void onBack(View view) {
        // Leaves the screen; onDestroy saves the current progress.
        finish();
    }

    /**
     * Path of the most recently exported drawing image. onConform deletes that file before asking
     * the view for a new one.
     */
    private String drawImagePath;

    /**
     * Saves progress. Fast double clicks are ignored, the previous export file is removed, the
     * view's image and draw-data paths are collected and written into the bean, and the bean is
     * stored and broadcast. A non-null view, meaning the confirm button, also opens the share
     * screen; onDestroy and showPixelGiftDialog pass null to save without it.
     */
    public void onConform(View view) {
        if (ClickUtil.isFastDoubleClick()) {
            return;
        }
        BZLogUtil.d(TAG, "onConform");
        if (drawImagePath != null) {
            File oldFile = new File(drawImagePath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
        String bgCachePath = gameView.getPixelImagePath();
        // Sleeps in 10 ms steps on the calling thread and returns only once the view reports a
        // background image path.
        while (bgCachePath == null) {
            BZLogUtil.e(TAG, "wait saveImage complete sleep 10");
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bgCachePath = gameView.getPixelImagePath();
        }
        drawImagePath = gameView.getDrawPixelImagePath();
        String drawDataPath = gameView.getDrawPathDataPath();

        if (view != null) {
            Intent intent = new Intent(this, ShareActivityNew.class);
            startActivity(intent);
        }
        if (pixelBean != null) {
            pixelBean.setBgImagePath(bgCachePath);
            pixelBean.setFrImagePath(drawImagePath);
            pixelBean.setDrawDataPath(drawDataPath);
            // The labelled record is always saved. The bean is also saved as the user's own pixel
            // data only when a draw image path exists.
            PixelDataManager.getInstance().saveLabelledPixelData(pixelBean);
            if (drawImagePath != null) {
                PixelDataManager.getInstance().saveMyPixelData(pixelBean);

            }
        }
        // Broadcasts the updated bean locally so that other screens can refresh this single item.
        Intent intent = new Intent("action_refresh_pixel_single");
        intent.putExtra("extra_data", pixelBean);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes an open guide video from the position saved in onPause.
        if (guideVideoView != null) {
            guideVideoView.seekTo(guideVideoPosition);
            guideVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (guideVideoView != null) {
            // Saves the playback position before pausing, so onResume can seek back to it.
            guideVideoPosition = guideVideoView.getCurrentPosition();
            guideVideoView.pause();
        }
    }

    /**
     * Offers the completion reward. Claiming reads GiftScheduler.getGameRewardType, which was
     * already advanced in showCompleteState. The close icon asks through GiveUpConfirmDialog,
     * where giving up closes this dialog and continuing leaves it open.
     */
    private void showGameCompleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_game_complete_gift_dialog_layout, null);
        ((TextView)view.findViewById(R.id.tv_congratulation)).setText(R.string.str_good_job);
        Point screenSize = ScreenUtils.getScreenSize(this);
        dialog.setContentView(view, new ViewGroup.LayoutParams(screenSize.x / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int giftType = GiftScheduler.getGameRewardType();
                // Types 1, 2 and 3 add one tip, bomb or magic use to the stored count, show the
                // matching gift dialog, and then refresh the tool view from prefs. Unlike the
                // reward dialogs there is no floor, so a stored -1 becomes 0. Any other type gives
                // MainActivity.selectedPixel as a picture gift.
                switch (giftType) {
                    case 1:
                        int tipCount = PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount);
                        tipCount += 1;
                        PrefsUtil.put(SpKeys.Keys.userTips, tipCount);
                        showGiftDialog(R.string.str_tip_1, R.drawable.icon_gift_tips);
                        tipsView.setTipCount(PrefsUtil.getInt(SpKeys.Keys.userTips, AppConfig.maxColorCount));
                        break;

                    case 2:
                        int bombCount = PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
                        bombCount += 1;
                        PrefsUtil.put(SpKeys.Keys.userBomb, bombCount);
                        showGiftDialog(R.string.str_bomb_1, R.drawable.icon_gift_bombs);
                        bombView.setBombCount(PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing));
                        break;

                    case 3:
                        int magicCount = PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount);
                        magicCount += 1;
                        PrefsUtil.put(SpKeys.Keys.magicKey, magicCount);
                        showGiftDialog(R.string.str_magic_wand_1, R.drawable.icon_gift_magic);
                        magicView.setMagicCount(PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount));
                        break;

                    default:

                        if (MainActivity.selectedPixel != null) {
                            showPixelGiftDialog(MainActivity.selectedPixel);
                            // Clears the gift picture's labels to an empty string and broadcasts
                            // the change, so lists holding that item refresh.
                            MainActivity.selectedPixel.setLabels("");
                            Intent intent = new Intent("action_refresh_pixel_single");
                            intent.putExtra("extra_data", MainActivity.selectedPixel);
                            LocalBroadcastManager.getInstance(PixelGameActivity.this).sendBroadcast(intent);
                        }
                        break;
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GiveUpConfirmDialog confirmDialog = new GiveUpConfirmDialog(PixelGameActivity.this, new  GiveUpConfirmDialog.GiveUpListener(){
                    @Override
                    public void onGiveUp() {

                        dialog.dismiss();

                    }

                    @Override
                    public void onContinue() {

                    }
                });

                if (!isFinishing()) {
                    confirmDialog.show();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows one granted prop with its text and icon, with the gift background revealed. Both
     * buttons only dismiss, because the count was already stored by the caller.
     */
    private void showGiftDialog(int tipResId, int tipIconRes) {
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_game_complete_gift_dialog_layout, null);
        Point screenSize = ScreenUtils.getScreenSize(this);
        dialog.setContentView(view, new ViewGroup.LayoutParams(screenSize.x / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) view.findViewById(R.id.tv_gift_prop_text)).setText(getString(tipResId));
        ((ImageView)view.findViewById(R.id.iv_gift_prop_icon)).setImageResource(tipIconRes);
        view.findViewById(R.id.iv_gift_bg).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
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
     * Shows a picture gift. It first saves the current game through onConform(null), then loads
     * the gift image into the icon, and the claim button broadcasts action_refresh_list with the
     * bean.
     */
    private void showPixelGiftDialog(final PixelBean giftBean) {
        final Dialog dialog = new Dialog(this, R.style.loading_dialog_half);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(this, R.layout.dialog_game_complete_gift_dialog_layout, null);
        Point screenSize = ScreenUtils.getScreenSize(this);
        dialog.setContentView(view, new ViewGroup.LayoutParams(screenSize.x / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView) view.findViewById(R.id.tv_gift_prop_text)).setText(getString(R.string.str_pixel_art_picture_1));
        ImageView giftIcon = view.findViewById(R.id.iv_gift_prop_icon);
        // Saves current progress without opening the share screen before the gift dialog takes
        // over.
        onConform(null);
        if (giftBean != null) {
            String url = giftBean.getResourcesUrl();
            if (giftBean.isLocalResource()) {
                url = "file:///android_asset/" + url + ".png";
            }

            GlideHelper.with(giftIcon.getContext()).requestBitmap().
                    withDiskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(url)
                    .into(new BitmapImageViewTarget(giftIcon) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            if (resource != null) {
                                // Caches the loaded bitmap as <id>.png under cache_img. An
                                // existing non-empty file is reused as the bean's local path.
                                // Otherwise the bitmap is saved, and the path is applied unless
                                // BitmapSaver returns an empty string.
                                File bitmapFile = new File(CacheDirs.getCacheDir("cache_img").getAbsolutePath(), giftBean.getId() + ".png");
                                if (!bitmapFile.exists() || bitmapFile.length() <= 0) {
                                    String path = BitmapSaver.saveBitmap(resource, bitmapFile.getAbsolutePath());
                                    if (!"".equals(path)) {
                                        giftBean.setLocalPath(path);
                                    }
                                } else {
                                    giftBean.setLocalPath(bitmapFile.getAbsolutePath());
                                }
                            }
                        }
                    });
        }
        view.findViewById(R.id.layout_get_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only claiming notifies the list screen; closing with the X dismisses without the
                // broadcast.
                if (giftBean != null) {
                    Intent intent = new Intent("action_refresh_list");
                    intent.putExtra("extra_data", giftBean);
                    LocalBroadcastManager.getInstance(PixelGameActivity.this).sendBroadcast(intent);
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void onHelp(View view) {
        // Reopens the same onboarding guide used on the first launch, hiding the game root until
        // it is dismissed.
        showGuideDialog();
    }

    public void scaleJia(View view) {
        if (zooming) {
            return;
        }
        // Splits the range left above the base size into fifths and steps zoom-in through two
        // stops, then to full cell size. For example, if AppConfig.cellSize - baseCellSize is 100,
        // then step is 20. A cell size below 20 targets 20/baseCellSize, below 40 targets
        // 40/baseCellSize, and anything else targets cellSize/baseCellSize.
        float zoomRange = AppConfig.cellSize - baseCellSize;
        float step = zoomRange / 5;

        // Each target is a scale factor relative to the base cell size and is animated over 300
        // ms, with this as the callback so that zooming blocks further taps until the animation
        // ends.
        if (currentCellSize < step) {
            gameView.scaleTo(step/baseCellSize, 300, this);
        } else if (currentCellSize < step*2) {
            gameView.scaleTo(step*2/baseCellSize, 300, this);
        } else {
            gameView.scaleTo(AppConfig.cellSize/baseCellSize, 300, this);
        }
    }

    public void scaleJian(View view) {
        if (zooming) {
            return;
        }
        // Mirror of scaleJia using the same fifths. It steps down to 2×step, then to step,
        // then returns to the source location.
        float zoomRange = AppConfig.cellSize - baseCellSize;
        float step = zoomRange / 5;
        // With step 20, a current size of 50 targets 40/baseCellSize, 30 targets 20/baseCellSize,
        // and 15 animates back to the source position.
        if (currentCellSize > step*2) {
            gameView.scaleTo(step*2/baseCellSize, 300, this);
        } else if(currentCellSize > step) {
            gameView.scaleTo(step/baseCellSize, 300, this);
        } else {
            gameView.moveToSrcLocation(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves progress after super.onDestroy, then clears the game view, its children and the
        // shared path cache. The completion drawable is released before a garbage collection is
        // requested.
        onConform(null);
        gameView.clearGame();
        gameView.removeAllViews();
        DrawPathCache.clear();
        if (doneAnimation != null) {
            doneAnimation = null;
        }
        completeView.setImageDrawable(null);
        System.gc();
    }

    @Override
    public void onAnimationStart() {
        // These two callbacks are the only writers of zooming.
        zooming = true;
    }

    @Override
    public void onAnimationEnd() {
        zooming = false;
    }

    /**
     * Adapter position of the current color; it starts at 0, matching the first color selected in
     * onPixelListReady.
     */
    private int selectedIndex;
    /**
     * True while bomb mode is active. The view reads it through hasBombs, which reports this flag,
     * not the stored count.
     */
    private boolean bombArmed = false;
    /**
     * The game view's window into tool state: it asks whether a bomb is armed or magic is
     * selected, reports each use so the stored counts drop, and asks for reward dialogs when a
     * tool runs out.
     */
    private PixelFgView.FunctionViewCallback gameCallback = new PixelFgView.FunctionViewCallback() {
        @Override
        public void onNoBomb() {
            bombArmed = false;
            bombView.setSelected(false);
            pixelAdapter.setSelectedIndex(selectedIndex);
        }

        @Override
        public boolean hasBombs() {
            return bombArmed;
        }

        @Override
        public void onBombTriggered() {
            // Opens the bomb reward dialog, which the single-instance guard keeps from stacking.
            showBombDialog();
        }

        @Override
        public int getBombCount() {
            return PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
        }

        @Override
        public int getMode() {
            if (magicView.isSelected() && magicView.getMagicCount() > 0) {
                return 1;
            }
            if (magicView.isSelected() && magicView.getMagicCount() <= 0) {
                return 0;
            }
            return -1;
        }

        @Override
        public void onBombUsed() {
            int bombCount = PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing);
            bombCount -= 1;
            PrefsUtil.put(SpKeys.Keys.userBomb, bombCount);
            bombView.setBombCount(bombCount);
        }

        @Override
        public void onMagicUsed() {
            // Subtracts one magic use the same way, with no floor, and shows the new count.
            int magicCount = PrefsUtil.getInt(SpKeys.Keys.magicKey, AppConfig.defaultMagicCount);
            magicCount -= 1;
            PrefsUtil.put(SpKeys.Keys.magicKey, magicCount);
            magicView.setMagicCount(magicCount);
        }

        @Override
        public void onNoMagicLeft() {
            showMagicDialog();
        }

        @Override
        public boolean isMagicSelected() {
            return magicView.isSelected();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bomb:
                // The bomb guide can still appear while zooming, because the zooming check comes
                // after it. With no bombs left the reward dialog opens; otherwise the tool
                // toggles, and arming clears the adapter highlight and deselects magic.
                gameView.setPixelGameState(PixelGameState.NORMAL);
                showBombGuideDialog();
                if (zooming) {
                    return;
                }
                if (PrefsUtil.getInt(SpKeys.Keys.userBomb, AppConfig.gridSpacing) <= 0 && !isPremium()) {
                    showBombDialog();

                } else {
                    if (bombView.isSelected()) {
                        bombArmed = false;
                        bombView.setSelected(false);
                        pixelAdapter.setSelectedIndex(selectedIndex);
                    } else {
                        EventCollector.logEvent(this, "edit_bombs_click");
                        bombArmed = true;
                        bombView.setSelected(true);
                        pixelAdapter.setSelectedIndex(RecyclerView.NO_POSITION);
                        gameView.setPixelGameState(PixelGameState.NORMAL);
                        magicView.setSelected(false);
                    }
                    // The tips button tracks the bomb state only while the current color is
                    // unpainted; a painted color keeps tips disabled.
                    if (paintedIndexes != null && !paintedIndexes.contains(selectedIndex + 1)) {
                        tipsView.setEnabled(!bombView.isSelected());
                    }
                }
                break;
            case R.id.iv_magic:

                EventCollector.logEvent(this, "edit_magic_click");
                gameView.setPixelGameState(PixelGameState.NORMAL);
                showMagicGuideDialog();
                // A count of exactly 0, or magic selected with no uses left, opens the reward
                // dialog. Otherwise magic toggles, which disarms bomb and moves the adapter
                // highlight between NO_POSITION and selectedIndex.
                if (magicView.getMagicCount() == 0 || gameCallback.getMode() == 0) {
                    showMagicDialog();
                }else {
                    magicView.setSelected(!magicView.isSelected());
                    if (paintedIndexes != null) {
                        if (!paintedIndexes.contains(selectedIndex + 1)) {
                            tipsView.setEnabled(!magicView.isSelected());
                        }
                    }
                    bombView.setSelected(false);
                    bombArmed = false;
                    if (magicView.isSelected()) {
                        pixelAdapter.setSelectedIndex(RecyclerView.NO_POSITION);
                    } else {
                        pixelAdapter.setSelectedIndex(selectedIndex);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false, so the tip and bomb checks above always take the non-premium path and the
     * tips badge stays visible.
     */
    private boolean isPremium() {
        return false;
    }

}
