/*
 * Gives typed access to the five views of R.layout.view_nutrition_food_item: food name, serving
 * description and calories texts, an edit EvvolorImageView and a ConstraintLayout. inflate
 * resolves a component and passes the layout id to ViewDataBinding.inflateInternal. Its concrete
 * binding then calls the protected constructor to fill the final fields.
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

public abstract class ViewNutritionFoodItemBinding extends ViewDataBinding {
  @NonNull
  public final DictionaryTextView caloriesText;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final EvvolorImageView editButton;

  @NonNull
  public final DictionaryTextView foodNameText;

  @NonNull
  public final DictionaryTextView servingDescriptionText;

  /**
   * Three parameters share the DictionaryTextView type. caloriesText, foodNameText and
   * servingDescriptionText must arrive in that order, because the compiler cannot catch a swap.
   */
  protected ViewNutritionFoodItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DictionaryTextView caloriesText, ConstraintLayout constraintLayout3,
      EvvolorImageView editButton, DictionaryTextView foodNameText,
      DictionaryTextView servingDescriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.caloriesText = caloriesText;
    this.constraintLayout3 = constraintLayout3;
    this.editButton = editButton;
    this.foodNameText = foodNameText;
    this.servingDescriptionText = servingDescriptionText;
  }

  @NonNull
  public static ViewNutritionFoodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component, or null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewNutritionFoodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, a non-null root only supplies layout parameters, and the view is
    // returned unattached.
    return ViewDataBinding.<ViewNutritionFoodItemBinding>inflateInternal(inflater, R.layout.view_nutrition_food_item, root, attachToRoot, component);
  }
}
