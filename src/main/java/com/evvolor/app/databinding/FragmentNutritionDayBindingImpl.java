/*
 * Collects the views of a nutrition day screen once at construction. They are two LinearLayouts,
 * an empty-state button and icon, a NutritionFactsWheelView with its ConstraintLayout container, a
 * NutritionSummaryView and a RecyclerView. mapBindings fills a nine-slot array using
 * sViewsWithIds, and the private constructor casts each slot in the same order for the base class.
 * The root ConstraintLayout stays in mboundView0. Dirty tracking uses a single flag set by
 * invalidateAll and cleared by executeBindings. No values are pushed into the views, so a rebind
 * pass changes nothing on screen.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.evvolor.app.domains.meals.ui.NutritionSummaryView;
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView;
import com.evvolor.core.dictionary.DictionaryTextView;
import evvolor.com.widgets.EvvolorImageView;
import com.abbott.adc.freestyle.mfs.us.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentNutritionDayBindingImpl extends FragmentNutritionDayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers 1 to 8 follow the order of the casts below; adding a view means a new slot
        // here, a larger count in mapBindings and a new cast.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.emptyState, 2);
        sViewsWithIds.put(R.id.emptyStateButton, 3);
        sViewsWithIds.put(R.id.emptyStateIcon, 4);
        sViewsWithIds.put(R.id.nutritionWheel, 5);
        sViewsWithIds.put(R.id.nutritionWheelContainer, 6);
        sViewsWithIds.put(R.id.oldNutritionSummaryView, 7);
        sViewsWithIds.put(R.id.rvContent, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentNutritionDayBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus the eight ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentNutritionDayBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 and 2 are both LinearLayouts and slot 6 is a ConstraintLayout like the root, so
        // a misplaced id among these would not fail the cast.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[2]
            , (DictionaryTextView) bindings[3]
            , (EvvolorImageView) bindings[4]
            , (NutritionFactsWheelView) bindings[5]
            , (ConstraintLayout) bindings[6]
            , (NutritionSummaryView) bindings[7]
            , (RecyclerView) bindings[8]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used to place the root in slot 0.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Lowers mDirtyFlags from its all-ones initial value to 0x1 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Runs after the lock is released; the library schedules the pass that reaches
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Shares this monitor with invalidateAll and executeBindings so reads see their writes.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores nothing and returns true for any id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Always false; the base constructor was told there are zero observed fields.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flags, which makes hasPendingBindings return false until the next
        // invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
