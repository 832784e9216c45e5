/*
 * Binds three views of R.layout.view_nutrition_item: two DictionaryTextView texts and a plain
 * View. Instances are created through inflate and ViewDataBinding.inflateInternal.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.dictionary.DictionaryTextView;

public abstract class ViewNutritionItemBinding extends ViewDataBinding {
  @NonNull
  public final DictionaryTextView percentageText;

  /**
   * Typed only as View, so it offers no text or image methods; callers can still change properties
   * such as background or visibility.
   */
  @NonNull
  public final View point;

  @NonNull
  public final DictionaryTextView typeText;

  /**
   * percentageText and typeText share a type, so swapping them compiles but binds each field to
   * the wrong view.
   */
  protected ViewNutritionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DictionaryTextView percentageText, View point, DictionaryTextView typeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.percentageText = percentageText;
    this.point = point;
    this.typeText = typeText;
  }

  @NonNull
  public static ViewNutritionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's current default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewNutritionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding, and the inflated view itself is available from its getRoot.
    return ViewDataBinding.<ViewNutritionItemBinding>inflateInternal(inflater, R.layout.view_nutrition_item, root, attachToRoot, component);
  }
}
