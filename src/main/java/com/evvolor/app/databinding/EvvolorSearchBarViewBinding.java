package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryEditText;

import evvolor.com.widgets.EvvolorImageView;

/**
 * Holds the views of R.layout.evvolor_search_bar_view. The fields are final and non-null and are
 * set only in the constructor.
 */
public abstract class EvvolorSearchBarViewBinding extends ViewDataBinding {
  @NonNull
  public final EvvolorImageView cancelButton;

  @NonNull
  public final ConstraintLayout editTextContainer;

  @NonNull
  public final DictionaryEditText etSearch;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final DictionaryButton searchButton;

  @NonNull
  public final EvvolorImageView evvolorImageView3;

  /**
   * cancelButton and evvolorImageView3 share the type EvvolorImageView. Passing them in swapped
   * order still compiles but wires each field to the other view.
   */
  protected EvvolorSearchBarViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EvvolorImageView cancelButton, ConstraintLayout editTextContainer,
      DictionaryEditText etSearch, ProgressBar loader, DictionaryButton searchButton,
      EvvolorImageView evvolorImageView3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.editTextContainer = editTextContainer;
    this.etSearch = etSearch;
    this.loader = loader;
    this.searchButton = searchButton;
    this.evvolorImageView3 = evvolorImageView3;
  }

  /**
   * Delegates with DataBindingUtil's default component. A null root means nothing is attached,
   * whatever attachToRoot says.
   */
  @NonNull
  public static EvvolorSearchBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload that takes the component explicitly and inflates
   * R.layout.evvolor_search_bar_view.
   */
  @Deprecated
  @NonNull
  public static EvvolorSearchBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EvvolorSearchBarViewBinding>inflateInternal(inflater, R.layout.evvolor_search_bar_view, root, attachToRoot, component);
  }
}
