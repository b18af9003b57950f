/*
 * Retrofit interface for the host's group list: appName fills the path and every other argument
 * becomes a query parameter, e.g. resTypeId 3 adds resTypeId=3. ResComponent passes its app id as
 * both appName and cp.
 */
package com.calnonex.res.component.request

import com.calnonex.component.base.component.res.ResourceGroup
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The resource host's list of the resource groups of one type. */
interface ResService {
    @GET("common/{appName}/resource/group")
    fun fetchResourceGroups(
        @Path("appName") appName: String, @Query("cp") cp: String, @Query("platform") platform: String,
        @Query("resTypeId") resTypeId: Int, @Query("version") version: Int, @Query("country") country: String
    ): Call<BaseResponseModel<MutableList<ResourceGroup>>>
}
