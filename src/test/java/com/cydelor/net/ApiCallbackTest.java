package com.cydelor.net;

import static org.junit.Assert.assertEquals;

import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.ui.all.PixelTypeRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replies that ApiCallback turns into errors, as a repository sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    private final List<Object> replies = new ArrayList<>();

    private void load() throws Exception {
        new PixelTypeRepository().loadRemote(1, 20, new PixelTypeRepository.Callback2() {
            @Override
            public void onError(int code) {
                replies.add(code);
            }

            @Override
            public void onSuccess(List<PixelBean> pixelBeans) {
                replies.add(pixelBeans);
            }
        }, 0);
        StandInServer.awaitMain(() -> !replies.isEmpty());
    }

    @Test
    public void aBodyThatIsNotJsonIsReportedOnce() throws Exception {
        HttpServer server = StandInServer.answerAll("<html>busy</html>");
        try {
            load();
            assertEquals(1, replies.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRefusedConnectionIsAnError() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        StandInServer.pointAppAt("http://127.0.0.1:" + port + "/");
        load();
        assertEquals(Arrays.<Object>asList(500), replies);
    }
}
