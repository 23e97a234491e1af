/*
 * Reads and writes one category's items and fetches pages of them from the server. Storage reads
 * and writes run on the disk executor. Read results are handed to the main-thread executor before
 * the callback runs. A server fetch sends the page index, page size and category index through
 * ApiRequests, and passes the result data or an error code to the same LoadCallback.
 */
package com.cydelor.pixelart.ui.all;

import com.cydelor.net.ApiCallback;
import com.cydelor.net.ResponseData;
import com.cydelor.pixelart.api.ApiRequests;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.response.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class PixelTypeRepository {

    private AppExecutors executors;

    public PixelTypeRepository() {
        executors = new AppExecutors();
    }

    public void loadLocal(final LoadCallback callback, final int typeIndex) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Results are copied into a new list, so onSuccess gets a non-null list, which
                    // is empty when the query returns null or nothing.
                    final List<PixelBean> list = new ArrayList<>();
                    List<PixelBean> temp = PixelDataManager.getInstance().queryByGroupType(typeIndex);
                    if (temp != null && !temp.isEmpty()) {
                        list.addAll(temp);
                    }
                    executors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(list);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception during the query is printed and reported as onError(-100) on
                    // the main thread.
                    e.printStackTrace();
                    executors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(-100);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes run on the disk executor with no callback, so callers are not told when saving
     * finishes or fails.
     */
    public void saveLocal(final List<PixelBean> pixelBeans) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PixelDataManager.getInstance().savePixelBeans(pixelBeans);
            }
        });
    }

    public void loadRemote(int page, int pageSize, final LoadCallback callback, int typeIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type", typeIndex);

        ApiCallback<List<PixelBean>> apiCallback = new ApiCallback<List<PixelBean>>() {
            @Override
            protected void onResult(Response<ResponseData> response, ApiResult<List<PixelBean>> result) {
                super.onResult(response, result);
                // onSuccess is called only for a non-null, successful result; its data can be
                // null, which the presenter treats as the last page.
                if (result != null && result.isSuccess() && callback != null) {
                    callback.onSuccess(result.getData());
                }
            }

            @Override
            protected void onError(Throwable t, Response<ResponseData> response, ApiResult<List<PixelBean>> result) {
                super.onError(t, response, result);
                // An error is forwarded only when a result object is present, and its code is
                // passed through unchanged.
                if (callback != null && result != null) {
                    callback.onError(result.getCode());
                }
            }
        };
        ApiRequests.sendRequest(params, apiCallback, 0);
    }

    /**
     * loadLocal invokes these on the main thread; for loadRemote, the thread is whichever one
     * ApiCallback runs its handlers on.
     */
    public interface LoadCallback {
        void onError(int code);

        void onSuccess(List<PixelBean> pixelBeans);
    }
}
