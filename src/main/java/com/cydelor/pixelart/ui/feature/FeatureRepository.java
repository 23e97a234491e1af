/*
 * Loads and stores the pixel beans of one feature. Local reads and writes run on the disk
 * executor, and local load results are posted back to the main thread. Remote fetches go through
 * ApiRequests. Both load methods report through LoadCallback: onLoaded carries data and onError
 * carries a code. The presenter calls loadLocal first and calls fetchRemote only from the local
 * error callback.
 */
package com.cydelor.pixelart.ui.feature;

import com.cydelor.net.ApiCallback;
import com.cydelor.net.ResponseData;
import com.cydelor.pixelart.api.ApiRequests;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.response.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class FeatureRepository {

    /**
     * Used by the local query only; fetchRemote takes the feature id as a parameter.
     */
    private int featureId;
    private AppExecutors executors = new AppExecutors();

    public FeatureRepository(int featureId) {
        this.featureId = featureId;
    }

    /**
     * Receives a list on success or an error code on failure; neither method shown here calls both
     * for one request.
     */
    public interface LoadCallback {
        void onLoaded(List<PixelBean> beans);

        void onError(int errorCode);
    }

    public void loadLocal(final LoadCallback callback) {
        // A null or empty query result and any thrown exception all report this single code, -100,
        // so callers cannot tell these cases apart.
        final int ERROR_CODE = -100;
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<PixelBean> beans = PixelDataManager.getInstance().queryByFeatureGroup(featureId);
                    if (beans == null || beans.isEmpty()) {
                        // Every outcome is posted to the main thread, so callbacks may touch
                        // views. A null callback receives nothing.
                        executors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(ERROR_CODE);
                                }
                            }
                        });
                    } else {
                        // The callback receives its own ArrayList, separate from the list the data
                        // manager returned.
                        final List<PixelBean> cached = new ArrayList<>(beans);
                        executors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onLoaded(cached);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    executors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(ERROR_CODE);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Runs on the disk executor with no callback, so callers are not told when or whether the
     * write finishes.
     */
    public void saveLocal(final List<PixelBean> list) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PixelDataManager.getInstance().saveFeaturePixelDatas(list);
            }
        });
    }

    public void fetchRemote(int featureTypeId, final LoadCallback callback) {
        Map<String, Object> requestBody = new HashMap<>();
        // Only the first page, with a page size of 20, is requested; no later pages are fetched.
        requestBody.put("id", featureTypeId);
        requestBody.put("page", 1);
        requestBody.put("pageSize", 20);

        ApiRequests.sendRequest(requestBody, new ApiCallback<List<PixelBean>>() {

            @Override
            protected void onResult(Response<ResponseData> response, ApiResult<List<PixelBean>> result) {
                super.onResult(response, result);
                // onLoaded fires only for a non-null successful result, and the data it passes may
                // still be null or empty. Any other result triggers neither callback from this
                // method.
                if (result != null && result.isSuccess()) {
                    if (callback != null) {
                        List<PixelBean> beans = result.getData();
                        callback.onLoaded(beans);
                    }
                }
            }

            @Override
            protected void onError(Throwable t, Response<ResponseData> response, ApiResult<List<PixelBean>> result) {
                super.onError(t, response, result);
                // An error that arrives without an ApiResult is not forwarded to the callback.
                if (callback != null && result != null) {
                    callback.onError(result.getCode());
                }
            }
        }, 2);
    }


}
