/*
 * Drives PixelTypeRepository.loadRemote against controlled HTTP replies and records each callback
 * in replies, an Integer code for onError and the list for onSuccess. load waits on the main
 * looper for the first reply, and the servers come from StandInServer, which points the app's base
 * URL at them. Each case checks how many callbacks came and of which kind.
 */
package com.cydelor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    /**
     * Callbacks in arrival order; JUnit makes a new instance per case, so each starts empty.
     */
    private final List<Object> replies = new ArrayList<>();

    private void load() throws Exception {
        new PixelTypeRepository().loadRemote(1, 20, new PixelTypeRepository.LoadCallback() {
            @Override
            public void onError(int code) {
                replies.add(code);
            }

            @Override
            public void onSuccess(List<PixelBean> pixelBeans) {
                replies.add(pixelBeans);
            }
        }, 0);
        // awaitMain returns after the first reply or ten seconds and idles once more, so a second
        // callback queued by then is also recorded and caught by the size checks.
        StandInServer.awaitMain(() -> !replies.isEmpty());
    }

    /** Serves body to every request and loads the list from it. */
    private void loadFrom(String body) throws Exception {
        HttpServer server = StandInServer.answerAll(body);
        try {
            load();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aBodyThatIsNotJsonIsReportedOnce() throws Exception {
        loadFrom("<html>busy</html>");
        assertEquals(1, replies.size());
    }

    @Test
    public void dataOfAnotherShapeIsAnError() throws Exception {
        // A well-formed reply whose d is an object, not the shape the repository reads, must give
        // one Integer code.
        loadFrom("{\"c\":200,\"m\":\"\",\"d\":{\"id\":1}}");
        assertEquals(1, replies.size());
        assertTrue(replies.get(0) instanceof Integer);
    }

    @Test
    public void aRefusedConnectionIsAnError() throws Exception {
        int port;
        // The socket is bound to find a free port and closed again, so connecting there is
        // refused.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        StandInServer.pointAppAt("http://127.0.0.1:" + port + "/");
        load();
        // Exactly one reply, the code 500.
        assertEquals(Arrays.<Object>asList(500), replies);
    }
}
