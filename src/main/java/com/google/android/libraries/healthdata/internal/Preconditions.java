/*
 * Static guards that throw IllegalArgumentException for bad arguments or IllegalStateException for
 * bad state when the condition is false, with no message, a message turned to text by
 * String.valueOf, or a template filled by lenientFormat.
 */
package com.google.android.libraries.healthdata.internal;

import com.google.common.base.Strings;

/** Argument and state checks; the messages take %s placeholders. */
public final class Preconditions {

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkArgument(boolean expression, Object message) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(message));
    }
  }

  public static void checkArgumentWithFormat(boolean expression, String template, Object... args) {
    if (!expression) {
      // lenientFormat puts each argument in place of the next %s and appends surplus arguments in
      // brackets instead of failing, so a template and arguments that disagree still give a
      // message.
      throw new IllegalArgumentException(Strings.lenientFormat(template, args));
    }
  }

  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }

  public static void checkState(boolean expression, Object message) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(message));
    }
  }

  public static void checkStateWithFormat(boolean expression, String template, Object... args) {
    if (!expression) {
      throw new IllegalStateException(Strings.lenientFormat(template, args));
    }
  }

  private Preconditions() {}
}
