/*
 * Gson target for the details lookup: a status, the wallpaper, its tags and categories, and a
 * rating. Status and lists start non-null, so keys missing from the reply keep those defaults.
 */
package com.lorrinia.jordan.wallpaper.connection.response;

import com.lorrinia.jordan.wallpaper.model.Category;
import com.lorrinia.jordan.wallpaper.model.Rating;
import com.lorrinia.jordan.wallpaper.model.Tag;
import com.lorrinia.jordan.wallpaper.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

public class ResponseWallpaperDetails {

    public String status = "";
    public Wallpaper wallpaper;
    public List<Tag> tags = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public Rating rating;
}
