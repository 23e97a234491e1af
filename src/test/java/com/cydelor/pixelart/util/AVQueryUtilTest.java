package com.cydelor.pixelart.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The remote config fetched at start (from the LeanCloud stand-in's data file) and the next start
 * of the app that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AVQueryUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Captured when the test instance is created, before any config is served, so it is the value
     * that every case without a config must keep.
     */
    private final float defaultCellSize = AppConfig.cellSize;

    @After
    public void restore() {
        System.clearProperty("avoscloud.data");
        AppConfig.cellSize = defaultCellSize;
    }

    @Test
    public void theConfigCellSizeIsUsedFromTheNextStart() throws IOException {
        serve("{\"Config\": [{\"cellSize\": 60}]}");
        assertEquals(60f, checkThenRestart(), 0);
    }

    @Test
    public void noConfigObjectOrAnErrorKeepsTheDefault() throws IOException {
        // No data file has been served yet, so this call runs with no config source at all.
        assertEquals(defaultCellSize, checkThenRestart(), 0);
        serve("{\"Config\": []}");
        assertEquals(defaultCellSize, checkThenRestart(), 0);
    }

    private void serve(String json) throws IOException {
        File data = folder.newFile();
        try (FileWriter out = new FileWriter(data)) {
            out.write(json);
        }
        System.setProperty("avoscloud.data", data.getPath());
    }

    /** Checks the remote config from an activity, then starts the app again: its cell size. */
    private float checkThenRestart() {
        // Runs AsyncTask work on the calling thread, so the fetch is done by the time the main
        // looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AVQueryUtil.checkRemoteConfig(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        return AppConfig.cellSize;
    }
}
