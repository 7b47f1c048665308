/*
 * Shows a blocking message as a full-screen system overlay window for as long as the service runs.
 * onCreate inflates the view, adds it through the WindowManager, makes it draggable and fills its
 * text from the BlockStatus singleton. The OK button calls dismissBlock, which may open
 * PipBlockActivity and then stops the service, and onDestroy then removes the overlay. The service
 * is started, never bound.
 */
package com.oblarix.protecthor.ui;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblarix.protecthor.ui.activity.PipBlockActivity;

import app.usagelimit.BlockStatus;

import com.oblarix.protecthor.R;

public class BlockingService extends Service {
    private View mOverlayView;
    private WindowManager mWindowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mOverlayView = LayoutInflater.from(this).inflate(R.layout.system_layer_block_view, null);
        // TYPE_PHONE is used before Android O and TYPE_APPLICATION_OVERLAY from O on, where apps
        // can no longer use the older phone type for overlays.
        int type = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath, while touches on the
        // overlay still reach its touch listener.
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 100;
        this.mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // addView sits outside the try block, so a failure to add the window is not caught by the
        // handler below.
        this.mWindowManager.addView(this.mOverlayView, layoutParams);
        try {
            // Lets the overlay be dragged around the screen
            this.mOverlayView.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Window and finger positions are captured at ACTION_DOWN so each move
                            // is measured from the start of the gesture; returning true here is
                            // what lets the MOVE and UP events arrive.
                            this.initialX = layoutParams.x;
                            this.initialY = layoutParams.y;
                            this.initialTouchX = motionEvent.getRawX();
                            this.initialTouchY = motionEvent.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // For example, starting at x=0, y=100 with the finger at raw (300,
                            // 500), a move to (320, 450) gives x=20, y=50.
                            layoutParams.x = this.initialX + ((int) (motionEvent.getRawX() - this.initialTouchX));
                            layoutParams.y = this.initialY + ((int) (motionEvent.getRawY() - this.initialTouchY));
                            BlockingService.this.mWindowManager.updateViewLayout(view, layoutParams);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            final TextView textView = this.mOverlayView.findViewById(R.id.message_text);
            int statusCode = BlockStatus.getInstance().getStatusCode();
            // statusCode is a string resource id; 0 leaves the layout's default text in place, and
            // only CALL_BLOCKED formats the stored message into the string.
            if (statusCode != 0) {
                if (BlockStatus.getInstance().getStatus() == BlockStatus.Status.CALL_BLOCKED) {
                    textView.setText(getString(statusCode, BlockStatus.getInstance().getMessage()));
                } else {
                    textView.setText(getString(statusCode));
                }
            }
            this.mOverlayView.findViewById(R.id.ok_button).setOnClickListener(view -> dismissBlock(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissBlock(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            Intent intent = new Intent(this, PipBlockActivity.class);
            // A Service context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Stopping the service runs onDestroy, which takes the overlay off the screen.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mOverlayView != null) {
            this.mWindowManager.removeView(this.mOverlayView);
        }
    }
}
