/*
 * Lazily builds one Room database file, "wallpaper.db", holding the wallpaper table, and returns
 * that same instance on every later call. The getter is synchronized, so concurrent first calls
 * share one instance. It is built on the application context, so it holds no activity, and
 * exportSchema false writes no schema file.
 */
package com.lorrinia.jordan.wallpaper.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.lorrinia.jordan.wallpaper.room.table.WallpaperEntity;

@Database(entities = {WallpaperEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract DAO getDAO();

    private static AppDatabase INSTANCE;

    public static synchronized AppDatabase getDb(Context context) {
        if (INSTANCE == null) {
            // The details screen reads and writes favorites on the main thread.
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "wallpaper.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }
}
