/*
 * Gives access to a SharedPreferences store; Util casts the application context to this type.
 */
package com.evvolor.app.permission;

import android.content.SharedPreferences;

public interface IPreferences {
    SharedPreferences getSharedPreferences();
}
