/*
 * Describes the searchable food item layout as seven public view references, which a subclass
 * supplies through the protected constructor. The inflate overloads load
 * R.layout.view_searchable_food_item through ViewDataBinding.inflateInternal and return the
 * binding for that layout. The shorter overload takes the default binding component, and the
 * longer one lets the caller pass a component.
 */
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
import com.airbnb.lottie.LottieAnimationView;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

/**
 * The fields are final and set once in the constructor, so callers can read them right after
 * inflation without null checks.
 */
@SuppressWarnings("unchecked")
public abstract class ViewSearchableFoodItemBinding extends ViewDataBinding {
    @NonNull
    public final EvvolorImageView addButton;

    @NonNull
    public final ConstraintLayout buttonsContainer;

    @NonNull
    public final DictionaryTextView caloriesLabel;

    @NonNull
    public final DictionaryTextView foodNameLabel;

    @NonNull
    public final LottieAnimationView itemAddedAnimation;

    @NonNull
    public final ProgressBar loader;

    @NonNull
    public final DictionaryTextView servingLabel;

    /**
     * The view parameters come in alphabetical field order, from addButton to servingLabel. A
     * subclass must pass its views in that same order.
     */
    protected ViewSearchableFoodItemBinding(Object _bindingComponent, View _root,
        int _localFieldCount, EvvolorImageView addButton, ConstraintLayout buttonsContainer,
        DictionaryTextView caloriesLabel, DictionaryTextView foodNameLabel,
        LottieAnimationView itemAddedAnimation, ProgressBar loader,
        DictionaryTextView servingLabel) {
        // The library base takes the root and the observed field count before any view field is
        // assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.addButton = addButton;
        this.buttonsContainer = buttonsContainer;
        this.caloriesLabel = caloriesLabel;
        this.foodNameLabel = foodNameLabel;
        this.itemAddedAnimation = itemAddedAnimation;
        this.loader = loader;
        this.servingLabel = servingLabel;
    }

    /**
     * Delegates to the four-argument overload with the default component. root may be null, but
     * then attachToRoot has no parent to attach to.
     */
    @NonNull
    public static ViewSearchableFoodItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewSearchableFoodItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the fixed layout id, casts the result to this type and attaches
        // it to root only when attachToRoot is true.
        return ViewDataBinding.<ViewSearchableFoodItemBinding>inflateInternal(inflater, R.layout.view_searchable_food_item, root, attachToRoot, component);
    }
}
