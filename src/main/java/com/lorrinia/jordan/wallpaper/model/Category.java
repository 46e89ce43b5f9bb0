/*
 * A category's display name as the details reply carries it.
 */
package com.lorrinia.jordan.wallpaper.model;

public class Category {

    public String name = "";
}
