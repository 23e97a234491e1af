package com.cydelor.pixelart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.ui.home.HomePresenter;
import com.cydelor.pixelart.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import hk.pix.editer.R;

/**
 * The README's start: the game server stand-in on a local port, then PixelApplication and the
 * launcher activity from the manifest under Robolectric, waiting until the home list has loaded;
 * prints the texts on screen and writes target/start-main.png. Run by name, not a test:
 * mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("Game server stand-in at " + StandInServer.start().baseUrl());
        Intent launcher = StandInServer.launcherIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        final MainActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.rv_layout_main_content);
        // Loaded: the served pictures have joined the built-in ones in the first category row.
        StandInServer.awaitMain(() -> list.getChildCount() > 1
                && ((RecyclerView) list.getChildAt(1).findViewById(R.id.rv_item_type_pixel)).getChildCount() > 0
                && HomePresenter.pixelTypes.get(1).getPixelBeans().size() > 5);
        // Idled before the screen is laid out at 1080 x 1920: a layout pass still pending would
        // lay it out again at the window's own size.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
