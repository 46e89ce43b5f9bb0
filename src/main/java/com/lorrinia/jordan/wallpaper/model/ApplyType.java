/*
 * The screens a wallpaper can be applied to: home, lock or both.
 */
package com.lorrinia.jordan.wallpaper.model;

public enum ApplyType {
    HOME, LOCK, BOTH
}
