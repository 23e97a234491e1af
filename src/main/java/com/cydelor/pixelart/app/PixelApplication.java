/*
 * Sets up app-wide state once per process: the shared application context, app singletons and
 * cache directories, activity tracking, preferences, screen width and cell size in the global
 * config, the media library and push notification defaults.
 */
package com.cydelor.pixelart.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.context.AppContext;
import com.cydelor.common.push.pushCore.PushConfig;
import com.cydelor.pixelart.base.AppInstance;
import com.cydelor.pixelart.helper.ActivityTracker;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.ConfigLoader;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.ScreenUtils;

import hk.pix.editer.R;

public class PixelApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setAppContext(this);
        AppInstance.getInstance().init(this);
        CacheDirs.init(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());

        PrefsUtil.init(getApplicationContext());

        AppConfig.screenWidth = ScreenUtils.getScreenWidth(this);
        // The current cellSize is passed to the loader and replaced by its result.
        AppConfig.cellSize = ConfigLoader.load(this, AppConfig.cellSize);
        BZMedia.init(getApplicationContext(),false);

        // Push notifications show the app's icon, and a tap without another target opens the home
        // screen.
        PushConfig.context = getApplicationContext();
        PushConfig.smallIconRes = R.mipmap.ic_launcher;
        PushConfig.largeIconRes = R.mipmap.ic_launcher;
        PushConfig.defaultActivity = "com.cydelor.pixelart.ui.home.MainActivity";
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so extra dex files are installed before any
        // set-up code in onCreate needs their classes.
        MultiDex.install(this);
    }
}
