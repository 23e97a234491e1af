/*
 * Supplies Retrofit proxies for three GET endpoints. All getters share one Retrofit, built by
 * createRetrofit on the first getter call, but each call asks it for a new proxy and stores that
 * in the matching static field. Every endpoint sends its map as query parameters and returns the
 * body as ResponseData, which ApiCallback decodes.
 */
package com.cydelor.net;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class ApiServices {
    private static Retrofit retrofit;
    private static ShopListService shopListService;
    private static RecommendListService recommendListService;
    private static RecommendDetailsService recommendDetailsService;

    public static ShopListService getShopListService() {
        if (retrofit == null) {
            retrofit = createRetrofit();
        }
        shopListService = retrofit.create(ShopListService.class);
        return shopListService;
    }

    public static RecommendListService getRecommendListService() {
        if (retrofit == null) {
            retrofit = createRetrofit();
        }
        recommendListService = retrofit.create(RecommendListService.class);
        return recommendListService;
    }

    public static RecommendDetailsService getRecommendDetailsService() {
        if (retrofit == null) {
            retrofit = createRetrofit();
        }
        recommendDetailsService = retrofit.create(RecommendDetailsService.class);
        return recommendDetailsService;
    }

    /**
     * This path has no leading "/", so it is appended to the base URL's path, while the two paths
     * below start with "/" and resolve from the host root: with a base ending in "v1/", this one
     * lands under v1/ and the others do not.
     */
    public interface ShopListService {
        //获取列表
        @GET("shopApi/list")
        Call<ResponseData> fetchShopList(@QueryMap Map<String, Object> params);
    }

    public interface RecommendListService {
        //获取列表
        @GET("/shopApi/recommendList")
        Call<ResponseData> fetchRecommendList(@QueryMap Map<String, Object> params);
    }

    public interface RecommendDetailsService {
        //获取数据
        @GET("/shopApi/recommendDetails")
        Call<ResponseData> fetchRecommendDetails(@QueryMap Map<String, Object> params);
    }

    public static Retrofit createRetrofit() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit requires the base URL to end with "/". The system property "api.base.url"
        // points the app at another server, such as the stand-in in stubs/.
        builder.baseUrl(System.getProperty("api.base.url", "http://api.example/"));
        // This converter returns ResponseData for every response type, which is why each service
        // method declares Call<ResponseData>.
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(HttpClientFactory.getClient());
        return builder.build();
    }


}
