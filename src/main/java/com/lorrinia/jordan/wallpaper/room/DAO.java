/*
 * Room access to stored favorites by wallpaper id. An insert replaces any row with a clashing key,
 * and a delete of an absent id changes nothing. A lookup with no matching row returns null.
 */
package com.lorrinia.jordan.wallpaper.room;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lorrinia.jordan.wallpaper.room.table.WallpaperEntity;

@Dao
public interface DAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertWallpaper(WallpaperEntity wallpaper);

    @Query("DELETE FROM wallpaper WHERE id = :id")
    void deleteWallpaper(long id);

    @Query("SELECT * FROM wallpaper WHERE id = :id LIMIT 1")
    WallpaperEntity getWallpaper(long id);
}
