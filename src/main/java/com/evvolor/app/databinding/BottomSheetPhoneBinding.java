/*
 * Declares the abstract binding for the phone bottom sheet, holding final references to its
 * country and phone edit texts, their layouts, the icon, title and save button. It also holds the
 * bindable PhoneViewModel that a subclass sets and binds. The inflate methods create an instance
 * for the bottom_sheet_phone layout through ViewDataBinding's internal inflation.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.google.android.material.textfield.TextInputLayout;
import com.evvolor.app.profile.phone.PhoneViewModel;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryEditText;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class BottomSheetPhoneBinding extends ViewDataBinding {
  @NonNull
  public final DictionaryEditText countryET;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final EvvolorImageView icWorld;

  @NonNull
  public final DictionaryEditText phoneET;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final DictionaryButton save;

  @NonNull
  public final DictionaryTextView title;

  @Bindable
  protected PhoneViewModel mPhoneViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks. The views come from
   * the subclass's mapped bindings array and are stored as passed.
   */
  protected BottomSheetPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DictionaryEditText countryET, TextInputLayout countryLayout, EvvolorImageView icWorld,
      DictionaryEditText phoneET, TextInputLayout phoneLayout, DictionaryButton save,
      DictionaryTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countryET = countryET;
    this.countryLayout = countryLayout;
    this.icWorld = icWorld;
    this.phoneET = phoneET;
    this.phoneLayout = phoneLayout;
    this.save = save;
    this.title = title;
  }

  public abstract void setPhoneViewModel(@Nullable PhoneViewModel phoneViewModel);

  @NonNull
  public static BottomSheetPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BottomSheetPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return ViewDataBinding.<BottomSheetPhoneBinding>inflateInternal(inflater, R.layout.bottom_sheet_phone, root, attachToRoot, bindingComponent);
  }
}
