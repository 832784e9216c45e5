/*
 * Holds the integer resource ID for the activity_ss_survey layout.
 */
package com.dalnovia.ss_android_sdk;

public final class R$layout {
    public static final int activity_ss_survey = 2131558446;
}
