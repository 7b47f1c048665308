package android.app.wallpaper;

/**
 * Empty placeholder for tests: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which
 * the SDK 35 android-all jar lacks, so every WallpaperManager call failed without it.
 */
public final class WallpaperDescription {
}
