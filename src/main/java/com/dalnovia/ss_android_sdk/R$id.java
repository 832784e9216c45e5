/*
 * Holds the integer resource ID for the surveyContainer view.
 */
package com.dalnovia.ss_android_sdk;

public final class R$id {
    public static final int surveyContainer = 2131363512;
}
