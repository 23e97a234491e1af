/*
 * Static helpers for Activities and Contexts. They check connectivity (with a toast when offline),
 * launch an email chooser, write and read Java-serialized objects at a file path, and show two
 * dialogs built from the same dialog_back layout. The settings dialog sends its confirm button to
 * openAppSettings. The permission dialog hides cancel and forwards its one permission to
 * PermissionUtils.requestPermissions. The network and file helpers swallow exceptions and report
 * failure as false or null instead of throwing.
 */
package com.cydelor.pixelart.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.util.IOUtils;
import com.cydelor.common.utils.DimenUtils;
import com.cydelor.common.utils.ToastUtil;

import hk.pix.editer.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 描述:
 */

public class AppUtils {
    /**
     * 检查是否有网络连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception, such as the one thrown for a null context, yields false instead of
        // propagating.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // Every network is scanned, and a single CONNECTED entry is enough. For example,
                // Wi-Fi disconnected while mobile data is connected still returns true.
                NetworkInfo[] info = manager.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Returns the same result as isNetworkAvailable, and also shows the network-error toast when
     * offline.
     */
    public static boolean checkNetworkOrToast(Context context){
        if(isNetworkAvailable(context)){
            return true;
        }else{
            // isNetworkAvailable already turns a null context into false through its catch, so the
            // toast step needs its own null guard.
            if(null != context){
                ToastUtil.showToast(context, R.string.common_network_error);
            }
            return false;
        }
    }

    /**
     * Builds a SENDTO mailto intent with a fixed recipient and subject, and opens the chooser only
     * if at least one activity resolves it.
     */
    public static void sendFeedbackEmail(Activity activity) {
        String type = "message/rfc822";
        String[] emailAddress = new String [] {"support@mail.example"};
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType(type);
        intent.setData(Uri.parse("mailto://"));
        intent.putExtra(Intent.EXTRA_EMAIL,emailAddress);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback(About App No.color)");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        final PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        // With no email app installed, the user gets a toast and nothing is started.
        if(matches == null || matches.isEmpty()){
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.please_install_email_app));
            return;
        }
        Intent chooser = Intent.createChooser(intent, activity.getResources().getString(R.string.str_select_email));
        activity.startActivity(chooser);
    }

    /**
     * Uses Java object serialization, so data and everything it references must be Serializable.
     * On any failure the exception is swallowed and only the file stream is closed, so the caller
     * gets no signal.
     */
    public static void saveObject(Object data, String path){
        FileOutputStream fs = null;
        try {
            fs = new FileOutputStream(path);
            ObjectOutputStream os = new ObjectOutputStream(fs);
            os.writeObject(data);
            // The object stream is flushed before the file stream so its buffered bytes reach the
            // file before closing.
            os.flush();
            fs.flush();
            os.close();
            fs.close();
        }catch (Exception e){
            IOUtils.close(fs);
        }
    }

    /**
     * Reads back one object in the format written by saveObject. It returns null on any failure
     * (missing file, wrong format, unknown class), so callers must null-check before casting.
     */
    public static Object loadObject(String path){
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(path);
            ObjectInputStream is = new ObjectInputStream(fs);
            Object object = is.readObject();
            fs.close();
            is.close();
            return object;
        }catch (Exception e){
            IOUtils.close(fs);
        }
        return null;
    }

    /**
     * Shows a non-cancelable dialog with two buttons: confirm opens this app's system settings
     * page, and cancel only dismisses.
     */
    public static void showSettingsDialog(final Activity activity, String message){
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCancelable(false);
        // Ripple drawables need API 21, so older devices get a selector background instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        }else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        final TextView confirmTxt = dialog.findViewById(R.id.back_dialog_confirm);
        TextView cancelTxt = dialog.findViewById(R.id.back_dialog_cancel);
        //确定的按钮 大小调整
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) confirmTxt.getLayoutParams();
        layoutParams.width = DimenUtils.dpToPx(activity, 120f);
        confirmTxt.setLayoutParams(layoutParams);

        TextView tv = dialog.findViewById(R.id.alter_dialog_main_text);
        tv.setText(message);
        confirmTxt.setText(activity.getString(R.string.setting));
        cancelTxt.setText(activity.getString(R.string.str_cancel));
        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings(activity);
                dialog.dismiss();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-cancelable dialog whose only button requests the given permission with
     * requestCode. The result arrives in the activity's permission-result callback.
     */
    public static void showPermissionDialog(final Activity activity, final String permission, final int requestCode, String message){
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_back);
        dialog.setCancelable(false);
        // With cancel hidden and back-press cancelling disabled, confirming is the only way out.
        dialog.findViewById(R.id.back_dialog_cancel).setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
        }else {
            dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        final TextView confirmTxt = dialog.findViewById(R.id.back_dialog_confirm);
        //确定的按钮 大小调整
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) confirmTxt.getLayoutParams();
        layoutParams.width = DimenUtils.dpToPx(activity, 120f);
        confirmTxt.setLayoutParams(layoutParams);

        TextView tv = dialog.findViewById(R.id.alter_dialog_main_text);
        tv.setText(message);
        confirmTxt.setText(activity.getString(R.string.str_ok));
        confirmTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.requestPermissions(activity, new String[]{permission}, requestCode);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 打开此app的设置界面
     *
     * @param context
     */
    private static void openAppSettings( Activity context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        // The intent is started only when some activity resolves it, avoiding
        // ActivityNotFoundException on devices without that screen.
        if (context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_ALL) != null) {
            context.startActivity(intent);
        }

    }
}
