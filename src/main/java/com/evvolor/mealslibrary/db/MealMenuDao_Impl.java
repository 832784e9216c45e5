/*
 * A final MealMenuDao implementation whose only member reports, through an empty list, that no
 * converter classes are required.
 */
package com.evvolor.mealslibrary.db;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MealMenuDao_Impl implements MealMenuDao {
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
