/*
 * Declares Retrofit calls whose responses are parsed into lists of Operator or DevicePosition. The
 * paths begin with a slash, so they resolve against the host of the Retrofit base URL and drop any
 * path that base URL has. The device-position endpoint can be called by GET with five query
 * parameters, or by POST with the same values in a form body.
 */
package com.lib.customtools;

import com.lib.customtools.retrofits.DevicePosition;
import com.lib.customtools.retrofits.Operator;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitApi {
    @GET("/api/v1.1/operators")
    Call<List<Operator>> loadOperators(@Query("action") String action, @Query("username") String username,
                                       @Query("passmd") String passmd);

    @GET("/viewer_coos_s.php")
    Call<List<DevicePosition>> loadGetDevicesPosition(@Query("username") String username, @Query("pass") String passmd,
                                                  @Query("code") String code, @Query("tgst") String tgst,
                                                  @Query("tgsv") String tgsv);

    @FormUrlEncoded
    @POST("/viewer_coos_s.php")
    Call<List<DevicePosition>> loadPostDevicesPosition(@Field("username") String username, @Field("pass") String passmd,
                                                      @Field("code") String code, @Field("tgst") String tgst,
                                                      @Field("tgsv") String tgsv);
}
