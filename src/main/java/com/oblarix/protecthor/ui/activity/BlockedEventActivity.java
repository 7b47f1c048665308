/*
 * Shows the current block message in an activity that can appear over the lock screen. It uses the
 * same BlockStatus text rules as BlockingService's overlay and closes when OK is tapped.
 */
package com.oblarix.protecthor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.usagelimit.BlockStatus;

import com.oblarix.protecthor.R;

public class BlockedEventActivity extends AppCompatActivity {
    private Button okButton;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_blocked_event);
        Window window = getWindow();
        // These flags let the activity show above the keyguard, dismiss a non-secure keyguard and
        // wake the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.messageText = findViewById(R.id.message_text);
        int statusCode = BlockStatus.getInstance().getStatusCode();
        // A zero status code keeps the layout's default text; only CALL_BLOCKED passes the stored
        // message as a format argument.
        if (statusCode != 0) {
            if (BlockStatus.getInstance().getStatus() == BlockStatus.Status.CALL_BLOCKED) {
                this.messageText.setText(getString(statusCode, BlockStatus.getInstance().getMessage()));
            } else {
                this.messageText.setText(getString(statusCode));
            }
        }
        this.okButton = findViewById(R.id.ok_button);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BlockedEventActivity.this.finish();
            }
        });
    }
}
