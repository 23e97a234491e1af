/*
 * Copies a finished image or video into the camera directory under a generated name on a
 * background thread. It then registers the copy with the media store and the media scanner and
 * reports the outcome through SaveCallback. The callback receives the new path on success, or null
 * when the target path is empty or any exception is thrown.
 */
package com.cydelor.pixelart.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cydelor.common.storage.ImageStorage;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.ToastUtil;

import hk.pix.editer.R;

import java.io.File;

public class MediaSaver {
    /**
     * 保存视频
     *
     * @param filePath 视频文件路径
     */
    public static void saveVideo(final Activity activity, final String filePath, final SaveCallback callback) {
        String path = FileHelper.getVideoPath(System.currentTimeMillis());
        saveFile(activity, filePath, path, callback);
    }

    /**
     * 保存图片
     *
     * @param filePath 图片文件路径
     */
    public static void saveImage(final Activity activity, final String filePath, final SaveCallback callback) {
        String path = FileHelper.getImagePath(System.currentTimeMillis());
        saveFile(activity, filePath, path, callback);
    }

    private static void saveFile(final Activity activity, final String sourcePath, final String targetPath,
                                 final SaveCallback callback) {
        // Captured on the calling thread before the worker starts, and passed to the media store
        // as the file's timestamp.
        final long timestamp = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This branch and the error branch call onSaved on the worker thread, while
                    // success is reported on the UI thread, so a callback that touches views must
                    // handle both cases.
                    if (TextUtils.isEmpty(targetPath)) {
                        if (callback != null) {
                            callback.onSaved(null);
                        }
                        return;
                    }

                    FileHelper.copyFile(sourcePath, targetPath);
                    ImageStorage.insertImage(targetPath, timestamp, 0, 0L, null, activity.getContentResolver());

                    // The broadcast, toast and success callback run only after both the copy and
                    // the media-store insert have finished without an exception.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(new File(targetPath)));
                            activity.sendBroadcast(intent);
                            ToastUtil.showToast(activity, R.string.string_saved_success_toast);

                            if (callback != null) {
                                callback.onSaved(targetPath);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.error("MediaControl", "保存文件出错!!!");
                    if (callback != null) {
                        callback.onSaved(null);
                    }
                    e.printStackTrace();
                }
            }
        }, "SaveFileThread").start();
    }

    /**
     * 保存回调接口
     */
    public interface SaveCallback {
        /**
         * path is the saved file's path, or null when saving failed.
         */
        void onSaved(String path);
    }
}
