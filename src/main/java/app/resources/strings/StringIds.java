/*
 * Holds four string resource ids as compile-time constants under the names below.
 */
package app.resources.strings;

public abstract class StringIds {
    public static final int stringResA = 2132082694;
    public static final int stringResB = 2132083236;
    public static final int stringResC = 2132083248;
    public static final int stringResD = 2132083249;
}
