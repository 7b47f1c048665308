package com.android.launcher3.dragndrop;

import com.android.launcher3.DropTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the launcher host's drag controller (the launcher host is not rebuilt here): the
 * host starts and ends a drag, and every registered listener hears of both.
 */
public class DragController {
    public interface DragListener {
        void onDragStart(DropTarget.DragObject dragObject, DragOptions options);

        void onDragEnd();
    }

    private final List<DragListener> listeners = new ArrayList<>();

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    public void startDrag(DropTarget.DragObject dragObject, DragOptions options) {
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(dragObject, options);
        }
    }

    public void endDrag() {
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }
}
