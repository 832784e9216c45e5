/*
 * Declares the abstract binding for the password bottom sheet, holding final references to the
 * sheet's views and the bindable EditPasswordViewModel. A subclass supplies setPasswordViewModel
 * and does the actual binding. The inflate methods build an instance for the bottom_sheet_password
 * layout through ViewDataBinding's internal inflation, using either the default or a given binding
 * component.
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
import com.evvolor.app.profile.password.EditPasswordViewModel;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.NonOtherSymbolEditText;
import evvolor.com.widgets.EvvolorImageView;

public abstract class BottomSheetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final NonOtherSymbolEditText etConfirmPassword;

  @NonNull
  public final NonOtherSymbolEditText etCurrentPassword;

  @NonNull
  public final NonOtherSymbolEditText etNewPassword;

  @NonNull
  public final EvvolorImageView icInfo;

  @NonNull
  public final EvvolorImageView icWorld;

  @NonNull
  public final DictionaryButton save;

  @NonNull
  public final DictionaryTextView textInfo;

  @NonNull
  public final TextInputLayout tilConfirmPassword;

  @NonNull
  public final TextInputLayout tilCurrentPassword;

  @NonNull
  public final TextInputLayout tilNewPassword;

  @NonNull
  public final DictionaryTextView title;

  @Bindable
  protected EditPasswordViewModel mPasswordViewModel;

  /**
   * _localFieldCount is how many observable slots the subclass tracks. The view arguments come
   * from the subclass's mapped bindings array and are stored as passed.
   */
  protected BottomSheetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NonOtherSymbolEditText etConfirmPassword, NonOtherSymbolEditText etCurrentPassword,
      NonOtherSymbolEditText etNewPassword, EvvolorImageView icInfo, EvvolorImageView icWorld,
      DictionaryButton save, DictionaryTextView textInfo, TextInputLayout tilConfirmPassword,
      TextInputLayout tilCurrentPassword, TextInputLayout tilNewPassword,
      DictionaryTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etConfirmPassword = etConfirmPassword;
    this.etCurrentPassword = etCurrentPassword;
    this.etNewPassword = etNewPassword;
    this.icInfo = icInfo;
    this.icWorld = icWorld;
    this.save = save;
    this.textInfo = textInfo;
    this.tilConfirmPassword = tilConfirmPassword;
    this.tilCurrentPassword = tilCurrentPassword;
    this.tilNewPassword = tilNewPassword;
    this.title = title;
  }

  /**
   * In BottomSheetPasswordBindingImpl, this stores the model, marks its dirty bit and requests a
   * rebind.
   */
  public abstract void setPasswordViewModel(@Nullable EditPasswordViewModel passwordViewModel);

  @NonNull
  public static BottomSheetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BottomSheetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is not
    // added to it.
    return ViewDataBinding.<BottomSheetPasswordBinding>inflateInternal(inflater, R.layout.bottom_sheet_password, root, attachToRoot, bindingComponent);
  }
}
