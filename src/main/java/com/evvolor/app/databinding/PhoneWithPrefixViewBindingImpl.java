/*
 * Finds the views of a phone-number input with a country prefix once, when the binding is built.
 * The views are an arrow ImageView and two DictionaryEditTexts, each inside a TextInputLayout.
 * mapBindings fills a six-slot array from sViewsWithIds, with the root ConstraintLayout in slot 0.
 * The private constructor casts each slot and passes them to the base class. A single dirty flag,
 * set in the constructor through invalidateAll and cleared by executeBindings, is the only state.
 * No values are bound to the views.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import com.evvolor.core.dictionary.DictionaryEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.abbott.adc.freestyle.mfs.us.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.constraintlayout.widget.ConstraintLayout;

public class PhoneWithPrefixViewBindingImpl extends PhoneWithPrefixViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrowIcon, 1);
        // Slots 2 and 4 are edit texts and 3 and 5 their layouts; the cast order in the private
        // constructor relies on this pairing.
        sViewsWithIds.put(R.id.countryET, 2);
        sViewsWithIds.put(R.id.countryLayout, 3);
        sViewsWithIds.put(R.id.phoneET, 4);
        sViewsWithIds.put(R.id.phoneLayout, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public PhoneWithPrefixViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus five ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PhoneWithPrefixViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Because the two edit texts share a class, as do the two input layouts, swapping their
        // ids would cast without error but reach the base class swapped.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (DictionaryEditText) bindings[2]
            , (TextInputLayout) bindings[3]
            , (DictionaryEditText) bindings[4]
            , (TextInputLayout) bindings[5]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag once mapBindings has used it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // At this point mDirtyFlags is all ones from its initializer; the call sets it to 0x1 and
        // asks for a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Set under the lock so it cannot interleave with the reset in executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a pass is still due; 0 only follows executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes any id, keeps nothing and reports true.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no bound expressions, clearing the flags is the entire pass.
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
