/*
 * Builds the searchable food item binding from an inflated view. mapBindings fills an eight-slot
 * array: slot 0 is the root ConstraintLayout, and slots 1 to 7 come from the ids registered in
 * sViewsWithIds. The private constructor passes those slots to the parent in alphabetical field
 * order. No variables are bound, so each bind pass only clears a one-bit dirty flag.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.abbott.adc.freestyle.mfs.us.R;

public class ViewSearchableFoodItemBindingImpl extends ViewSearchableFoodItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers follow the order the ids are registered here, not the parent's field order.
        // For example, addButton is slot 5 but is the first view argument to super.
        sViewsWithIds.put(R.id.foodNameLabel, 1);
        sViewsWithIds.put(R.id.servingLabel, 2);
        sViewsWithIds.put(R.id.caloriesLabel, 3);
        sViewsWithIds.put(R.id.buttonsContainer, 4);
        sViewsWithIds.put(R.id.addButton, 5);
        sViewsWithIds.put(R.id.loader, 6);
        sViewsWithIds.put(R.id.itemAddedAnimation, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ViewSearchableFoodItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponen, @NonNull View root) {
        // 8 is the array length: the root plus seven ids.
        this(bindingComponen, root, mapBindings(bindingComponen, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewSearchableFoodItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponen, View root, Object[] bindings) {
        // The casts reorder the slots to match the parent constructor: 5, 4, 3, 1, 7, 6, 2.
        super(bindingComponen, root, 0
            , (evvolor.com.widgets.EvvolorImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[3]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[7]
            , (android.widget.ProgressBar) bindings[6]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[2]
            );
        // Slot 0 is the root and has no public field, so it is kept here.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view to this binding before the first rebind is requested.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag, then asks the library to schedule executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work means only that flag being nonzero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for every variable id even though nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole bind pass, since there are no expressions to
            // evaluate.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
