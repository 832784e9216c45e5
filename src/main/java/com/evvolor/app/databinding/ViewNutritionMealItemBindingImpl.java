/*
 * Holds the view references for a meal row and runs an empty bind cycle. The public constructor
 * has mapBindings collect nine views into an array: slot 0 is the root ConstraintLayout, and slots
 * 1 to 8 are the ids registered in sViewsWithIds. The private constructor casts those slots and
 * passes them to the parent in the parent's parameter order. No variables or observable fields are
 * bound, so the dirty flag only records that a rebind was asked for.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.abbott.adc.freestyle.mfs.us.R;

public class ViewNutritionMealItemBindingImpl extends ViewNutritionMealItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id is tied to its slot in the bindings array, and these numbers must match the
        // casts in the private constructor. For example, caloriesText is slot 6 and becomes the
        // first view argument to super.
        sViewsWithIds.put(R.id.edSeparator, 1);
        sViewsWithIds.put(R.id.mealDetailContainer, 2);
        sViewsWithIds.put(R.id.mealTypeText, 3);
        sViewsWithIds.put(R.id.point, 4);
        sViewsWithIds.put(R.id.mealTimeText, 5);
        sViewsWithIds.put(R.id.caloriesText, 6);
        sViewsWithIds.put(R.id.deleteMealButton, 7);
        sViewsWithIds.put(R.id.rvFoodItems, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ViewNutritionMealItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponen, @NonNull View root) {
        // 9 is the array length: the root in slot 0 plus the eight ids registered above.
        this(bindingComponen, root, mapBindings(bindingComponen, root, 9, sIncludes, sViewsWithIds));
    }
    private ViewNutritionMealItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponen, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which matches onFieldChange having nothing
        // to react to.
        super(bindingComponen, root, 0
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[6]
            , (evvolor.com.widgets.EvvolorImageView) bindings[7]
            , (android.view.View) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[5]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[3]
            , (android.view.View) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            );
        // The root is kept in its own field because slot 0 has no id entry and no parent field.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so the library can look the binding up again from the
        // view.
        setRootTag(root);
        // Starts the object dirty, so the first pending-bindings check after construction reports
        // work to do.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag in use, and setting it requests one pass through
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this object's flag is checked, since the layout has no included child bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variable id without storing anything.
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
            // With no expressions to evaluate, a bind pass only clears the flag, so
            // hasPendingBindings turns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
