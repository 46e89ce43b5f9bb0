// Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in its
// methods but the SDK 35 runtime lacks; without it WallpaperManager cannot load under the host here.
package android.app.wallpaper;

public final class WallpaperDescription {
}
