/*
 * Checks FeatureRepository's remote fetch against the StandInServer. The fetch helper starts a
 * request whose callback records either the list of picture ids or the error code in the shared
 * replies list. It then waits on the main looper for the first entry. Each test compares the whole
 * list, so a second callback would also fail it.
 */
package com.cydelor.pixelart.ui.feature;

import static org.junit.Assert.assertEquals;

import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.bean.PixelBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feature screen's remote pictures: FeatureRepository against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureRepositoryTest {
    /**
     * Holds mixed entries: a list of ids for a success, an Integer for an error. A fresh test
     * instance gives each test an empty list.
     */
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    private void fetch(int featureId) throws Exception {
        new FeatureRepository(featureId).fetchRemote(featureId, new FeatureRepository.LoadCallback() {
            @Override
            public void onLoaded(List<PixelBean> beans) {
                List<Integer> ids = new ArrayList<>();
                for (PixelBean bean : beans) {
                    ids.add(bean.getId());
                }
                replies.add(ids);
            }

            @Override
            public void onError(int errorCode) {
                replies.add(errorCode);
            }
        });
        StandInServer.awaitMain(() -> !replies.isEmpty());
    }

    @Test
    public void featureDetailsListTheFeaturesPictures() throws Exception {
        fetch(1);
        assertEquals(Arrays.<Object>asList(Arrays.asList(101, 102, 112)), replies);
    }

    @Test
    public void aReplyCodeOtherThan200IsAnError() throws Exception {
        // The stand-in answers "c":500 for a feature it doesn't have.
        fetch(99);
        assertEquals(Arrays.<Object>asList(500), replies);
    }
}
