/*
 * Gson target for a rating reply: its status and the stored rating.
 */
package com.lorrinia.jordan.wallpaper.connection.response;

import com.lorrinia.jordan.wallpaper.model.Rating;

public class ResponseRating {

    public String status = "";
    public Rating rating;
}
