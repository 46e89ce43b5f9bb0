/*
 * One wallpaper as the details reply carries it; unset fields keep id -1, empty text and zero
 * counts.
 */
package com.lorrinia.jordan.wallpaper.model;

public class Wallpaper {

    public long id = -1;
    public String name = "";
    public String image = "";
    public double avg_rate = 0;
    public long total_view = 0;
    public long total_download = 0;
    public long featured = 0;
    public String source = "";
}
