/*
 * Asks to enter picture-in-picture when the platform supports it and then finishes within the same
 * onCreate; BlockingService starts it when its overlay is dismissed.
 */
package com.oblarix.protecthor.ui.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblarix.protecthor.R;

public class PipBlockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pip_block_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                enterPictureInPictureMode();
            }
        }
        // finish runs whether or not picture-in-picture was entered.
        finish();
    }
}
