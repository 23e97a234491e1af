/*
 * Sends an existing, non-empty image or video file to one chosen target through an ACTION_SEND
 * intent, and shares an app link as plain text. shareFile validates the file, converts it to a Uri
 * through FileProviderUtils, and dispatches on ShareItems. Two of the targets are limited to a
 * fixed app package and show a not-installed toast when that package is missing, while SYSTEM
 * opens the chooser.
 */
package com.cydelor.pixelart.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.ToastUtil;
import com.cydelor.pixelart.util.FileProviderUtils;

import hk.pix.editer.R;

import java.io.File;

public class ShareManager {
    public enum ShareType {
        VIDEO, PICTURE;
    }

    /**
     * names starts out equal to the constant's own name, but it has a public setter, so it can
     * change at runtime and the change is seen by every user of the constant.
     */
    public enum ShareItems {
        FACEBOOK("FACEBOOK"), INSTAGRAM("INSTAGRAM"), SYSTEM("SYSTEM");
        private String names;

        ShareItems(String names) {
            this.names = names;
        }

        public String getNames() {
            return names;
        }

        public void setNames(String names) {
            this.names = names;
        }

    }

    /**
     * 分享入口
     *
     * @param activity  调用Activity
     * @param type      分享类型
     * @param path      分享文件路径
     * @param shareItem 分享到哪
     */
    public static void shareFile(Activity activity, ShareType type, String path, ShareItems shareItem) {
        // A null target is ignored silently with no toast, unlike a missing or empty file.
        if (shareItem == null) {
            return;
        }

        if (path != null) {
            File file = new File(path);
            // A zero-length file is treated like a missing one and shows the load-failed toast.
            if (file.exists() && file.length() > 0) {//存在
                Uri uri = FileProviderUtils.getUriForFile(activity, file);
                switch (shareItem) {
                    case FACEBOOK:
                        shareToFacebook(activity, type, uri);
                        break;
                    case INSTAGRAM:
                        shareToInstagram(activity, type, uri);
                        break;
                    case SYSTEM:
                        shareToSystem(activity, type, uri);
                        break;
                }
            } else {
                ToastUtil.showToast(activity, R.string.edt_tst_load_failed);
            }
        } else {
            ToastUtil.showToast(activity, R.string.edt_tst_load_failed);
        }
    }

    /**
     * Facebook分享
     *
     * @param activity 调用Activity对象
     * @param uri  要分享的文件Uri
     */
    private static void shareToFacebook(Activity activity, ShareType type, Uri uri) {

        // The installed check runs first and resolveActivity second, and either failing gives the
        // same not-installed toast, so a package that is present but cannot take ACTION_SEND looks
        // uninstalled to the user.
        if (PackageUtils.isInstalled(activity, "com.facebook.katana")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // A type other than VIDEO or PICTURE, including null, leaves the MIME type unset.
            if(type==ShareType.VIDEO) {
                shareIntent.setType("video/*");
            }else if(type==ShareType.PICTURE){
                shareIntent.setType("image/*");
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, ""+ activity.getResources().getString(R.string.str_share_funny_draw));
            // Restricting the package skips the chooser and sends the intent straight to that app.
            shareIntent.setPackage("com.facebook.katana");
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(shareIntent);
            } else {
                ToastUtil.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
            }
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.facebook_notinstall_alert));
        }

    }

    /**
     * Instagram分享
     *
     * @param activity 调用Activity对象
     * @param uri  要分享的文件Uri
     */
    private static void shareToInstagram(Activity activity, ShareType type, Uri uri) {
        if (PackageUtils.isInstalled(activity, "com.instagram.android")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if(type==ShareType.VIDEO) {
                shareIntent.setType("video/*");
            }else if(type==ShareType.PICTURE){
                shareIntent.setType("image/*");
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The extra text is the same localized share caption that the other app-specific
            // target uses.
            shareIntent.putExtra(Intent.EXTRA_TEXT, ""+ activity.getResources().getString(R.string.str_share_funny_draw));
            shareIntent.setPackage("com.instagram.android");
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(shareIntent);
            } else {
                ToastUtil.showToast(activity, activity.getString(R.string.instagram_notinstall_alert));
            }
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.instagram_notinstall_alert));
        }
    }

    /**
     * 系统分享
     *
     * @param activity 调用Activity对象
     * @param uri  要分享的文件Uri
     */
    private static void shareToSystem(Activity activity, ShareType type, Uri uri) {
        // Goes straight to the chooser, which lists the apps that accept the MIME type, and adds
        // no caption text.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        if(type==ShareType.VIDEO) {
            shareIntent.setType("video/*");
        }else if(type==ShareType.PICTURE){
            shareIntent.setType("image/*");
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)));
    }


    /**
     * 分享应用
     *
     * @param activity 调用Activity对象
     */
    public static void shareApp(Activity activity) {
        // The text is the localized share title followed by a store link on a new line, and the
        // subject extra is empty.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.str_unlock_share_title)
                + "\nhttps://play.google.com/store/apps/details?id=number.color.sandbox&referrer=utm_source%3Dsharelock");
        // Request code 2 is the code this activity's onActivityResult receives when the chooser
        // returns.
        activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share_send_to)),
                2);
    }

}
