/*
 * Gson target for the download report's reply, holding its status.
 */
package com.lorrinia.jordan.wallpaper.connection.response;

public class ResponseDownload {

    public String status = "";
}
