/*
 * Exposes the eight views of R.layout.view_nutrition_meal_item as final fields. These are meal
 * type, time and calories texts, a delete EvvolorImageView, a RecyclerView for food items, two
 * plain Views and a ConstraintLayout detail container. inflate passes the layout id to
 * ViewDataBinding.inflateInternal, whose concrete binding fills the fields through the protected
 * constructor.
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
import androidx.recyclerview.widget.RecyclerView;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class ViewNutritionMealItemBinding extends ViewDataBinding {
  @NonNull
  public final DictionaryTextView caloriesText;

  @NonNull
  public final EvvolorImageView deleteMealButton;

  @NonNull
  public final View edSeparator;

  @NonNull
  public final ConstraintLayout mealDetailContainer;

  @NonNull
  public final DictionaryTextView mealTimeText;

  @NonNull
  public final DictionaryTextView mealTypeText;

  @NonNull
  public final View point;

  @NonNull
  public final RecyclerView rvFoodItems;

  /**
   * edSeparator and point are both plain Views, and the three texts share DictionaryTextView.
   * Those arguments rely on order alone, so a swap among them still compiles.
   */
  protected ViewNutritionMealItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DictionaryTextView caloriesText, EvvolorImageView deleteMealButton, View edSeparator,
      ConstraintLayout mealDetailContainer, DictionaryTextView mealTimeText,
      DictionaryTextView mealTypeText, View point, RecyclerView rvFoodItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.caloriesText = caloriesText;
    this.deleteMealButton = deleteMealButton;
    this.edSeparator = edSeparator;
    this.mealDetailContainer = mealDetailContainer;
    this.mealTimeText = mealTimeText;
    this.mealTypeText = mealTypeText;
    this.point = point;
    this.rvFoodItems = rvFoodItems;
  }

  @NonNull
  public static ViewNutritionMealItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component, which is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewNutritionMealItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. When attachToRoot is true, the inflated view is added to root before the
    // binding is returned.
    return ViewDataBinding.<ViewNutritionMealItemBinding>inflateInternal(inflater, R.layout.view_nutrition_meal_item, root, attachToRoot, component);
  }
}
