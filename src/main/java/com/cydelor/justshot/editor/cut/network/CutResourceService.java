package com.cydelor.justshot.editor.cut.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** The shop's list of cut-out backgrounds on the app's API server. */
public interface CutResourceService {
    /** official: the request comes from the app's own package. */
    @GET("shop/list")
    Call<CutBackgroundRepo> getCutBackgroundRes(@QueryMap Map<String, String> query, @Query("official") boolean official);
}
