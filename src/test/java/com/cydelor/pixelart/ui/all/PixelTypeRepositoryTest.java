/*
 * Checks that PixelTypeRepository pages one group type's pictures from the StandInServer. Each
 * page call passes a callback that records the reply and waits on the main looper until one
 * arrives. It then checks that every bean carries the requested group type and returns the ids in
 * order.
 */
package com.cydelor.pixelart.ui.all;

import static org.junit.Assert.assertEquals;

import com.cydelor.net.StandInServer;
import com.cydelor.pixelart.bean.PixelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The category screen's remote pages: PixelTypeRepository against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PixelTypeRepositoryTest {

    private List<Integer> page(int page, int pageSize, int typeIndex) throws Exception {
        final List<List<PixelBean>> replies = new ArrayList<>();
        new PixelTypeRepository().loadRemote(page, pageSize, new PixelTypeRepository.LoadCallback() {
            @Override
            public void onError(int code) {
                // Any error code fails the test, so only success replies reach the checks below.
                throw new AssertionError("error " + code);
            }

            @Override
            public void onSuccess(List<PixelBean> pixelBeans) {
                replies.add(pixelBeans);
            }
        }, typeIndex);
        StandInServer.awaitMain(() -> !replies.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (PixelBean bean : replies.get(0)) {
            assertEquals(typeIndex, bean.getGroupType());
            ids.add(bean.getId());
        }
        return ids;
    }

    @Test
    public void remotePagesOfOneGroupTypeInTurn() throws Exception {
        StandInServer.start();
        assertEquals(Arrays.asList(101, 102, 103), page(1, 3, 1));
        assertEquals(Arrays.asList(112), page(2, 3, 1));
        // A page past the last one must come back as an empty success, because an error reply
        // would throw here.
        assertEquals(Arrays.asList(), page(3, 3, 1));
        assertEquals(Arrays.asList(104, 105), page(1, 3, 2));
    }
}
