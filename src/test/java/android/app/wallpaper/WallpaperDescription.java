// Stand-in for a class of Android 16 (SDK 36) that Robolectric 4.18.1's WallpaperManager shadow names
// in its method signatures; the SDK 35 runtime the tests run on lacks it, so the passcode lock's
// WallpaperManager call would fail to load. Only its name is needed.
package android.app.wallpaper;

public final class WallpaperDescription {
}
