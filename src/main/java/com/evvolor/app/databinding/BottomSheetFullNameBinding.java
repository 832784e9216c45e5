/*
 * Declares the view references and the bindable FullNameViewModel variable for the full-name
 * bottom sheet: first- and last-name inputs, each inside a TextInputLayout, plus an image, a title
 * and a save button. A concrete subclass implements setFullNameViewModel. The static inflate
 * helpers create an instance from the bottom_sheet_full_name layout, the shorter one by supplying
 * DataBindingUtil's default component.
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
import com.evvolor.app.profile.fullName.FullNameViewModel;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryEditText;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class BottomSheetFullNameBinding extends ViewDataBinding {
  @NonNull
  public final DictionaryEditText firstNameET;

  @NonNull
  public final EvvolorImageView icWorld;

  @NonNull
  public final DictionaryEditText lastNameET;

  @NonNull
  public final DictionaryButton save;

  @NonNull
  public final TextInputLayout tilFirstNameLayout;

  @NonNull
  public final TextInputLayout tilLastNameLayout;

  @NonNull
  public final DictionaryTextView title;

  @Bindable
  protected FullNameViewModel mFullNameViewModel;

  /**
   * Each view argument is stored in a final field after the base constructor runs with the binding
   * component, root view and number of observable local fields.
   */
  protected BottomSheetFullNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DictionaryEditText firstNameET, EvvolorImageView icWorld, DictionaryEditText lastNameET,
      DictionaryButton save, TextInputLayout tilFirstNameLayout, TextInputLayout tilLastNameLayout,
      DictionaryTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstNameET = firstNameET;
    this.icWorld = icWorld;
    this.lastNameET = lastNameET;
    this.save = save;
    this.tilFirstNameLayout = tilFirstNameLayout;
    this.tilLastNameLayout = tilLastNameLayout;
    this.title = title;
  }

  /**
   * Abstract here; the subclass decides how storing the model leads to a rebind.
   */
  public abstract void setFullNameViewModel(@Nullable FullNameViewModel fullNameViewModel);

  @NonNull
  public static BottomSheetFullNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BottomSheetFullNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated layout is added to root; root may be null, in which
    // case its layout parameters are not applied.
    return ViewDataBinding.<BottomSheetFullNameBinding>inflateInternal(inflater, R.layout.bottom_sheet_full_name, root, attachToRoot, component);
  }
}
