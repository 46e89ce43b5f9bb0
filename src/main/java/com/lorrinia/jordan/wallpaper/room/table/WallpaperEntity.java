/*
 * Maps a wallpaper to one row of the Room table "wallpaper", with getters and setters that Room
 * uses to read and write each column. Fields start at placeholder values (empty strings, -1 for
 * the id and counters, 0 for the rating) until they are set. The static factory copies fields from
 * a Wallpaper model and stamps the row with the time it is built, so each entity made this way
 * records when it was saved.
 */
package com.lorrinia.jordan.wallpaper.room.table;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.lorrinia.jordan.wallpaper.model.Wallpaper;

/**
 * Room maps each instance to a row of this table, and the ColumnInfo names below are the column
 * names, not the field names.
 */
@Entity(tableName = "wallpaper")
public class WallpaperEntity {

    @PrimaryKey
    private long id = -1L;

    @ColumnInfo(name = "name")
    private String name = "";

    @ColumnInfo(name = "image")
    private String image = "";

    @ColumnInfo(name = "avg_rate")
    private double avg_rate = 0;

    /**
     * -1 is the default for the counters until a value is set.
     */
    @ColumnInfo(name = "total_view")
    private long total_view = -1;

    @ColumnInfo(name = "total_download")
    private long total_download = -1;

    @ColumnInfo(name = "featured")
    private long featured = -1;

    /**
     * Holds epoch milliseconds once entity() has run, and -1 before that.
     */
    @ColumnInfo(name = "saved_date")
    private long savedDate = -1;

    // getter setter
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getAvg_rate() {
        return avg_rate;
    }

    public void setAvg_rate(double avg_rate) {
        this.avg_rate = avg_rate;
    }

    public long getTotal_view() {
        return total_view;
    }

    public void setTotal_view(long total_view) {
        this.total_view = total_view;
    }

    public long getTotal_download() {
        return total_download;
    }

    public void setTotal_download(long total_download) {
        this.total_download = total_download;
    }

    public long getFeatured() {
        return featured;
    }

    public void setFeatured(long featured) {
        this.featured = featured;
    }

    public long getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(long savedDate) {
        this.savedDate = savedDate;
    }

    /**
     * Copies the model's fields into a new entity by reading them directly off the Wallpaper
     * object.
     */
    public static WallpaperEntity entity (Wallpaper wallpaper){
        WallpaperEntity e = new WallpaperEntity();

        e.setId(wallpaper.id);
        e.setName(wallpaper.name);
        e.setImage(wallpaper.image);
        e.setAvg_rate(wallpaper.avg_rate);
        e.setTotal_download(wallpaper.total_download);
        e.setFeatured(wallpaper.featured);
        // The save time comes from the clock rather than from the model, so building the entity
        // twice gives two different timestamps.
        e.setSavedDate(System.currentTimeMillis());

        return e;
    }
}
