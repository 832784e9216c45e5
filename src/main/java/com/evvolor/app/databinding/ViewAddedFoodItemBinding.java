/*
 * Exposes the three views of R.layout.view_added_food_item as final fields: a delete
 * EvvolorImageView, a ConstraintLayout container and a DictionaryTextView label. inflate resolves
 * a component and passes the layout id to ViewDataBinding.inflateInternal, which builds the
 * concrete binding that fills these fields.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class ViewAddedFoodItemBinding extends ViewDataBinding {
  @NonNull
  public final EvvolorImageView deleteButton;

  @NonNull
  public final ConstraintLayout foodItemContainer;

  @NonNull
  public final DictionaryTextView foodNameLabel;

  protected ViewAddedFoodItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EvvolorImageView deleteButton, ConstraintLayout foodItemContainer,
      DictionaryTextView foodNameLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteButton = deleteButton;
    this.foodItemContainer = foodItemContainer;
    this.foodNameLabel = foodNameLabel;
  }

  @NonNull
  public static ViewAddedFoodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The three-argument form fills in the default component from DataBindingUtil, so when no
    // default has been set, null is passed on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAddedFoodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. When attachToRoot is true, the inflated view is added to root, following
    // LayoutInflater's rules.
    return ViewDataBinding.<ViewAddedFoodItemBinding>inflateInternal(inflater, R.layout.view_added_food_item, root, attachToRoot, component);
  }
}
