/*
 * Concrete binding for the nutrition fact wheel layout: it finds the root ConstraintLayout and the
 * thirteen id-bearing views once, hands them to the parent constructor, and then has nothing to
 * bind. The layout has no variables or observed fields. The dirty flag therefore only records
 * whether a rebind was requested, and executeBindings just clears it.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;

public class ViewNutritionFactWheelBindingImpl extends ViewNutritionFactWheelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each layout id to its slot in the array that mapBindings fills. Slot 0 is the root,
        // so the ids use slots 1 to 13; for example, R.id.donutChart lands in bindings[3].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearLayout3, 1);
        sViewsWithIds.put(R.id.chartContainer, 2);
        sViewsWithIds.put(R.id.donutChart, 3);
        sViewsWithIds.put(R.id.caloriesText, 4);
        sViewsWithIds.put(R.id.countLabel, 5);
        sViewsWithIds.put(R.id.baselineGuideline, 6);
        sViewsWithIds.put(R.id.nutrientContainer, 7);
        sViewsWithIds.put(R.id.nutrient1, 8);
        sViewsWithIds.put(R.id.nutrient2, 9);
        sViewsWithIds.put(R.id.nutrient3, 10);
        sViewsWithIds.put(R.id.otherLabel, 11);
        sViewsWithIds.put(R.id.showMoreButton, 12);
        sViewsWithIds.put(R.id.rvNutritionFacts, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ViewNutritionFactWheelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the array size: the root plus the 13 mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ViewNutritionFactWheelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked. Each cast must match
        // the slot numbers above; for example, bindings[6] is the Guideline and bindings[13] is
        // the RecyclerView.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[5]
            , (com.evvolor.app.view.DonutChartView) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (com.evvolor.app.presentation.nutrition.view.wheel.NutritionItemView) bindings[8]
            , (com.evvolor.app.presentation.nutrition.view.wheel.NutritionItemView) bindings[9]
            , (com.evvolor.app.presentation.nutrition.view.wheel.NutritionItemView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[12]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's own tag. setRootTag then tags root with this binding, so
        // DataBindingUtil can find the binding again from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first bind pass, which here only resets the dirty flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is read and written only while holding this object's lock, so calls from
        // different threads see one consistent value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored. Any id and value leave the binding unchanged, and the method
        // reports true.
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
            // There are no expressions to evaluate, so a bind pass just marks the binding clean,
            // which makes hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
