/*
 * Concrete date-picker sheet binding that only locates views: it maps ten view ids into an 11-slot
 * array, passes the views to its parent, and has no variables or observed fields. Its dirty flag
 * exists only so hasPendingBindings reports true until the first binding pass clears it.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.abbott.adc.freestyle.mfs.us.R;

public class BottomSheetSwcDatePickerBindingImpl extends BottomSheetSwcDatePickerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The root ConstraintLayout takes slot 0 and is found by tag, so the id map starts at 1.
        sViewsWithIds.put(R.id.topButtonsContainer, 1);
        sViewsWithIds.put(R.id.backButton, 2);
        sViewsWithIds.put(R.id.closeButton, 3);
        sViewsWithIds.put(com.appsflyer.R.id.icon, 4);
        sViewsWithIds.put(com.appsflyer.R.id.title, 5);
        sViewsWithIds.put(R.id.subtitle, 6);
        sViewsWithIds.put(R.id.datePicker, 7);
        sViewsWithIds.put(R.id.checkboxPicker, 8);
        sViewsWithIds.put(R.id.confirmBtn, 9);
        sViewsWithIds.put(R.id.cancelBtn, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BottomSheetSwcDatePickerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots hold the root at 0 and the ten id-mapped views at 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private BottomSheetSwcDatePickerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, so no LiveData or observable is ever registered and onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0
            , (evvolor.com.widgets.EvvolorImageView) bindings[2]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[10]
            , (android.widget.CheckBox) bindings[8]
            , (evvolor.com.widgets.EvvolorImageView) bindings[3]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[9]
            , (com.evvolor.app.presentation.common.view.EvvolorDatePicker) bindings[7]
            , (evvolor.com.widgets.EvvolorImageView) bindings[4]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[6]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough to mark work pending because there is nothing else to
                // track.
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
        // Reports success for every variable id without storing anything, since the layout
        // declares no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The binding pass only clears the flag, so after one pass hasPendingBindings returns
        // false.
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
