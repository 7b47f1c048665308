package settings;

/**
 * A group of settings handed to a Store.
 */
public class Settings {
}
