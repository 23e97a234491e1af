/*
 * Checks that Robolectric starts the manifest's PixelApplication and that its startup set up the
 * shared base: AppContext holds that application, AppConfig.screenWidth matches ScreenUtils, the
 * "cache_img" cache directory exists, and PrefsUtil stores and reads back a value.
 */
package com.cydelor.pixelart.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cydelor.common.context.AppContext;
import com.cydelor.pixelart.storage.CacheDirs;
import com.cydelor.pixelart.util.AppConfig;
import com.cydelor.pixelart.util.PrefsUtil;
import com.cydelor.pixelart.util.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PixelApplicationTest {

    @Test
    public void startsFromTheManifestAndSetsUpTheBaseLayer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PixelApplication);
        assertSame(app, AppContext.getAppContext());
        assertEquals(ScreenUtils.getScreenWidth(app), AppConfig.screenWidth);
        assertTrue(CacheDirs.getCacheDir("cache_img").isDirectory());
        // The default false means reading true proves the write.
        PrefsUtil.put("started", true);
        assertTrue(PrefsUtil.getBoolean("started", false));
    }
}
