/*
 * Runs PixelRepository's two remote loads against a game server started before each test and
 * checks the beans they build. Each load reports through a DataCallback from record(), which
 * appends either the data list or the error code to replies. awaitList() then waits on the main
 * thread until a reply arrives and expects exactly one. Picture URLs are compared with the
 * server's own base URL, so the test does not depend on the address the server gets.
 */
package com.cydelor.pixelart.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.PixelBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

/**
 * The home screen's remote data: PixelRepository through ApiRequests, Retrofit and ApiCallback
 * against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PixelRepositoryTest {
    private GameServer server;
    /**
     * Callback replies in arrival order: a List on success, an Integer code on error.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    private <T> PixelRepository.DataCallback<T> record() {
        return new PixelRepository.DataCallback<T>() {
            @Override
            public void onSuccess(List<T> data) {
                replies.add(data);
            }

            @Override
            public void onError(int code) {
                replies.add(code);
            }
        };
    }

    /**
     * If the single reply is an error code, the cast to List throws ClassCastException, so an
     * error fails the test here instead of passing as a list.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> awaitList() throws Exception {
        StandInServer.awaitMain(() -> !replies.isEmpty());
        assertEquals(1, replies.size());
        return (List<T>) replies.get(0);
    }

    @Test
    public void remotePixelsOfAllGroupsWithTheirPictureUrls() throws Exception {
        new PixelRepository().loadRemotePixels(1, 20, this.<PixelBean>record());
        List<PixelBean> beans = awaitList();
        // Type 0 asks for every group; the page of 20 holds the whole catalogue.
        assertEquals(12, beans.size());
        PixelBean cat = beans.get(0);
        assertEquals(101, cat.getId());
        assertEquals("Cat", cat.getTitle());
        assertEquals(1, cat.getGroupType());
        assertTrue(cat.hasNewTag());
        // The resource URL is the base URL, then pictures/, then the bean's id: id 101 gives
        // pictures/101.png.
        assertEquals(server.baseUrl() + "pictures/101.png", cat.getResourcesUrl());
        assertEquals(8, beans.get(10).getGroupType());
    }

    @Test
    public void remoteFeaturesCarryPreviewColoursAndTheTypeOnePicture() throws Exception {
        new PixelRepository().loadRemoteFeatures(this.<FeaturePixelBean>record());
        List<FeaturePixelBean> features = awaitList();
        assertEquals(2, features.size());
        FeaturePixelBean week = features.get(0);
        assertEquals(0, week.getType());
        assertEquals("#FFF3E0", week.getBgColor());
        assertEquals(server.baseUrl() + "pictures/feature_1.png", week.getPreviewImgUrl());
        // Only the type 1 feature carries a pixel bean; the type 0 one has just its preview colour
        // and image.
        assertNull(week.getPixelBean());
        FeaturePixelBean day = features.get(1);
        assertEquals(1, day.getType());
        assertEquals(108, day.getPixelBean().getId());
        assertEquals(server.baseUrl() + "pictures/108.png", day.getPixelBean().getResourcesUrl());
    }
}
