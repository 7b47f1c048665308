/*
 * Empty activity that adds no behaviour to the platform Activity.
 */
package com.oblarix.protecthor.ui.activity;

import android.app.Activity;

public class HomeResetActivity extends Activity {
}
