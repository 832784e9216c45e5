/*
 * Base type for a picker bottom sheet binding: it exposes final references to the sheet's views,
 * including a ViewStubProxy for an optional extra section, and offers static inflate factories
 * that return the concrete binding for the bottom_sheet_swc_picker layout.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.presentation.common.view.EvvolorPicker;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class BottomSheetSwcPickerBinding extends ViewDataBinding {
  @NonNull
  public final EvvolorImageView backButton;

  @NonNull
  public final DictionaryTextView bottomText;

  @NonNull
  public final DictionaryButton cancelBtn;

  @NonNull
  public final CheckBox checkboxPicker;

  @NonNull
  public final EvvolorImageView closeButton;

  @NonNull
  public final DictionaryButton confirmBtn;

  /**
   * Wraps the extra ViewStub so the inflated view and its binding, if any, can be reached once the
   * stub is inflated; before that, only the stub itself is present.
   */
  @NonNull
  public final ViewStubProxy extraViewStub;

  @NonNull
  public final EvvolorImageView icon;

  @NonNull
  public final EvvolorPicker picker;

  @NonNull
  public final DictionaryTextView subtitle;

  @NonNull
  public final DictionaryTextView title;

  @NonNull
  public final ConstraintLayout topButtonsContainer;

  /**
   * Only stores the views found by the subclass; _localFieldCount goes to the base class, which
   * the subclass passes as 0.
   */
  protected BottomSheetSwcPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EvvolorImageView backButton, DictionaryTextView bottomText, DictionaryButton cancelBtn,
      CheckBox checkboxPicker, EvvolorImageView closeButton, DictionaryButton confirmBtn,
      ViewStubProxy extraViewStub, EvvolorImageView icon, EvvolorPicker picker,
      DictionaryTextView subtitle, DictionaryTextView title, ConstraintLayout topButtonsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.bottomText = bottomText;
    this.cancelBtn = cancelBtn;
    this.checkboxPicker = checkboxPicker;
    this.closeButton = closeButton;
    this.confirmBtn = confirmBtn;
    this.extraViewStub = extraViewStub;
    this.icon = icon;
    this.picker = picker;
    this.subtitle = subtitle;
    this.title = title;
    this.topButtonsContainer = topButtonsContainer;
  }

  /**
   * Convenience overload that passes the default DataBindingComponent set through DataBindingUtil,
   * which may be null.
   */
  @NonNull
  public static BottomSheetSwcPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static BottomSheetSwcPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout through the data binding library and returns the binding it creates for
    // that layout; root and attachToRoot act as in LayoutInflater.inflate.
    return ViewDataBinding.<BottomSheetSwcPickerBinding>inflateInternal(inflater, R.layout.bottom_sheet_swc_picker, root, attachToRoot, component);
  }
}
