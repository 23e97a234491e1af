/*
 * Dialog asking the user to rate the app in order to unlock a pixel picture. It plays a one-shot
 * Lottie animation and records a statistics event when shown. When a listener is set and the
 * network check passes, the rate button opens the app's store listing and then calls onRateUnlock.
 * In every case that button logs its own event and dismisses the dialog. The close button logs an
 * event and dismisses. fromHome chooses between the home and material-group event names
 * throughout.
 */
package com.cydelor.pixelart.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.cydelor.common.context.AppContext;
import com.cydelor.common.eventcollector.UserActionStatistics;
import com.cydelor.common.list.adapter.BaseRecyclerAdapter;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.util.AppUtils;

import hk.pix.editer.R;

import java.util.HashMap;
import java.util.Map;

public class RateUnlockDialog extends BaseDialog {
    private PixelBean pixel;
    private LottieAnimationView rateAnimation;
    private TextView rateButton;
    /**
     * This is separate from BaseDialog's private field. Setting a listener on it below replaces
     * the one BaseDialog attached, so close clicks go through this class's handler instead.
     */
    private ImageView closeButton;
    private int position;
    private RateListener listener;
    private BaseRecyclerAdapter adapter;
    private Context context;
    private boolean fromHome;

    public RateUnlockDialog(@NonNull Context context, PixelBean pixel,RateListener l,int position, BaseRecyclerAdapter adapter,boolean fromHome) {
        super(context);
        this.pixel = pixel;
        this.listener = l;
        this.position = position;
        // position and adapter are handed back unchanged to the listener on rate.
        this.adapter = adapter;
        this.fromHome = fromHome;
        initViews(context);
    }

    private void initViews(Context context){
        // context is kept for the statistics calls in the click handlers and in show.
        this.context = context;
        setContentView(R.layout.dialog_rate_unlock_layout);
        rateButton = findViewById(R.id.tv_rate_us);
        rateAnimation = findViewById(R.id.lav_rate);
        closeButton = findViewById(R.id.iv_close);
        // Images that the animation refers to are read from the lottie/ asset folder, and
        // loop(false) makes the animation play once.
        rateAnimation.setImageAssetsFolder("lottie/");
        rateAnimation.setAnimation("lottie/rate_unlock_animation.json");
        rateAnimation.loop(false);
        rateAnimation.playAnimation();
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the store is never opened, but the event is still logged and
                // the dialog is still dismissed.
                if(null != listener){
                    if(AppUtils.checkNetworkOrToast(AppContext.getAppContext())){
                        // The store is opened before the listener is told, so the listener runs
                        // even if no store app handles the link.
                        openMarket();
                        listener.onRateUnlock(pixel,position,adapter);
                    }else{
                        // When checkNetworkOrToast returns false, a network-error toast is shown
                        // and onRateUnlock is not called.
                        Toast.makeText(AppContext.getAppContext(),R.string.common_network_error,Toast.LENGTH_SHORT).show();
                    }
                }
                if(null != pixel){
                    Map<String,String> map = new HashMap<>(1);
                    map.put("material_ID",""+pixel.getId());
                    if (fromHome) {
                        UserActionStatistics.onEvent(RateUnlockDialog.this.context,"home_rate_Rate_click",map);
                    } else {
                        UserActionStatistics.onEvent(RateUnlockDialog.this.context,"materialgroup_rate_Rate_click",map);
                    }
                }
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != pixel){
                    Map<String,String> map = new HashMap<>(1);
                    map.put("material_ID",""+pixel.getId());
                    if (fromHome) {
                        UserActionStatistics.onEvent(RateUnlockDialog.this.context,"home_rate_Close_click",map);
                    } else {
                        UserActionStatistics.onEvent(RateUnlockDialog.this.context,"materialgroup_rate_Close_click",map);
                    }
                }
                dismiss();
            }
        });
    }

    private void openMarket(){
        // The store link is built from the running app's package name.
        Uri uri = Uri.parse("market://details?id=" + AppContext.getAppContext().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK allows the activity to be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The store is started only when some activity resolves the intent. Otherwise, or if
        // starting still fails, a short toast is shown instead.
        if (AppContext.getAppContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
            try {
                this.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();

                Toast.makeText(AppContext.getAppContext(), "", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AppContext.getAppContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void show() {
        // The event is logged after the dialog is on screen, and only when there is a picture.
        super.show();
        if(null != pixel){
            Map<String,String> map = new HashMap<>(1);
            map.put("material_ID",""+pixel.getId());
            if (fromHome) {
                UserActionStatistics.onEvent(context,"home_rate_material_dialog_show",map);
            } else {
                UserActionStatistics.onEvent(context,"materialgroup_rate_dialog_show",map);
            }
        }
    }

    public static interface RateListener{
        public void onRateUnlock(PixelBean pixelBean,int position,BaseRecyclerAdapter adapter);
    }

}
