/*
 * Gives typed access to the views of the manual food search screen. These are a search bar, a back
 * button, and three sections (added items, search results and pre-filled recent items), each
 * holding its own list, plus an empty view and a save button in its container. The static inflate
 * methods inflate R.layout.fragment_nutrition_manual_search and return the binding the library
 * maps to it. The constructor keeps each view in a final field for the life of that binding.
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
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView;
import com.evvolor.app.presentation.common.view.EvvolorSearchBar;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public abstract class FragmentNutritionManualSearchBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout addedItems;

    @NonNull
    public final EvvolorRecyclerView addedItemsRV;

    @NonNull
    public final EvvolorImageView backBtn;

    @NonNull
    public final ConstraintLayout emptyView;

    @NonNull
    public final ConstraintLayout preFilledItems;

    @NonNull
    public final EvvolorRecyclerView preFilledRV;

    @NonNull
    public final DictionaryTextView recentItemsText;

    @NonNull
    public final DictionaryButton saveButton;

    @NonNull
    public final ConstraintLayout saveButtonContainer;

    @NonNull
    public final EvvolorSearchBar searchBar;

    @NonNull
    public final ConstraintLayout searchResults;

    @NonNull
    public final EvvolorRecyclerView searchResultsRV;
    /**
     * Arguments are stored in parameter order. Several share the type ConstraintLayout or
     * EvvolorRecyclerView, so a reordered call compiles and binds views to the wrong fields.
     */
    protected FragmentNutritionManualSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout addedItems, EvvolorRecyclerView addedItemsRV, EvvolorImageView backBtn,
            ConstraintLayout emptyView, ConstraintLayout preFilledItems, EvvolorRecyclerView preFilledRV,
            DictionaryTextView recentItemsText, DictionaryButton saveButton,
            ConstraintLayout saveButtonContainer, EvvolorSearchBar searchBar,
            ConstraintLayout searchResults, EvvolorRecyclerView searchResultsRV) {
        // Runs first, as Java requires. _localFieldCount is how many observed fields the base
        // class tracks, and FragmentNutritionManualSearchBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.addedItems = addedItems;
        this.addedItemsRV = addedItemsRV;
        this.backBtn = backBtn;
        this.emptyView = emptyView;
        this.preFilledItems = preFilledItems;
        this.preFilledRV = preFilledRV;
        this.recentItemsText = recentItemsText;
        this.saveButton = saveButton;
        this.saveButtonContainer = saveButtonContainer;
        this.searchBar = searchBar;
        this.searchResults = searchResults;
        this.searchResultsRV = searchResultsRV;
    }

    /**
     * Uses DataBindingUtil's default component. root may be null. When attachToRoot is true and
     * root is non-null, the inflated tree is added to root.
     */
    @NonNull
    public static FragmentNutritionManualSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Hands the untyped component to inflateInternal and casts the result to this type, so the
     * caller gets the binding for this layout. The three-argument overload covers the usual case.
     */
    @NonNull
    @Deprecated
    public static FragmentNutritionManualSearchBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<FragmentNutritionManualSearchBinding>inflateInternal(inflater, R.layout.fragment_nutrition_manual_search, root, attachToRoot, component);
    }
}
