/*
 * A wallpaper rating as it is sent to and returned by the server.
 */
package com.lorrinia.jordan.wallpaper.model;

public class Rating {

    public float rating = 0;
    public Long wallpaper_id;
    public String serial;
    public long created_at;
    public long last_update;
}
