/*
 * Concrete picker sheet binding that locates its views, wraps the extra ViewStub in a proxy tied
 * to this binding, and runs the stub's binding pass whenever its own pass runs. It has no
 * variables and observes no fields, so its dirty flag only marks whether the first pass has
 * happened.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.abbott.adc.freestyle.mfs.us.R;

public class BottomSheetSwcPickerBindingImpl extends BottomSheetSwcPickerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topButtonsContainer, 1);
        sViewsWithIds.put(R.id.backButton, 2);
        sViewsWithIds.put(R.id.closeButton, 3);
        sViewsWithIds.put(com.appsflyer.R.id.icon, 4);
        sViewsWithIds.put(com.appsflyer.R.id.title, 5);
        sViewsWithIds.put(R.id.subtitle, 6);
        sViewsWithIds.put(R.id.extraViewStub, 7);
        sViewsWithIds.put(R.id.picker, 8);
        sViewsWithIds.put(R.id.bottomText, 9);
        sViewsWithIds.put(R.id.checkboxPicker, 10);
        sViewsWithIds.put(R.id.confirmBtn, 11);
        sViewsWithIds.put(R.id.cancelBtn, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BottomSheetSwcPickerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots hold the root at 0 and the twelve id-mapped views at 1 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private BottomSheetSwcPickerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (evvolor.com.widgets.EvvolorImageView) bindings[2]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[9]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[12]
            , (android.widget.CheckBox) bindings[10]
            , (evvolor.com.widgets.EvvolorImageView) bindings[3]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[11]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[7])
            , (evvolor.com.widgets.EvvolorImageView) bindings[4]
            , (com.evvolor.app.presentation.common.view.EvvolorPicker) bindings[8]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[6]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            );
        // Linking the proxy to this binding lets it build a binding for the stub's layout, using
        // this binding's component, when the stub is inflated.
        this.extraViewStub.setContainingBinding(this);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Each pass clears the flag and then forwards to the stub's binding, so the extra section's
     * bindings are refreshed along with this sheet.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The stub's binding is null until the stub has been inflated into a layout that has a
        // binding, so only an inflated extra section is updated.
        if (extraViewStub.getBinding() != null) {
            executeBindingsOn(extraViewStub.getBinding());
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
