/*
 * Declares the view references and the bindable EmailViewModel variable for the email bottom
 * sheet: an email input inside a TextInputLayout, an image, a title and a save button. A concrete
 * subclass implements setEmailViewModel to store the model and schedule a rebind. The static
 * inflate helpers build an instance from the bottom_sheet_email layout.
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
import com.evvolor.app.profile.email.EmailViewModel;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryEditText;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class BottomSheetEmailBinding extends ViewDataBinding {
  @NonNull
  public final DictionaryEditText emailET;

  @NonNull
  public final EvvolorImageView icWorld;

  @NonNull
  public final DictionaryButton save;

  @NonNull
  public final TextInputLayout tilEmailLayout;

  @NonNull
  public final DictionaryTextView title;

  @Bindable
  protected EmailViewModel mEmailViewModel;

  protected BottomSheetEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DictionaryEditText emailET, EvvolorImageView icWorld, DictionaryButton save,
      TextInputLayout tilEmailLayout, DictionaryTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emailET = emailET;
    this.icWorld = icWorld;
    this.save = save;
    this.tilEmailLayout = tilEmailLayout;
    this.title = title;
  }

  /**
   * A null model is accepted; the shown subclass then gives the email field null text on the next
   * bind.
   */
  public abstract void setEmailViewModel(@Nullable EmailViewModel emailViewModel);

  @NonNull
  public static BottomSheetEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Both overloads end at inflateInternal with bottom_sheet_email; this form supplies
    // DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BottomSheetEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BottomSheetEmailBinding>inflateInternal(inflater, R.layout.bottom_sheet_email, root, attachToRoot, component);
  }
}
