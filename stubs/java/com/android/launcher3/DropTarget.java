package com.android.launcher3;

/**
 * Stand-in for the launcher host's drop-target type (the launcher host is not rebuilt here): only
 * the dragged object that drag listeners receive.
 */
public interface DropTarget {
    class DragObject {
    }
}
