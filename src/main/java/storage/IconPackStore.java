package storage;

/**
 * Keeps the icon pack that was in use before the app's own, and whether its background is set.
 */
public abstract class IconPackStore {
    public static void saveIconPack(String pack) {
        Preferences.getInstance().putString("previous_icon_pack", pack);
    }

    public static void setBackgroundApplied(boolean applied) {
        Preferences.getInstance().putBoolean("background_applied", applied);
    }
}
