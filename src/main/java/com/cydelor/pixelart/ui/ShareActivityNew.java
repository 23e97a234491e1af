/*
 * Shows a finished pixel-art drawing and turns it into a shareable picture or video. onCreate
 * decodes the drawing's source bitmap into per-color PixelInfo records in PixelInfoCache and loads
 * its draw paths into DrawPathCache. Each share button opens a picture/video chooser. The chosen
 * file is rendered or taken from savedPaths, then handed to shareToTarget. shareToTarget either
 * saves the file to the gallery or passes it to ShareManager. A missing storage permission parks
 * the request in the pending fields until onRequestPermissionsResult replays it. Rendered files
 * live in the temp_share cache directory, which onDestroy deletes.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.recorder.VideoRecorderNative;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.DimenUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.pixelart.adapter.EffectAdapter;
import com.cydelor.pixelart.adapter.OnItemClickListener;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.bean.PixelInfo;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.helper.MediaSaver;
import com.cydelor.pixelart.helper.ShareManager;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.AppUtils;
import com.cydelor.pixelart.util.BitmapSaver;
import com.cydelor.pixelart.util.DrawPathCache;
import com.cydelor.pixelart.util.FileUtil;
import com.cydelor.pixelart.util.PermissionUtils;
import com.cydelor.pixelart.util.PixelInfoCache;
import com.cydelor.pixelart.util.ScreenUtils;
import com.cydelor.pixelart.view.PathInvalidateView;
import com.cydelor.pixelart.view.PixelBackgroundView;

import hk.pix.editer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShareActivityNew extends TrackedActivity implements View.OnClickListener {
    private PixelBackgroundView backgroundView;
    private PathInvalidateView pathView;
    private ImageView visibleToggle;
    private PixelBean pixelBean;
    /**
     * Keyed by color in order of first appearance. Each value is the PixelInfo of the latest pixel
     * seen with that color.
     */
    private LinkedHashMap<Integer, PixelInfo> pixelInfos;
    private TextView tapText;
    /**
     * Rendered files kept for reuse. Key 101 is a picture with background, 102 a picture without,
     * 103 a video with background and 104 a video without.
     */
    private HashMap<Integer, String> savedPaths = new HashMap<>();
    /**
     * The files of savedPaths already sent to the gallery. A file shared elsewhere first is not.
     */
    private HashSet<String> savedToGallery = new HashSet<>();
    /**
     * Sixteen heart frames, appended to every newly recorded video in this order.
     */
    private int[] loveDrawables = new int[]{
            R.drawable.love0, R.drawable.love1, R.drawable.love2, R.drawable.love3, R.drawable.love4,
            R.drawable.love5, R.drawable.love6, R.drawable.love7, R.drawable.love8, R.drawable.love9,
            R.drawable.love10, R.drawable.love11, R.drawable.love12, R.drawable.love13, R.drawable.love14,
            R.drawable.love15};
    private int effectResourceId = R.drawable.zhengfangxing;
    /**
     * 因为权限的需要, 将需要分享的信息备份下来.
     */
    private View pendingView;
    private ShareManager.ShareType pendingShareType;
    private String pendingSharePath;
    /**
     * Counts the frames delivered by renderFrames. Each recording starts it again at 0.
     */
    private int frameCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_layout_new);

        // Without a bean or a local path nothing is decoded and both caches are left as they were.
        pixelBean = getIntent().getParcelableExtra("openGiftPixelBean");
        if (pixelBean != null && pixelBean.getLocalPath() != null) {
            loadLocalBitmap();
            loadPixelData(pixelBean.getDrawDataPath());
        }

        initViews();
    }

    public void loadPixelData(String path) {
        try {
            // A failed load or a non-map object ends in the catch. An empty map also leaves
            // DrawPathCache untouched.
            LinkedHashMap pathSections = (LinkedHashMap) AppUtils.loadObject(path);
            if (pathSections != null && pathSections.size() > 0) {
                DrawPathCache.setAll(pathSections);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadLocalBitmap() {
        try {
            final String path = pixelBean.getLocalPath();
            Bitmap srcBitmap;
            // A leading slash marks an absolute file path. Anything else is opened as an asset
            // path. If decoding fails, the null bitmap makes buildPixelInfos return at once.
            if (path.startsWith("/")) {
                srcBitmap = BitmapFactory.decodeFile(path);
            } else {
                InputStream inputStream = getAssets().open(path);
                srcBitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }

            buildPixelInfos(srcBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分析处理每个像素, 按色值生成像素信息.
     */
    private void buildPixelInfos(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            PixelInfo pixelInfo;
            int[] pixelData;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // Pixels are read in row-major order, so i is y * width + x and is stored as the add
            // index.
            pixelData = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixelData, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

            pixelInfos = new LinkedHashMap<>();
            for (int i = 0; i < pixelData.length; i++) {
                int color = pixelData[i];
                // Counts run per color. For the pixels A, B, A, A gets totalNum 1 and then 2, and
                // B gets 1. Putting A again replaces its value but keeps it ahead of B, because
                // LinkedHashMap keeps a key's first insertion position.
                pixelInfo = pixelInfos.get(color);
                int number = pixelInfo == null ? 0 : pixelInfo.getTotalNum();
                number++;
                pixelInfo = new PixelInfo();
                // Pixels equal to AppConfig.blankColor are never stored in the map. They still
                // reach PixelInfoCache, always with totalNum 1.
                if (color != AppConfig.blankColor) {
                    pixelInfos.put(color, pixelInfo);
                }
                // Called after the put, so a non-blank color already has its key in the map.
                final int index = indexOfPixel(color);
                pixelInfo.setPixelIndex(index);
                pixelInfo.setPixelIndexStr(index + "");
                pixelInfo.setPixelSrcData(color);
                pixelInfo.setAddIndex(i);
                pixelInfo.setTotalNum(number);
                pixelInfo.setBitmapWidth(bitmapWidth);
                pixelInfo.setBitmapHeight(bitmapHeight);
                PixelInfoCache.addPixelInfo(pixelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks pixelInfos in insertion order and counts each entry whose stored source color is not
     * blank. It returns the count reached at the matching key. It returns 0 when no key matches,
     * which is always the case for the blank color because that color is never put.
     */
    private int indexOfPixel(int srcPixel) {
        int index = 0;
        int count = 0;
        if (pixelInfos != null && pixelInfos.size() > 0) {
            for (Map.Entry<Integer, PixelInfo> entry : pixelInfos.entrySet()) {
                PixelInfo pixelInfo = entry.getValue();
                if (pixelInfo.getPixelSrcData() == AppConfig.blankColor) {
                    continue;
                }
                count++;
                // The Integer key is unboxed here, so the test compares color values.
                if (entry.getKey() == srcPixel) {
                    index = count;
                    break;
                }
            }
        }
        return index;
    }

    private void initViews() {
        backgroundView = findViewById(R.id.pixel_background_view);
        // The background is drawn faded behind the path view in the preview.
        backgroundView.setAlpha(0.3f);
        pathView = findViewById(R.id.path_invalidate_view);
        backgroundView.setEffectResourceId(effectResourceId);
        pathView.setEffectResourceId(effectResourceId);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        EffectAdapter adapter = new EffectAdapter();
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int resourceId) {
                // Both views get the same effect so the preview and exported output match. Files
                // rendered with the previous effect are not reused.
                effectResourceId = resourceId;
                savedPaths.clear();
                pathView.setEffectResourceId(effectResourceId);
                backgroundView.setEffectResourceId(effectResourceId);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        visibleToggle = findViewById(R.id.iv_visible);

        findViewById(R.id.iv_download).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_ins).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tapText = findViewById(R.id.tv_tap);
        tapText.setOnClickListener(this);

        visibleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleToggle.setSelected(!visibleToggle.isSelected());
                backgroundView.setVisibility(visibleToggle.isSelected() ? View.VISIBLE : View.GONE);
            }
        });
        // The background starts visible. The toggle's state also picks the with/without-background
        // cache keys and decides whether exports include the background.
        visibleToggle.setSelected(true);

        View container = findViewById(R.id.fl_container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        // The drawing container is made a square as wide as the screen.
        layoutParams.height = layoutParams.width = ScreenUtils.getScreenWidth(this);
        container.setLayoutParams(layoutParams);
    }

    /**
     * Returns true only when every needed storage permission is held. Otherwise it asks for the
     * missing ones under request code 1001 and returns false. The caller must then wait for
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermissions() {
        List<String> permissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && !PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);

        if (permissionList.size() > 0) {
            PermissionUtils.requestPermissions(this, permissions, 1001);
            return false;
        } else {
            BZLogUtil.d("bz_ShareActivity", "所要的权限全都有了");
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        Map<String, String> params = new HashMap<>(1);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_download:
                // All four share buttons open the same chooser and pass the clicked view along, so
                // shareToTarget can later pick its target from that view's id.
                showSaveDialog(view);
                params.put("share_type", "download");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", params);
                break;
            case R.id.iv_facebook:
                showSaveDialog(view);
                params.put("share_type", "facebook");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", params);
                break;
            case R.id.iv_ins:
                showSaveDialog(view);
                params.put("share_type", "ins");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", params);
                break;
            case R.id.iv_more:
                showSaveDialog(view);
                params.put("share_type", "more");
                EventCollector.logEventWithParams(this, "share_sharebutton_click", params);
                break;
            case R.id.tv_tap:
                // Copies the tap text's current content to the clipboard as plain text.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(tapText.getText().toString());
                Toast.makeText(this, getResources().getString(R.string.Done), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

    }

    /**
     * 保存选择
     */
    private void showSaveDialog(final View shareView) {
        //选择视频还是图片
        final Dialog saveDialog = new Dialog(this, R.style.loading_dialog_half);
        saveDialog.setCanceledOnTouchOutside(true);
        View saveView = View.inflate(this, R.layout.dialog_choose_video_picture, null);
        Point point = ScreenUtils.getScreenSize(this);
        // The dialog is the screen width minus 40dp, and 215dp tall.
        saveDialog.setContentView(saveView, new ViewGroup.LayoutParams(point.x - DimenUtils.dpToPx(this, 40.0f), DimenUtils.dpToPx(this, 215.0f)));

        saveView.findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventCollector.logEvent(ShareActivityNew.this, "share_videoshare_click");
                BZLogUtil.d("bz_ShareActivity", "saveImage video");
                saveDialog.dismiss();

                // A file already rendered for this background state is shared again instead of
                // being recorded anew.
                if (visibleToggle.isSelected()) {
                    if (savedPaths.containsKey(103)) {
                        shareToTarget(shareView, ShareManager.ShareType.VIDEO, savedPaths.get(103));
                        return;
                    }
                } else {
                    if (savedPaths.containsKey(104)) {
                        shareToTarget(shareView, ShareManager.ShareType.VIDEO, savedPaths.get(104));
                        return;
                    }
                }

                long time1 = System.currentTimeMillis();
                final VideoRecorderNative videoRecorder = new VideoRecorderNative();
                videoRecorder.setAllFrameIsKey(false);
                // The video is square, with every dimension set to the path view's bitmap size.
                int size = pathView.getPathBitmapSize();
                videoRecorder.setPreviewHeight(size);
                videoRecorder.setPreviewWidth(size);
                videoRecorder.setRecordWidth(size);
                videoRecorder.setRecordHeight(size);
                videoRecorder.setRecordPixelFormat(BZMedia.PixelFormat.RGBA);
                videoRecorder.setVideoRotate(0);
                videoRecorder.setVideoRate(30);
                videoRecorder.setNeedFlipVertical(true);
                videoRecorder.setNeedAudio(false);
                // The millisecond timestamp keeps each temp file name distinct.
                final String videoPath = CacheDirs.getCacheDir("temp_share").getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".mp4";
                // Recording must start before renderFrames begins delivering frames to
                // addVideoData4Bitmap.
                videoRecorder.startRecord(videoPath);
                // The background effect bitmap is built at the path size only when the background
                // is visible. Otherwise null is passed and frames carry the path alone.
                final Bitmap bgBitmap = visibleToggle.isSelected() ? backgroundView.createEffectBitmap(pathView.getPathBitmapSize(), pathView.getPathBitmapSize()) : null;

                final Dialog progressDialog = new Dialog(ShareActivityNew.this, R.style.loading_dialog_half);
                progressDialog.setCanceledOnTouchOutside(false);
                // The progress dialog can't be dismissed by the user, so it stays up until
                // onFinish dismisses it.
                progressDialog.setCancelable(false);
                View progressView = View.inflate(ShareActivityNew.this, R.layout.dialog_progress, null);
                Point pt = ScreenUtils.getScreenSize(ShareActivityNew.this);
                progressDialog.setContentView(progressView
                        , new ViewGroup.LayoutParams(pt.x - DimenUtils.dpToPx(ShareActivityNew.this, 40.0f), DimenUtils.dpToPx(ShareActivityNew.this, 50.0f)));

                final ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
                progressBar.setSecondaryProgress(progressBar.getMax());

                // Keeps only one rendered frame in six. Frames 0, 6, 12 and so on are recorded, so
                // 60 rendered frames give 10 video frames.
                frameCount = 0;
                pathView.renderFrames(bgBitmap, new PathInvalidateView.FrameListener() {
                    @Override
                    public void onFrame(Bitmap bitmap) {
                        if (frameCount % 6 == 0) {
                            videoRecorder.addVideoData4Bitmap(bitmap);
                        }
                        frameCount++;
                    }

                    @Override
                    public void onStart() {
                        // Posting to the view runs the dialog and progress bar updates on the UI
                        // thread, whatever thread the listener is called on.
                        pathView.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {
                        pathView.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress((int) (progress * progressBar.getMax()));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        Rect src = new Rect();
                        Rect des = new Rect();
                        Paint paint = new Paint();
                        Canvas canvas;

                        // After the drawing, each heart is drawn centered on its own frame of the
                        // video size and written to the video.
                        for (int i = 0; i < loveDrawables.length; i++) {
                            Bitmap loveBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(loveBitmap);
                            // Each heart frame starts filled with white.
                            canvas.drawColor(Color.WHITE);

                            //画爱心
                            Bitmap original = BitmapFactory.decodeResource(getResources(), loveDrawables[i]);
                            int bitmapSizeW, bitmapSizeH;
                            // The heart's longer side becomes half the video size and the other
                            // side keeps its ratio. With size 800 and a 300x200 heart, this gives
                            // 400 by 200*400/300 = 266.
                            if (original.getWidth() > original.getHeight()) {
                                bitmapSizeW = size / 2;
                                bitmapSizeH = original.getHeight() * bitmapSizeW / original.getWidth();
                            } else {
                                bitmapSizeH = size / 2;
                                bitmapSizeW = original.getWidth() * bitmapSizeH / original.getHeight();
                            }
                            Bitmap loveSrc = scaleBitmap(original, bitmapSizeW, bitmapSizeH);

                            src.set(0, 0, loveSrc.getWidth(), loveSrc.getHeight());

                            // Centers the scaled heart. For the 400x266 example at size 800, left
                            // = 200 and top = (800-266)/2 = 267.
                            int left = (size - loveSrc.getWidth()) / 2;
                            int top = (size - loveSrc.getHeight()) / 2;
                            des.set(left, top, left + loveSrc.getWidth(), top + loveSrc.getHeight());

                            canvas.drawBitmap(loveSrc, src, des, paint);

                            // Each heart frame is written twice, so the 16 hearts add 32 frames.
                            videoRecorder.addVideoData4Bitmap(loveBitmap);
                            videoRecorder.addVideoData4Bitmap(loveBitmap);
                            loveSrc.recycle();
                            original.recycle();
                            loveBitmap.recycle();
                        }

                        // The video is stopped before the share, so the file is complete when it
                        // is handed on.
                        videoRecorder.stopRecord();

                        // Dismissing and sharing happen on the UI thread after recording has
                        // stopped.
                        pathView.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                shareToTarget(shareView, ShareManager.ShareType.VIDEO, videoPath);
                            }
                        });
                        BZLogUtil.e("bz_ShareActivity", "bitmap2VideoTest 总耗时="
                                + (System.currentTimeMillis() - time1));
                    }
                });
            }
        });

        saveView.findViewById(R.id.ll_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventCollector.logEvent(ShareActivityNew.this, "share_photoshare_click");
                BZLogUtil.d("bz_ShareActivity", "saveImage picture");
                saveDialog.dismiss();

                // Same reuse rule as for video, using the picture keys 101 and 102.
                if (visibleToggle.isSelected()) {
                    if (savedPaths.containsKey(101)) {
                        shareToTarget(shareView, ShareManager.ShareType.PICTURE, savedPaths.get(101));
                        return;
                    }
                } else {
                    if (savedPaths.containsKey(102)) {
                        shareToTarget(shareView, ShareManager.ShareType.PICTURE, savedPaths.get(102));
                        return;
                    }
                }

                // May return null on failure. shareToTarget then logs it and does nothing.
                String bitmapPath = createWatermarkedImage();
                shareToTarget(shareView, ShareManager.ShareType.PICTURE, bitmapPath);
            }
        });

        saveDialog.show();
    }

    /**
     * Scales origin to exactly w by h using separate x and y factors, with bitmap filtering turned
     * on.
     */
    public static Bitmap scaleBitmap(Bitmap origin, float w, float h) {
        float sx = w / origin.getWidth();
        float sy = h / origin.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }

    private void shareToTarget(View shareView, ShareManager.ShareType shareType, String sharePath) {
        // A null path, such as from a failed image render, ends the share here and caches nothing.
        if (sharePath == null) {
            BZLogUtil.e("bz_ShareActivity", "share path==null");
            return;
        }

        // Kept so that a share stopped for a permission request can be replayed once the
        // permission is granted.
        pendingView = shareView;
        pendingShareType = shareType;
        pendingSharePath = sharePath;

        switch (shareView.getId()) {
            case R.id.iv_download:
                // Returns with the request still pending. The replay from
                // onRequestPermissionsResult re-enters this method.
                if (!checkStoragePermissions()) {
                    return;
                }

                // The download target shows a saved toast instead of saving again when the file
                // cached under the matching key has already gone to the gallery.
                if (visibleToggle.isSelected()) {
                    if (shareType == ShareManager.ShareType.VIDEO) {
                        if (savedToGallery.contains(savedPaths.get(103))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    } else {
                        if (savedToGallery.contains(savedPaths.get(101))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    }
                } else {
                    if (shareType == ShareManager.ShareType.VIDEO) {
                        if (savedToGallery.contains(savedPaths.get(104))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    } else {
                        if (savedToGallery.contains(savedPaths.get(102))) {
                            ToastUtil.showToast(this, getResources().getString(R.string.string_saved_success_toast));
                            return;
                        }
                    }
                }

                // Marking the path as saved lets a repeat download of the same cached file show
                // only the toast.
                saveToGallery(shareType, sharePath);
                savedToGallery.add(sharePath);
                break;
            case R.id.iv_ins:
                ShareManager.shareFile(this, shareType, sharePath, ShareManager.ShareItems.INSTAGRAM);
                break;
            case R.id.iv_facebook:
                ShareManager.shareFile(this, shareType, sharePath, ShareManager.ShareItems.FACEBOOK);
                break;
            case R.id.iv_more:
                ShareManager.shareFile(this, shareType, sharePath, ShareManager.ShareItems.SYSTEM);
                break;
            default:
                break;
        }
        // The file is cached under the key for its type and the current background state. Early
        // returns above skip this step.
        if (shareType == ShareManager.ShareType.VIDEO) {
            savedPaths.put(visibleToggle.isSelected() ? 103 : 104, sharePath);
        } else {
            savedPaths.put(visibleToggle.isSelected() ? 101 : 102, sharePath);
        }
    }

    /**
     * Saves through MediaSaver. When the save callback runs, it drops the savedPaths entry for the
     * toggle's state at that moment, so the next request for that combination renders a fresh
     * file.
     */
    private void saveToGallery(final ShareManager.ShareType type, String bitmapPath) {
        if (null == bitmapPath) {
            BZLogUtil.e("bz_ShareActivity", "null==bitmapPath");
            return;
        }

        if (type == ShareManager.ShareType.VIDEO) {
            MediaSaver.saveVideo(this, bitmapPath, new MediaSaver.SaveCallback() {
                @Override
                public void onSaved(String path) {
                    savedPaths.remove(visibleToggle.isSelected() ? 103 : 104);
                }
            });
        } else {
            MediaSaver.saveImage(this, bitmapPath, new MediaSaver.SaveCallback() {
                @Override
                public void onSaved(String path) {
                    savedPaths.remove(visibleToggle.isSelected() ? 101 : 102);
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (permsRequestCode) {
            case 1001: {
                // Only the first grant result is checked, and WRITE_EXTERNAL_STORAGE is then
                // checked again before the pending share is replayed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        BZLogUtil.d("bz_ShareActivity", "拥有 WRITE_EXTERNAL_STORAGE 权限");
                        if (this.pendingView != null && this.pendingSharePath != null) {
                            shareToTarget(this.pendingView, this.pendingShareType, this.pendingSharePath);
                        }
                    } else {
                        BZLogUtil.e("bz_ShareActivity", "WRITE_EXTERNAL_STORAGE 获取失败");
                    }
                } else {
                    // On refusal, PermissionUtils.isPermissionDenied chooses between the settings
                    // dialog and a new permission prompt under the same request code.
                    if (PermissionUtils.isPermissionDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtils.showSettingsDialog(this, getResources().getString(R.string.setting_to_storage));
                    } else {
                        AppUtils.showPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                1001,
                                getResources().getString(R.string.setting_to_storage));
                    }

                }
                break;
            }
            default: {
                // Other request codes are handled by the superclass.
                super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Renders the current drawing, with the background's final bitmap only when the toggle is
     * selected. It stamps a watermark, saves the result as a JPEG in temp_share and returns its
     * path. It returns null if any step throws.
     */
    private String createWatermarkedImage() {
        /**
         * 注意: 保存图片, 加水印
         */
        String tempBitmapPath = null;
        try {
            Bitmap srcBitmap = visibleToggle.isSelected() ? pathView.createPathBitmap(backgroundView.getFinalBitmap())
                    : pathView.createPathBitmap(null);

            Bitmap bitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect src = new Rect();
            Rect dst = new Rect();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            dst.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            src.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            // The rendered drawing is copied into a new ARGB_8888 bitmap of the same size, which
            // then takes the watermark.
            canvas.drawBitmap(srcBitmap, src, dst, paint);

            Bitmap waterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
            int bottomSpace = DimenUtils.dpToPx(this, 15.0f);
            int rightSpace = DimenUtils.dpToPx(this, 15.0f);
            // The watermark sits at the bottom-right corner, 15dp in from the right and bottom
            // edges.
            canvas.drawBitmap(waterBitmap,
                    bitmap.getWidth() - waterBitmap.getWidth() - rightSpace,
                    bitmap.getHeight() - waterBitmap.getHeight() - bottomSpace, paint);
            tempBitmapPath = BitmapSaver.saveBitmap(bitmap, CacheDirs.getCacheDir("temp_share").getAbsolutePath() + "/temp_" + System.currentTimeMillis() + ".jpg");
            srcBitmap.recycle();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempBitmapPath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deleting the temp directory removes every file kept in savedPaths.
        FileUtil.deleteFile(CacheDirs.getCacheDir("temp_share"));

        // The caches are cleared only under the same condition under which onCreate filled them.
        if (pixelBean != null && pixelBean.getLocalPath() != null) {
            PixelInfoCache.clearPixelInfos();
            DrawPathCache.clear();
        }
    }
}
