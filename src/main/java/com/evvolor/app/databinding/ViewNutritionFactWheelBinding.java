/*
 * Types the thirteen id-bearing views of R.layout.view_nutrition_fact_wheel. These are a donut
 * chart with calories and count labels, three NutritionItemView views, an other label, a show-more
 * text and a RecyclerView, plus the containers and a Guideline that position them. inflate hands
 * the layout id to ViewDataBinding.inflateInternal. The concrete subclass then maps the inflated
 * views and passes them to the protected constructor, which stores each one in a final field.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionItemView;
import com.evvolor.app.view.DonutChartView;
import com.evvolor.core.dictionary.DictionaryTextView;

public abstract class ViewNutritionFactWheelBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Guideline is a layout helper that is never drawn, so this field is useful
   * only for reading or moving its position.
   */
  @NonNull
  public final Guideline baselineGuideline;

  @NonNull
  public final DictionaryTextView caloriesText;

  @NonNull
  public final ConstraintLayout chartContainer;

  @NonNull
  public final DictionaryTextView countLabel;

  @NonNull
  public final DonutChartView donutChart;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final NutritionItemView nutrient1;

  @NonNull
  public final NutritionItemView nutrient2;

  @NonNull
  public final NutritionItemView nutrient3;

  @NonNull
  public final ConstraintLayout nutrientContainer;

  @NonNull
  public final DictionaryTextView otherLabel;

  @NonNull
  public final RecyclerView rvNutritionFacts;

  @NonNull
  public final DictionaryTextView showMoreButton;

  /**
   * Parameters follow alphabetical field-name order. nutrient1 to nutrient3 share a type, as do
   * the four DictionaryTextView views and the two ConstraintLayouts, so a swap among any of them
   * compiles silently.
   */
  protected ViewNutritionFactWheelBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline baselineGuideline, DictionaryTextView caloriesText,
      ConstraintLayout chartContainer, DictionaryTextView countLabel, DonutChartView donutChart,
      LinearLayout linearLayout3, NutritionItemView nutrient1, NutritionItemView nutrient2,
      NutritionItemView nutrient3, ConstraintLayout nutrientContainer, DictionaryTextView otherLabel,
      RecyclerView rvNutritionFacts, DictionaryTextView showMoreButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baselineGuideline = baselineGuideline;
    this.caloriesText = caloriesText;
    this.chartContainer = chartContainer;
    this.countLabel = countLabel;
    this.donutChart = donutChart;
    this.linearLayout3 = linearLayout3;
    this.nutrient1 = nutrient1;
    this.nutrient2 = nutrient2;
    this.nutrient3 = nutrient3;
    this.nutrientContainer = nutrientContainer;
    this.otherLabel = otherLabel;
    this.rvNutritionFacts = rvNutritionFacts;
    this.showMoreButton = showMoreButton;
  }

  @NonNull
  public static ViewNutritionFactWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component, which is null unless one has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewNutritionFactWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding for the new view. With attachToRoot true, the view is also added to
    // root.
    return ViewDataBinding.<ViewNutritionFactWheelBinding>inflateInternal(inflater, R.layout.view_nutrition_fact_wheel, root, attachToRoot, component);
  }
}
