/*
 * Base type for a date-picker bottom sheet binding: it holds final, non-null references to the
 * sheet's buttons, checkbox, date picker, icon, texts and top button row, so callers reach views
 * without id lookups.
 */
package com.evvolor.app.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.evvolor.app.presentation.common.view.EvvolorDatePicker;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class BottomSheetSwcDatePickerBinding extends ViewDataBinding {
  @NonNull
  public final EvvolorImageView backButton;

  @NonNull
  public final DictionaryButton cancelBtn;

  @NonNull
  public final CheckBox checkboxPicker;

  @NonNull
  public final EvvolorImageView closeButton;

  @NonNull
  public final DictionaryButton confirmBtn;

  @NonNull
  public final EvvolorDatePicker datePicker;

  @NonNull
  public final EvvolorImageView icon;

  @NonNull
  public final DictionaryTextView subtitle;

  @NonNull
  public final DictionaryTextView title;

  @NonNull
  public final ConstraintLayout topButtonsContainer;

  /**
   * Receives views already located by the concrete subclass and only stores them; _localFieldCount
   * tells the base class how many observable fields the binding may register, which the subclass
   * passes as 0.
   */
  protected BottomSheetSwcDatePickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EvvolorImageView backButton, DictionaryButton cancelBtn, CheckBox checkboxPicker,
      EvvolorImageView closeButton, DictionaryButton confirmBtn, EvvolorDatePicker datePicker,
      EvvolorImageView icon, DictionaryTextView subtitle, DictionaryTextView title,
      ConstraintLayout topButtonsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.cancelBtn = cancelBtn;
    this.checkboxPicker = checkboxPicker;
    this.closeButton = closeButton;
    this.confirmBtn = confirmBtn;
    this.datePicker = datePicker;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
    this.topButtonsContainer = topButtonsContainer;
  }
}
