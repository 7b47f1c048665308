/*
 * Empty activity subclass that inherits all behaviour from Activity unchanged.
 */
package com.oblarix.protecthor.ui.activity;

import android.app.Activity;

public class HuaweiHomeResetActivity extends Activity {
}
