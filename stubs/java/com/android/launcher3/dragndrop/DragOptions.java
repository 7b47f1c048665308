package com.android.launcher3.dragndrop;

/**
 * Stand-in for the launcher host's drag options (the launcher host is not rebuilt here).
 */
public class DragOptions {
}
