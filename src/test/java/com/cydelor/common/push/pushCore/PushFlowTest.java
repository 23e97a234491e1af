/*
 * Sends Firebase push messages through the services the manifest declares and checks the
 * notification the app posts under id 22168. deliver builds a RemoteMessage from an optional
 * notification part and key/value pairs, creates the declared MESSAGING_EVENT service, hands it
 * the message, idles the main looper and reads that notification back, so later deliveries are
 * checked against the newest one. Other cases give NotificationHelper a sparse payload directly,
 * serve a big picture from a local HTTP server, send the tap intent, and refresh the token. NATIVE
 * graphics lets bitmaps be encoded, decoded and read pixel by pixel.
 */
package com.cydelor.common.push.pushCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.common.push.NotificationHelper;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import hk.pix.editer.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The class that the manifest declares for a Firebase action, created as Android would. */
    private <T extends Service> T declaredService(String action, Class<T> base) throws Exception {
        // The intent is limited to the app's package so only its own declaration resolves;
        // asSubclass makes a declared class of the wrong kind fail at once, and create runs the
        // service's onCreate before it is used.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(base)).create().get();
    }

    private Notification deliver(RemoteMessage.Notification part, String... data) throws Exception {
        // data is read in key, value pairs, so deliver(null, "title", "Tips") gives the map
        // {title=Tips}; an odd count runs past the array on its last key.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        declaredService("com.google.firebase.MESSAGING_EVENT", FirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(map, part));
        // Work the service posts to the main thread runs here, before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22168);
    }

    private static void assertTexts(Notification n, String title, String text) {
        // String.valueOf turns a missing extra into "null", so a mismatch is reported by the
        // assertion rather than as a NullPointerException.
        assertEquals(title, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void aMessageWithANotificationPartAndADataOnlyOneAreBothShown() throws Exception {
        // A notification part alone, with no data, gives the title and text and the launcher icon
        // as small icon.
        Notification n = deliver(new RemoteMessage.Notification("New pictures", "Ten to colour"));
        assertTexts(n, "New pictures", "Ten to colour");
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());

        // A data-only message takes its title from "title" and its text from "description".
        n = deliver(null, "title", "Daily gift", "description", "Open to claim it");
        assertTexts(n, "Daily gift", "Open to claim it");
    }

    @Test
    public void aPayloadWithoutItsOptionalPartsIsShown() throws Exception {
        // The JSON carries only display.title and the id "m1", and showNotification is called
        // without going through the service.
        new NotificationHelper(app, "{\"display\":{\"title\":\"Daily gift\"}}", "m1").showNotification();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22168);
        // The RemoteViews are inflated into a parent so the title view's text can be read.
        TextView title = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_title);
        assertEquals("Daily gift", title.getText().toString());
    }

    @Test
    public void aBigPictureMessageShowsTheServedImage() throws Exception {
        // A 40 x 20 red PNG is served from a loopback server on a free port.
        Bitmap served = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        served.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        served.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png";
            Notification n = deliver(null, "viewtype", "2", "notifytype", "0",
                    "title", "Spring set", "description", "Out now", "imageuri", url);
            ImageView image = null;
            // The image arrives from background work, so bigContentView is inflated again after
            // each 50 ms sleep and idle until the ImageView holds a drawable, at most 200 passes,
            // about ten seconds.
            for (int i = 0; i < 200 && (image == null || image.getDrawable() == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                image = n.bigContentView.apply(app, new FrameLayout(app)).findViewById(R.id.iv_img);
            }
            Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // Width 40 and a red centre pixel at (20, 10) show the served picture itself reached
            // the view.
            assertEquals(40, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(20, 10));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aTapOpensTheWebPageOrTheDefaultActivity() throws Exception {
        // With a weburl the tap starts ACTION_VIEW on that address.
        deliver(null, "title", "Tips", "actiontype", "2", "weburl", "https://example.org/tips").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/tips"), started.getData());

        // Without it the tap opens MainActivity.
        deliver(null, "title", "Come back").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.cydelor.pixelart.ui.home.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void aTokenRefreshLogsTheToken() throws Exception {
        declaredService("com.google.firebase.INSTANCE_ID_EVENT", FirebaseInstanceIdService.class).onTokenRefresh();
        // The expected line is built from the same token source the service logs, and any matching
        // entry under the tag passes.
        String logged = "Refreshed token: " + FirebaseInstanceId.getInstance().getToken();
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFireBaseInstanceIdService")) {
            found |= logged.equals(item.msg);
        }
        assertTrue(found);
    }
}
