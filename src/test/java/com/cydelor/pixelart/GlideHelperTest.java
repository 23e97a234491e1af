/*
 * Loads a picture served by StandInServer through GlideHelper into an ImageView and checks a
 * decoded pixel. StandInServer.start starts the server once and points the app's base URL at it,
 * and awaitMain runs the main looper until the view has a drawable or ten seconds pass. NATIVE
 * graphics makes the bitmap's pixels real.
 */
package com.cydelor.pixelart;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydelor.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import gameserver.GameServer;

/**
 * Glide as the picture lists use it: GlideHelper hands out GlideRequests (through
 * GeneratedAppGlideModuleImpl) and loads a picture that the game server stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideHelperTest {

    @Test
    public void aServedPictureShowsInAnImageView() throws Exception {
        GameServer server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        final ImageView view = new ImageView(context);
        // The layout params give Glide a 32 x 32 target size to decode for.
        view.setLayoutParams(new ViewGroup.LayoutParams(32, 32));
        GlideHelper.with(context).requestBitmap().withDiskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .withLoadString(server.baseUrl() + "pictures/106.png").into(view);
        StandInServer.awaitMain(() -> view.getDrawable() != null);
        // The centre pixel is read so scaling to the target size does not matter.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // 106.png is a red square.
        assertEquals(0xFFF44336, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
