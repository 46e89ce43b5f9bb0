/*
 * Builds a fresh Retrofit client that converts JSON with Gson, reading Constant.WEB_URL on every
 * call, so a changed URL applies to the next client.
 */
package com.lorrinia.jordan.wallpaper.connection;

import com.lorrinia.jordan.wallpaper.data.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static API createAPI() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WEB_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(API.class);
    }
}
