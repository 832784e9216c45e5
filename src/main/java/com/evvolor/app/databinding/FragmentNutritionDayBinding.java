/*
 * Holds typed, final references to the views of a nutrition day screen: a content list, an
 * empty-state block with its icon and button, a nutrition wheel inside its container, and a
 * summary view. The protected constructor only stores the views it receives. A subclass must
 * therefore find them in the inflated tree and pass them in parameter order.
 */
package com.evvolor.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolor.app.domains.meals.ui.NutritionSummaryView;
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class FragmentNutritionDayBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout emptyState;

    @NonNull
    public final DictionaryTextView emptyStateButton;

    @NonNull
    public final EvvolorImageView emptyStateIcon;

    @NonNull
    public final NutritionFactsWheelView nutritionWheel;

    @NonNull
    public final ConstraintLayout nutritionWheelContainer;

    @NonNull
    public final NutritionSummaryView oldNutritionSummaryView;

    @NonNull
    public final RecyclerView rvContent;
    /**
     * container and emptyState are both LinearLayout. If they are passed in swapped order, the
     * call still compiles and binds each view to the other's field.
     */
    protected FragmentNutritionDayBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout container, LinearLayout emptyState, DictionaryTextView emptyStateButton,
            EvvolorImageView emptyStateIcon, NutritionFactsWheelView nutritionWheel,
            ConstraintLayout nutritionWheelContainer, NutritionSummaryView oldNutritionSummaryView,
            RecyclerView rvContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.emptyState = emptyState;
        this.emptyStateButton = emptyStateButton;
        this.emptyStateIcon = emptyStateIcon;
        this.nutritionWheel = nutritionWheel;
        this.nutritionWheelContainer = nutritionWheelContainer;
        this.oldNutritionSummaryView = oldNutritionSummaryView;
        this.rvContent = rvContent;
    }

}
