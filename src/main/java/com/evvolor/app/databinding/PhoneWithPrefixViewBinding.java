/*
 * Gives typed access to the views of R.layout.phone_with_prefix_view: an arrow ImageView, two
 * DictionaryEditText views and two TextInputLayout views. Callers get an instance from inflate,
 * which hands the layout id to ViewDataBinding.inflateInternal. The resulting binding's
 * constructor then stores each view once in a final field.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.google.android.material.textfield.TextInputLayout;
import com.evvolor.core.dictionary.DictionaryEditText;

public abstract class PhoneWithPrefixViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final DictionaryEditText countryET;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final DictionaryEditText phoneET;

  @NonNull
  public final TextInputLayout phoneLayout;

  /**
   * countryET and phoneET share one type, and so do countryLayout and phoneLayout. Passing either
   * pair in swapped order still compiles but wires each field to the other view.
   */
  protected PhoneWithPrefixViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrowIcon, DictionaryEditText countryET, TextInputLayout countryLayout,
      DictionaryEditText phoneET, TextInputLayout phoneLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowIcon = arrowIcon;
    this.countryET = countryET;
    this.countryLayout = countryLayout;
    this.phoneET = phoneET;
    this.phoneLayout = phoneLayout;
  }

  @NonNull
  public static PhoneWithPrefixViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever component DataBindingUtil currently holds as its default, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PhoneWithPrefixViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PhoneWithPrefixViewBinding>inflateInternal(inflater, R.layout.phone_with_prefix_view, root, attachToRoot, component);
  }
}
