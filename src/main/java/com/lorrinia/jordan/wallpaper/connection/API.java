/*
 * Declares the three server calls as a Retrofit interface: a details lookup, a rating upload and a
 * download report. Each returns a Call that the caller must execute or enqueue. Paths are resolved
 * against the base URL that RestAdapter supplies.
 */
package com.lorrinia.jordan.wallpaper.connection;

import com.lorrinia.jordan.wallpaper.connection.response.ResponseDownload;
import com.lorrinia.jordan.wallpaper.connection.response.ResponseRating;
import com.lorrinia.jordan.wallpaper.connection.response.ResponseWallpaperDetails;
import com.lorrinia.jordan.wallpaper.model.Rating;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface API {

    @GET("services/getWallpaperDetails")
    Call<ResponseWallpaperDetails> getWallpaperDetails(@Query("id") Long id, @Query("serial") String serial, @Query("eligible") int eligible);

    @POST("services/submitRating")
    Call<ResponseRating> submitRating(@Body Rating rating);

    @GET("services/download")
    Call<ResponseDownload> download(@Query("id") long id);
}
