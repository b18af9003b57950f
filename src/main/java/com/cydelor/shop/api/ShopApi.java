package com.cydelor.shop.api;

import android.content.Context;

import com.cydelor.network.UrlUtils;
import com.cydelor.shop.server.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/** The resource server's shop API. */
public class ShopApi {

    public interface Service {
        /** The particle effects on offer; the response's data is their JSON list. */
        @GET("shop/particle/list")
        Call<BaseResponse> getParticleList();
    }

    public static Service getService(Context context) {
        return UrlUtils.getInstance().createService(Service.class);
    }
}
