package com.lorrinia.jordan.wallpaper.data;

public class Constant {

    // The server the app talks to; the runs and tests here point it at the server's replacement.
    public static String WEB_URL = "http://127.0.0.1:8080/";

    // Right-to-left layout for the whole app.
    public static final boolean RTL_VERSION = false;

    public static String getURLimgWallpaper(String image) {
        return WEB_URL + "uploads/wallpaper/" + image;
    }
}
