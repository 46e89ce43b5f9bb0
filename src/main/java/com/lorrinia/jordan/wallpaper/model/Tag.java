/*
 * A tag's display name as the details reply carries it.
 */
package com.lorrinia.jordan.wallpaper.model;

public class Tag {

    public String name = "";
}
