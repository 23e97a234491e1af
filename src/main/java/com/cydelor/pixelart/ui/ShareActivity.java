/*
 * Shows the user's finished pixel-art drawing in a square preview and lets them save it to the
 * gallery or send it out as a still picture or an encoded video, with an optional pixel background
 * switched on by a toggle. Every share button opens one options dialog. Video replays the drawing
 * through renderFrames into a native recorder and then appends heart frames; picture draws the
 * drawing with a watermark into a JPEG. Both routes end in shareFile, which picks the destination
 * from the pressed button's id and caches the file path by media type and background state, so a
 * repeat request reuses that file. Temporary files live under the "temp_share" cache dir, which
 * onDestroy deletes.
 */
package com.cydelor.pixelart.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.recorder.VideoRecorderNative;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.DimenUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.helper.MediaSaver;
import com.cydelor.pixelart.helper.ShareManager;
import com.cydelor.pixelart.helper.ShareManager.ShareItems;
import com.cydelor.pixelart.helper.ShareManager.ShareType;
import com.cydelor.pixelart.util.AppUtils;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.FileUtil;
import com.cydelor.pixelart.util.PermissionUtils;
import com.cydelor.pixelart.util.ScreenUtils;
import com.cydelor.pixelart.view.PathInvalidateView;
import com.cydelor.pixelart.view.PixelBackgroundView;
import com.cydelor.pixelart.view.SwitchButton;

import hk.pix.editer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The activity itself is the click listener for the four share buttons, the back button and the
 * copyable text.
 */
public class ShareActivity extends TrackedActivity implements View.OnClickListener {

    private static final String TAG = "bz_ShareActivity";
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult to replay the pending share; the same code covers both READ and
     * WRITE.
     */
    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1001;

    /**
     * Keys into savedPaths, one per pair of media type and switch state, so turning the background
     * on or off produces a new file instead of reusing one rendered the other way.
     */
    private static final int KEY_BITMAP_BACKGROUND = 101;
    private static final int KEY_BITMAP_NORMAL = 102;
    private static final int KEY_VIDEO_BACKGROUND = 103;
    private static final int KEY_VIDEO_NORMAL = 104;

    /**
     * Filled only at the end of shareFile, after a dispatch, and read first by both option
     * handlers; a null path is never stored because shareFile returns early on null.
     */
    private HashMap<Integer, String> savedPaths = new HashMap<>();
    /**
     * The files of savedPaths already sent to the gallery. A file shared elsewhere first is not.
     */
    private HashSet<String> savedToGallery = new HashSet<>();

    /**
     * shareView, shareType and sharePath hold the last request given to shareFile, so that after a
     * permission grant onRequestPermissionsResult can call shareFile again with the same
     * arguments.
     */
    private View shareView;
    private ShareType shareType;
    private String sharePath;
    /**
     * Drawable id from the "effectResId" intent extra, given to both the background view and the
     * path view.
     */
    private int effectResId;

    private PixelBackgroundView pixelBackgroundView;
    private PathInvalidateView pathInvalidateView;
    private SwitchButton switchButton;
    private TextView tvTap;

    /**
     * Fifteen drawables appended in order as the closing frames of every video; each is written
     * twice, giving 30 extra frames.
     */
    private int[] loveResIds = new int[]{
            R.drawable.love0, R.drawable.love1, R.drawable.love2, R.drawable.love3, R.drawable.love4,
            R.drawable.love5, R.drawable.love6, R.drawable.love7, R.drawable.love8, R.drawable.love9,
            R.drawable.love10, R.drawable.love11, R.drawable.love12, R.drawable.love13, R.drawable.love14
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        effectResId = getIntent().getIntExtra("effectResId", R.drawable.zhengfangxing);
        initViews();
    }

    private void initViews() {
        pixelBackgroundView = findViewById(R.id.pixel_background_view);
        pathInvalidateView = findViewById(R.id.path_invalidate_view);
        pixelBackgroundView.setEffectResourceId(effectResId);
        pathInvalidateView.setEffectResourceId(effectResId);

        switchButton = findViewById(R.id.switch_button);

        findViewById(R.id.iv_download).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_ins).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTap = findViewById(R.id.tv_tap);
        tvTap.setOnClickListener(this);

        // The switch only toggles the background view's visibility here; its state is read again
        // at share time to pick the cache key and whether the background is drawn into the output.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                pixelBackgroundView.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        // Makes the preview container square with its edge equal to the screen width, e.g. a 1080
        // px wide screen gives a 1080 x 1080 container.
        View flContainer = findViewById(R.id.fl_container);
        ViewGroup.LayoutParams layoutParams = flContainer.getLayoutParams();
        layoutParams.height = layoutParams.width = ScreenUtils.getScreenWidth(this);
        flContainer.setLayoutParams(layoutParams);
    }

    /**
     * Returns true only when no storage permission is missing; otherwise it starts the system
     * request and returns false, so the caller stops and the work resumes in
     * onRequestPermissionsResult. READ_EXTERNAL_STORAGE is checked only from API 16, where that
     * permission was added.
     */
    private boolean checkStoragePermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!PermissionUtils.hasPermission(ShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (!PermissionUtils.hasPermission(ShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The array is built before the emptiness check; when nothing is missing it is empty and
        // never used.
        String[] requestPermissions = new String[permissions.size()];
        permissions.toArray(requestPermissions);
        if (permissions.size() > 0) {
            PermissionUtils.requestPermissions(ShareActivity.this, requestPermissions, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        BZLogUtil.d(TAG, "所要的权限全都有了");
        return true;
    }

    @Override
    public void onClick(final View view) {
        // Holds the single share_type parameter logged with the share button event.
        Map<String, String> map = new HashMap<>(1);
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            // All four share buttons open the same dialog and pass themselves along; the button's
            // id later picks the destination in shareFile.
            case R.id.iv_download: {
                showShareOptions(view);
                map.put("share_type", "download");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", map);
                break;
            }
            case R.id.iv_facebook: {
                showShareOptions(view);
                map.put("share_type", "facebook");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", map);
                break;
            }
            case R.id.iv_ins: {
                showShareOptions(view);
                map.put("share_type", "ins");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", map);
                break;
            }
            case R.id.iv_more: {
                showShareOptions(view);
                map.put("share_type", "more");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", map);
                break;
            }
            case R.id.tv_tap:
                // Copies the text shown in tvTap to the clipboard and confirms with a short toast.
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tvTap.getText().toString());
                Toast.makeText(this, getResources().getString(R.string.Done), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 显示分享Dialog
     */
    private void showShareOptions(final View shareButton) {
        // Options dialog closes on an outside touch and is the screen width minus 40 dp by 215 dp,
        // e.g. 1080 px at density 3 gives 1080 - 120 = 960 px wide.
        final Dialog optionsDialog = new Dialog(this, R.style.loading_dialog_half);
        optionsDialog.setCanceledOnTouchOutside(true);
        View contentView = View.inflate(this, R.layout.dialog_choose_video_picture, null);
        Point point = ScreenUtils.getScreenSize(this);
        optionsDialog.setContentView(contentView, new ViewGroup.LayoutParams(point.x - DimenUtils.dpToPx(this, 40), DimenUtils.dpToPx(this, 215)));

        contentView.findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventCollector.logEvent(ShareActivity.this, "share_videoshare_click");
                BZLogUtil.d(TAG, "saveImage video");
                optionsDialog.dismiss();

                // If a video for the current switch state was already made, that file is shared
                // and encoding is skipped.
                String path = null;
                if (switchButton.isChecked()) {
                    if (savedPaths.containsKey(KEY_VIDEO_BACKGROUND)) {
                        path = savedPaths.get(KEY_VIDEO_BACKGROUND);
                        shareFile(shareButton, ShareType.VIDEO, path);
                        return;
                    }
                } else {
                    if (savedPaths.containsKey(KEY_VIDEO_NORMAL)) {
                        path = savedPaths.get(KEY_VIDEO_NORMAL);
                        shareFile(shareButton, ShareType.VIDEO, path);
                        return;
                    }
                }

                // startTime serves only the total-duration log in onFinish.
                final long startTime = System.currentTimeMillis();
                VideoRecorderNative videoRecorderNative = new VideoRecorderNative();
                videoRecorderNative.setAllFrameIsKey(false);
                // The video is square: the path bitmap size is used for both dimensions of preview
                // and recording.
                final int width = pathInvalidateView.getPathBitmapSize();
                videoRecorderNative.setPreviewHeight(width);
                videoRecorderNative.setPreviewWidth(width);
                videoRecorderNative.setRecordWidth(width);
                videoRecorderNative.setRecordHeight(width);
                videoRecorderNative.setRecordPixelFormat(BZMedia.PixelFormat.RGBA);
                videoRecorderNative.setVideoRotate(0);
                videoRecorderNative.setVideoRate(30);
                videoRecorderNative.setNeedFlipVertical(true);
                videoRecorderNative.setNeedAudio(false);
                // The current time in the name keeps each file distinct; all land in temp_share,
                // removed in onDestroy.
                final String videoPath = CacheDirs.getCacheDir("temp_share").getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".mp4";
                // Recording starts before renderFrames, so the recorder is already running when
                // the first onFrame hands it a bitmap.
                videoRecorderNative.startRecord(videoPath);

                Bitmap backgroundBitmap = null;
                // A background bitmap is built at the path bitmap size only when the switch is on;
                // otherwise null is passed to renderFrames.
                if (switchButton.isChecked()) {
                    backgroundBitmap = pixelBackgroundView.createEffectBitmap(pathInvalidateView.getPathBitmapSize(), pathInvalidateView.getPathBitmapSize());
                }

                // While encoding runs, this progress dialog cannot be dismissed by back or an
                // outside touch. It closes only in onFinish.
                final Dialog dialog = new Dialog(ShareActivity.this, R.style.loading_dialog_half);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                View contentView = View.inflate(ShareActivity.this, R.layout.dialog_progress, null);
                Point point = ScreenUtils.getScreenSize(ShareActivity.this);
                dialog.setContentView(contentView, new ViewGroup.LayoutParams(point.x - DimenUtils.dpToPx(ShareActivity.this, 40), DimenUtils.dpToPx(ShareActivity.this, 50)));
                final ProgressBar progressBar = contentView.findViewById(R.id.progressBar);
                // The secondary track is filled to max at once, while the primary progress
                // advances in onProgress.
                progressBar.setSecondaryProgress(progressBar.getMax());

                // Frames flow onFrame to the recorder; onFinish then appends the heart frames,
                // stops the recorder and posts dialog dismissal and sharing to the main thread.
                pathInvalidateView.renderFrames(backgroundBitmap, new PathInvalidateView.FrameListener() {
                    @Override
                    public void onFrame(Bitmap bitmap) {
                        videoRecorderNative.addVideoData4Bitmap(bitmap);
                    }

                    @Override
                    public void onStart() {
                        // Dialog and progress updates are posted through the view, so they run on
                        // the main thread whichever thread renderFrames calls back on.
                        pathInvalidateView.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final float fraction) {
                        pathInvalidateView.post(new Runnable() {
                            @Override
                            public void run() {
                                // fraction runs from 0 to 1. For example, 0.5 with a
                                // max of 100 sets progress to 50.
                                progressBar.setProgress((int) (fraction * progressBar.getMax()));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        // src, dst and paint are reused by every heart frame in the loop.
                        Rect src = new Rect();
                        Rect dst = new Rect();
                        Paint paint = new Paint();

                        // append the heart animation frames, each written twice
                        for (int i = 0; i < loveResIds.length; i++) {
                            Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            // The frame is filled with white before the heart is drawn on top.
                            canvas.drawColor(Color.WHITE);

                            Bitmap loveBitmap = BitmapFactory.decodeResource(getResources(), loveResIds[i]);
                            int w, h;
                            // Fits the heart so its longer side is half the frame. Example: width
                            // 800 and a 300 x 200 heart give w = 400 and h = 400 * 200 / 300 = 266
                            // by integer division.
                            if (loveBitmap.getWidth() > loveBitmap.getHeight()) {
                                w = width / 2;
                                h = w * loveBitmap.getHeight() / loveBitmap.getWidth();
                            } else {
                                h = width / 2;
                                w = h * loveBitmap.getWidth() / loveBitmap.getHeight();
                            }
                            Bitmap scaledBitmap = scaleBitmap(loveBitmap, w, h);
                            // src uses the scaled bitmap's actual size, so dst matches exactly
                            // what scaleBitmap returned.
                            src.set(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

                            // Centres the heart: with width 800 and 400 x 266, left = (800 - 400)
                            // / 2 = 200 and top = (800 - 266) / 2 = 267.
                            int left = (width - scaledBitmap.getWidth()) / 2;
                            int top = (width - scaledBitmap.getHeight()) / 2;
                            dst.set(left, top, left + scaledBitmap.getWidth(), top + scaledBitmap.getHeight());
                            canvas.drawBitmap(scaledBitmap, src, dst, paint);
                            // Each heart frame is written twice, so it holds for two frame slots.
                            videoRecorderNative.addVideoData4Bitmap(bitmap);
                            videoRecorderNative.addVideoData4Bitmap(bitmap);

                            // All three bitmaps are new on each pass and recycled only after both
                            // addVideoData4Bitmap calls.
                            scaledBitmap.recycle();
                            loveBitmap.recycle();
                            bitmap.recycle();
                        }

                        // stopRecord runs before the share is posted, so shareFile gets the path
                        // only after recording has stopped.
                        videoRecorderNative.stopRecord();
                        pathInvalidateView.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // shareFile then caches videoPath under the key for the switch
                                // state at that moment.
                                shareFile(shareButton, ShareType.VIDEO, videoPath);
                            }
                        });

                        BZLogUtil.e(TAG, "bitmap2VideoTest 总耗时=" + (System.currentTimeMillis() - startTime));
                    }
                });
            }
        });
        contentView.findViewById(R.id.ll_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventCollector.logEvent(ShareActivity.this, "share_photoshare_click");
                BZLogUtil.d(TAG, "saveImage picture");
                optionsDialog.dismiss();

                // Same cache lookup as the video branch, using the picture keys.
                String path = null;
                if (switchButton.isChecked()) {
                    if (savedPaths.containsKey(KEY_BITMAP_BACKGROUND)) {
                        path = savedPaths.get(KEY_BITMAP_BACKGROUND);
                        shareFile(shareButton, ShareType.PICTURE, path);
                        return;
                    }
                } else {
                    if (savedPaths.containsKey(KEY_BITMAP_NORMAL)) {
                        path = savedPaths.get(KEY_BITMAP_NORMAL);
                        shareFile(shareButton, ShareType.PICTURE, path);
                        return;
                    }
                }

                // createWatermarkedImage returns null when any step throws; shareFile then logs
                // and does nothing.
                path = createWatermarkedImage();
                shareFile(shareButton, ShareType.PICTURE, path);
            }
        });
        optionsDialog.show();
    }

    /**
     * Scales by separate factors per axis, e.g. 300 x 200 to 400 x 266 uses 1.333 and 1.33; the
     * true filter argument smooths the result.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float newWidth, float newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Stores the request in fields before anything else, so a permission detour can replay it,
     * then dispatches on the button id.
     */
    private void shareFile(View shareButton, ShareType type, String path) {
        if (path == null) {
            BZLogUtil.e(TAG, "share path==null");
            return;
        }
        this.shareView = shareButton;
        this.shareType = type;
        this.sharePath = path;
        switch (shareButton.getId()) {
            case R.id.iv_download: {
                // With a permission missing it returns before saving and before the savedPaths
                // update below.
                if (!checkStoragePermissions()) {
                    return;
                }
                // Looks up the cached file for the current type and switch state; if that file is
                // already in savedToGallery only the success toast is shown. With no cached file
                // the lookup gives null, which is never in the set.
                if (switchButton.isChecked()) {
                    if (type == ShareType.VIDEO) {
                        if (savedToGallery.contains(savedPaths.get(KEY_VIDEO_BACKGROUND))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    } else {
                        if (savedToGallery.contains(savedPaths.get(KEY_BITMAP_BACKGROUND))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    }
                } else {
                    if (type == ShareType.VIDEO) {
                        if (savedToGallery.contains(savedPaths.get(KEY_VIDEO_NORMAL))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    } else {
                        if (savedToGallery.contains(savedPaths.get(KEY_BITMAP_NORMAL))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    }
                }
                // The path is marked as saved right after saveToGallery is called, without waiting
                // for its callback.
                saveToGallery(type, path);
                savedToGallery.add(path);
                break;
            }
            case R.id.iv_facebook: {
                // The three share destinations hand the file to ShareManager and leave
                // savedToGallery untouched, so a file shared this way can still be saved later.
                ShareManager.shareFile(this, type, path, ShareItems.FACEBOOK);
                break;
            }
            case R.id.iv_ins: {
                ShareManager.shareFile(this, type, path, ShareItems.INSTAGRAM);
                break;
            }
            case R.id.iv_more: {
                ShareManager.shareFile(this, type, path, ShareItems.SYSTEM);
                break;
            }
        }

        // Every dispatch that reaches here caches the path under the key for its type and the
        // current switch state.
        if (type == ShareType.VIDEO) {
            int key = switchButton.isChecked() ? KEY_VIDEO_BACKGROUND : KEY_VIDEO_NORMAL;
            savedPaths.put(key, path);
        } else {
            int key = switchButton.isChecked() ? KEY_BITMAP_BACKGROUND : KEY_BITMAP_NORMAL;
            savedPaths.put(key, path);
        }
    }

    /**
     * Picks video or image saving by type; both callbacks are empty, so the returned uri path is
     * ignored.
     */
    private void saveToGallery(ShareType type, String path) {
        if (null == path) {
            BZLogUtil.e(TAG, "null==bitmapPath");
            return;
        }

        if (type == ShareType.VIDEO) {
            MediaSaver.saveVideo(this, path, new MediaSaver.SaveCallback() {
                @Override
                public void onSaved(String uriPath) {

                }
            });
        } else {
            MediaSaver.saveImage(this, path, new MediaSaver.SaveCallback() {
                @Override
                public void onSaved(String uriPath) {
                }
            });
        }
    }

    /**
     * Handles only this activity's storage request code and passes others to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // The request may hold READ and WRITE, so grantResults[0] can be READ's result; WRITE
            // is therefore checked again directly before the stored share is replayed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    BZLogUtil.d(TAG, "拥有 WRITE_EXTERNAL_STORAGE 权限");
                    if (shareView != null && sharePath != null) {
                        shareFile(shareView, shareType, sharePath);
                    }
                } else {
                    BZLogUtil.e(TAG, "WRITE_EXTERNAL_STORAGE 获取失败");
                }
            } else {
                // On refusal, isPermissionDenied chooses between a dialog pointing to settings and
                // one that asks again with the same request code.
                if (PermissionUtils.isPermissionDenied(ShareActivity.this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtils.showSettingsDialog(ShareActivity.this, getResources().getString(R.string.setting_to_storage));
                } else {
                    AppUtils.showPermissionDialog(ShareActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.setting_to_storage));
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Draws the drawing, with the pixel background when the switch is on, onto a fresh ARGB_8888
     * bitmap, adds the watermark and saves a JPEG in temp_share. Returns the saved path, or null
     * if any step throws.
     */
    private String createWatermarkedImage() {
        String path = null;
        try {
            Bitmap originBitmap = null;
            if (switchButton.isChecked()) {
                originBitmap = pathInvalidateView.createPathBitmap(pixelBackgroundView.getFinalBitmap());
            } else {
                originBitmap = pathInvalidateView.createPathBitmap(null);
            }
            // Copies the drawing 1:1 onto a new bitmap of the same size, as src and dst cover the
            // whole image.
            Bitmap base = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(base);
            Rect src = new Rect();
            Rect dst = new Rect();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            dst.set(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
            src.set(0, 0, originBitmap.getWidth(), originBitmap.getHeight());
            canvas.drawBitmap(originBitmap, src, dst, paint);

            Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            int paddingY = DimenUtils.dpToPx(this, 15);
            int paddingX = DimenUtils.dpToPx(this, 15);
            // Puts the watermark bottom-right with 15 dp margins: base 1080, a 200 x 60 watermark
            // and 45 px padding give left 835 and top 975.
            canvas.drawBitmap(watermarkBitmap, base.getWidth() - watermarkBitmap.getWidth() - paddingX, base.getHeight() - watermarkBitmap.getHeight() - paddingY, paint);
            path = BitmapSaver.saveBitmap(base, CacheDirs.getCacheDir("temp_share").getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".jpg");

            // Both bitmaps are recycled only after saveBitmap has written the file.
            originBitmap.recycle();
            base.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the whole temp_share dir, removing the videos and JPEGs that savedPaths points
        // to; those maps end with the activity.
        FileUtil.deleteFile(CacheDirs.getCacheDir("temp_share"));
    }
}
