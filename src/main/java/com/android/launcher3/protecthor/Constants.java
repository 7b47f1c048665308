/*
 * Defines one shared string constant for a reload action.
 */
package com.android.launcher3.protecthor;

public class Constants {
    public static final String RELOAD_APPS = "intent_action_reload";
}
