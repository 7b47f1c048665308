package com.google.android.apps.nexuslauncher;

import android.app.Activity;
import android.os.Bundle;

import com.android.launcher3.dragndrop.DragController;
import com.oblarix.protecthor.R;

/**
 * Stand-in for the launcher host activity (the launcher host is not rebuilt here): it shows the
 * project's launcher layout and owns the drag controller.
 */
public class NexusLauncherActivity extends Activity {
    private final DragController dragController = new DragController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
    }

    public DragController getDragController() {
        return dragController;
    }
}
