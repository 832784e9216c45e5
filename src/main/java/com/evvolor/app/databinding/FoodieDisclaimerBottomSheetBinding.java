/*
 * Base binding for a food disclaimer bottom sheet: it holds a close button, a title and three
 * disclaimer text sections as final references, and its static inflate methods inflate
 * foodie_disclaimer_bottom_sheet and return the binding the data binding library creates for it.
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

import evvolor.com.widgets.EvvolorImageView;

public abstract class FoodieDisclaimerBottomSheetBinding extends ViewDataBinding {
  @NonNull
  public final EvvolorImageView close;

  @NonNull
  public final DictionaryTextView disclaimerSection0;

  @NonNull
  public final DictionaryTextView disclaimerSection1;

  @NonNull
  public final DictionaryTextView disclaimerSection2;

  @NonNull
  public final DictionaryTextView disclaimerTitle;

  /**
   * Only stores the views handed in by the concrete binding; _localFieldCount goes to the base
   * class, which sizes its observer slots from it.
   */
  protected FoodieDisclaimerBottomSheetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EvvolorImageView close, DictionaryTextView disclaimerSection0,
      DictionaryTextView disclaimerSection1, DictionaryTextView disclaimerSection2,
      DictionaryTextView disclaimerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.disclaimerSection0 = disclaimerSection0;
    this.disclaimerSection1 = disclaimerSection1;
    this.disclaimerSection2 = disclaimerSection2;
    this.disclaimerTitle = disclaimerTitle;
  }

  /**
   * Convenience overload that forwards to the four-argument inflate using the default
   * DataBindingComponent, which may be null.
   */
  @NonNull
  public static FoodieDisclaimerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FoodieDisclaimerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot behave as in LayoutInflater.inflate; the component is passed to the
    // library as an untyped object.
    return ViewDataBinding.<FoodieDisclaimerBottomSheetBinding>inflateInternal(inflater, R.layout.foodie_disclaimer_bottom_sheet, root, attachToRoot, component);
  }
}
