/*
 * Builds the line graph binding from an inflated view tree. A static table gives each view id an
 * array slot, mapBindings fills the array by walking the tree, and the private constructor casts
 * the slots into the superclass fields in that class's alphabetical parameter order. One dirty
 * flag, guarded by the instance lock, marks a pending rebind. invalidateAll sets it and
 * executeBindings only clears it, so a rebind updates no view.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;

import evvolor.com.widgets.EvvolorTextView;

public class LineGraphBindingImpl extends LineGraphBinding  {

    /**
     * No included layouts are tracked, so mapBindings gets null.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The ids take slots 1 to 17, and slot 0 holds the root, so the array length passed below
        // is 18. Resource ids guideline_left and guideline_bottom feed the fields guidelineLeft
        // and guidelineBottom.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_left, 1);
        sViewsWithIds.put(R.id.guideline_bottom, 2);
        sViewsWithIds.put(R.id.fourthValue, 3);
        sViewsWithIds.put(R.id.fourthDottedLine, 4);
        sViewsWithIds.put(R.id.thirdValue, 5);
        sViewsWithIds.put(R.id.thirdDottedLine, 6);
        sViewsWithIds.put(R.id.secondValue, 7);
        sViewsWithIds.put(R.id.secondDottedLine, 8);
        sViewsWithIds.put(R.id.firstValue, 9);
        sViewsWithIds.put(R.id.firstDottedLine, 10);
        sViewsWithIds.put(R.id.firstWeekDay, 11);
        sViewsWithIds.put(R.id.secondWeekDay, 12);
        sViewsWithIds.put(R.id.thirdWeekDay, 13);
        sViewsWithIds.put(R.id.fourthWeekDay, 14);
        sViewsWithIds.put(R.id.fifthWeekDay, 15);
        sViewsWithIds.put(R.id.sixthWeekDay, 16);
        sViewsWithIds.put(R.id.seventhWeekDay, 17);
    }

    public LineGraphBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private LineGraphBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is alphabetical by field. R.id.fifthWeekDay maps to 15, so bindings[15] is the
        // first view argument. guidelineBottom and guidelineLeft take slots 2 and 1, and
        // lineLayout takes the root slot 0.
        super(bindingComponent, root, 0
            , (EvvolorTextView) bindings[15]
            , (View) bindings[10]
            , (EvvolorTextView) bindings[9]
            , (EvvolorTextView) bindings[11]
            , (View) bindings[4]
            , (EvvolorTextView) bindings[3]
            , (EvvolorTextView) bindings[14]
            , (Guideline) bindings[2]
            , (Guideline) bindings[1]
            , (FrameLayout) bindings[0]
            , (View) bindings[8]
            , (EvvolorTextView) bindings[7]
            , (EvvolorTextView) bindings[12]
            , (EvvolorTextView) bindings[17]
            , (EvvolorTextView) bindings[16]
            , (View) bindings[6]
            , (EvvolorTextView) bindings[5]
            , (EvvolorTextView) bindings[13]
            );
        // There is no separate root field: the root is already stored as lineLayout, so its tag is
        // cleared through that field before setRootTag stores this binding on it.
        this.lineLayout.setTag(null);
        setRootTag(root);
        // Sets the pending flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used. Any non-zero value means a rebind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Uses the same lock as the writes in invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored. The method returns true for any id and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so a change never marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind. hasPendingBindings then reports false until
            // the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
