/*
 * Holds a single layout resource id as a compile-time constant.
 */
package app.resources.ids;

public abstract class LayoutIds {
    public static final int layoutRes = 2131492941;
}
