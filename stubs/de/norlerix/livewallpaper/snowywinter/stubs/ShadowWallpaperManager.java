package de.norlerix.livewallpaper.snowywinter.stubs;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

/**
 * Empty stand-in for Robolectric's WallpaperManager shadow, which needs classes of a newer SDK.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
}
