/*
 * Builds the manual search binding from an inflated view tree. It maps view ids to array slots,
 * casts each slot into the superclass field it belongs to, and tracks one pending-rebind flag. The
 * flag is set by invalidateAll and cleared by executeBindings under the instance lock. No
 * variables or expressions exist here, so a rebind leaves every view as it is.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.presentation.common.view.EvvolorRecyclerView;
import com.evvolor.app.presentation.common.view.EvvolorSearchBar;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public class FragmentNutritionManualSearchBindingImpl extends FragmentNutritionManualSearchBinding  {

    /**
     * Null: no included layouts are tracked for mapBindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is reserved for the root view, so the ids take slots 1 to 12 and the array length
        // passed below is 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backBtn, 1);
        sViewsWithIds.put(R.id.searchBar, 2);
        sViewsWithIds.put(R.id.addedItems, 3);
        sViewsWithIds.put(R.id.addedItemsRV, 4);
        sViewsWithIds.put(R.id.emptyView, 5);
        sViewsWithIds.put(R.id.searchResults, 6);
        sViewsWithIds.put(R.id.searchResultsRV, 7);
        sViewsWithIds.put(R.id.preFilledItems, 8);
        sViewsWithIds.put(R.id.recentItemsText, 9);
        sViewsWithIds.put(R.id.preFilledRV, 10);
        sViewsWithIds.put(R.id.saveButtonContainer, 11);
        sViewsWithIds.put(R.id.saveButton, 12);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public FragmentNutritionManualSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentNutritionManualSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order. For example, R.id.searchBar maps to 2,
        // so bindings[2] becomes the searchBar argument, the tenth view in the list.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[3]
            , (EvvolorRecyclerView) bindings[4]
            , (EvvolorImageView) bindings[1]
            , (ConstraintLayout) bindings[5]
            , (ConstraintLayout) bindings[8]
            , (EvvolorRecyclerView) bindings[10]
            , (DictionaryTextView) bindings[9]
            , (DictionaryButton) bindings[12]
            , (ConstraintLayout) bindings[11]
            , (EvvolorSearchBar) bindings[2]
            , (ConstraintLayout) bindings[6]
            , (EvvolorRecyclerView) bindings[7]
            );
        // The cast throws at construction if the layout's root view is not a ConstraintLayout.
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag so that setRootTag can store this binding on the root, where it
        // can be found again from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the pending flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used. Any non-zero value counts as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Takes the lock that invalidateAll and executeBindings hold when they write the flag.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored. The method returns true whatever id and value it gets.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
