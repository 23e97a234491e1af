package com.cydelor.net;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import gameserver.GameServer;

/**
 * The game server stand-in from stubs/, started once on a free loopback port, and the app's base
 * URL setting pointed at it.
 */
public final class StandInServer {
    private static GameServer server;

    public static synchronized GameServer start() throws Exception {
        if (server == null) {
            server = GameServer.start(0, new File("stubs/server-data"));
        }
        pointAppAt(server.baseUrl());
        return server;
    }

    /**
     * Sets the base URL setting; ApiServices builds its Retrofit from it on the next request.
     */
    public static void pointAppAt(String baseUrl) throws Exception {
        System.setProperty("api.base.url", baseUrl);
        Field retrofit = ApiServices.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
    }

    /**
     * A server on a free loopback port that answers every request with this body, and the app's
     * base URL setting pointed at it.
     */
    public static HttpServer answerAll(String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        pointAppAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /**
     * The manifest's launcher intent, resolved to its activity as the launcher starts it.
     */
    public static Intent launcherIntent() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        return launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Runs the main looper, where replies are handed to the app, until done holds (10 s at most).
     */
    public static void awaitMain(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
