/*
 * Holds the integer resource ID for the SurveyTheme style.
 */
package com.dalnovia.ss_android_sdk;

public final class R$style {
    public static final int SurveyTheme = 2132017691;
}
