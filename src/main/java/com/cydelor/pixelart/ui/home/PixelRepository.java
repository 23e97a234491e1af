/*
 * Connects the home screen to local storage and to the server for pixels and banner features.
 * Local reads run on the disk executor and hand their result back through the main-thread
 * executor. Saves and removals run on the disk executor with no completion signal. Remote loads go
 * through ApiRequests, and their callbacks fire from the ApiCallback result and error hooks, with
 * results reaching callers through DataCallback.
 */
package com.cydelor.pixelart.ui.home;

import com.cydelor.net.ApiCallback;
import com.cydelor.net.ResponseData;
import com.cydelor.pixelart.api.ApiRequests;
import com.cydelor.pixelart.bean.FeaturePixelBean;
import com.cydelor.pixelart.bean.MData;
import com.cydelor.pixelart.bean.PixelBean;
import com.cydelor.pixelart.executor.AppExecutors;
import com.cydelor.pixelart.contract.PixelDataManager;
import com.cydelor.response.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

public class PixelRepository {
    /**
     * Supplies the disk and main-thread executors used by every local operation of this instance.
     */
    private AppExecutors executors = new AppExecutors();

    public PixelRepository() {

    }

    public void loadLocalPixels(DataCallback<PixelBean> callback) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Always delivers a list, empty when the store returns null or nothing. An
                // exception while querying is reported as onError(-100). In both cases the
                // callback is posted to the main thread and skipped when null.
                try {
                    final List<PixelBean> list = new ArrayList<>();
                    List<PixelBean> result = PixelDataManager.getInstance().queryPixelData();
                    if (result != null && !result.isEmpty()) {
                        list.addAll(result);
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

    public void loadRemotePixels(int page, int pageSize, final DataCallback<PixelBean> callback) {
        Map map = new HashMap();
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("type", 0);
        ApiRequests.sendRequest(map, new ApiCallback<List<PixelBean>>(){
            @Override
            protected void onResult(Response<ResponseData> responseData, ApiResult<List<PixelBean>> apiResult) {
                super.onResult(responseData, apiResult);
                // onSuccess fires only for a non-null, successful result, and the data may still
                // be null. A non-null result that is not successful gets no callback from this
                // hook.
                if (apiResult != null && apiResult.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(apiResult.getData());
                    }
                }
            }

            @Override
            protected void onError(Throwable throwable, Response<ResponseData> responseData, ApiResult<List<PixelBean>> apiResult) {
                super.onError(throwable, responseData, apiResult);
                // Errors reach the caller only when an ApiResult exists, passing its code; a
                // failure without one produces no callback.
                if (callback != null && apiResult != null) {
                    callback.onError(apiResult.getCode());
                }
            }
        }, 0);
    }

    public void saveLocalPixels(final List<PixelBean> list) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs in the background and returns immediately; callers get no signal when the
                // write finishes.
                PixelDataManager.getInstance().savePixelBeans(list);
            }
        });
    }

    /**
     * As in loadLocalPixels, the callback runs on the main thread, where the banner reads the list
     * it fills; it is not null-checked.
     */
    public void loadLocalFeatures(final DataCallback callback) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Type 1 features point at a pixel, and each is rebound to the record
                // queryPixelDataById returns for that pixel's id.
                final List<FeaturePixelBean> list = PixelDataManager.getInstance().queryFeaturePixelBeans();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (1 == list.get(i).getType()) {
                            MData pixelData =
                                    PixelDataManager.getInstance().queryPixelDataById(list.get(i).getPixelBean().getId());
                            list.get(i).setPixelBean(pixelData);
                        }
                    }
                }
                executors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null list is reported as onError(-100), not as an empty
                        // success.
                        if (list != null && list.size() > 0) {
                            callback.onSuccess(list);
                        } else {
                            callback.onError(-100);
                        }
                    }
                });
            }
        });
    }

    public void saveFeatures(final List<FeaturePixelBean> featuredList) {
        executors.diskIO().execute(new Runnable() {

            @Override
            public void run() {
                PixelDataManager.getInstance().saveFeaturePixelBeans(featuredList);
            }
        });
    }

    public void loadRemoteFeatures(final DataCallback callback) {
        Map map = new HashMap();
        // The request carries the device language code from the default Locale, e.g. "en".
        map.put("language", Locale.getDefault().getLanguage());
        ApiRequests.sendRequest(map, new ApiCallback<List<FeaturePixelBean>>(){
            @Override
            protected void onResult(Response<ResponseData> responseData, ApiResult<List<FeaturePixelBean>> apiResult) {
                super.onResult(responseData, apiResult);
                // Same callback rules as loadRemotePixels: success needs a non-null, successful
                // result, and errors need a non-null result.
                if (apiResult != null && apiResult.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(apiResult.getData());
                    }
                }
            }

            @Override
            protected void onError(Throwable throwable, Response<ResponseData> responseData, ApiResult<List<FeaturePixelBean>> apiResult) {
                super.onError(throwable, responseData, apiResult);
                if (callback != null && apiResult != null) {
                    callback.onError(apiResult.getCode());
                }
            }
        }, 1);
    }

    /**
     * Deletes in the background with no completion signal, like saveFeatures.
     */
    public void removeFeatures(final List<FeaturePixelBean> removeList) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                PixelDataManager.getInstance().removeFeaturePixelBeans(removeList);
            }
        });
    }

    /**
     * Callback contract for every load here: onError gets -100 from local reads and the server's
     * result code from remote ones.
     */
    public interface DataCallback<T> {

        void onSuccess(List<T> data);

        void onError(int code);
    }
}
