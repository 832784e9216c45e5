/*
 * Returns fixed string fragments that Password joins into credentials; rotate reverses its
 * argument, so "abc" becomes "cba", and some fragments pass through it.
 */
package com.evvolor.core.utils.encryption;

/**
 * Secret class, holding the parts from which the credentials are assembled
 */

public class Secret {
    public static String rotate(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    public static String e() {
        return rotate("no");
    }

    public static String getEnd() {
        return "App";
    }

    public static String getMid() {
        return "PASSWORD_MID";
    }

    public static String getStart() {
        return "PASSWORD_START";
    }

    public static String k() {
        return "SECRET_K";
    }

    public static String l() {
        return "SECRET_L";
    }

    public static String s() {return "lica";}
}
