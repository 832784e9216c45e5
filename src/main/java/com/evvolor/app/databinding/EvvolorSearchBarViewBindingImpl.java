/*
 * Looks up the views of a search bar layout once at construction: two image views, an edit-text
 * container, a DictionaryEditText, a ProgressBar and a DictionaryButton under a root
 * ConstraintLayout. mapBindings places each view in the array slot named in sViewsWithIds, and the
 * private constructor casts each slot for the base class. A single dirty flag tracks whether a
 * rebind is pending. invalidateAll sets the flag and schedules a pass, and executeBindings clears
 * it without writing to any view, because the layout binds no expressions.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.evvolor.core.dictionary.DictionaryButton;
import com.evvolor.core.dictionary.DictionaryEditText;
import evvolor.com.widgets.EvvolorImageView;
import com.abbott.adc.freestyle.mfs.us.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class EvvolorSearchBarViewBindingImpl extends EvvolorSearchBarViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each id maps to its slot in the bindings array; 0 is left for the root, so numbering
        // starts at 1.
        sViewsWithIds.put(R.id.cancelButton, 1);
        sViewsWithIds.put(R.id.editTextContainer, 2);
        sViewsWithIds.put(R.id.etSearch, 3);
        sViewsWithIds.put(R.id.loader, 4);
        sViewsWithIds.put(R.id.searchButton, 5);
        sViewsWithIds.put(R.id.evvolorImageView3, 6);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public EvvolorSearchBarViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private EvvolorSearchBarViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 and 6 are both image views, so swapping their ids in sViewsWithIds would still
        // cast cleanly but hand the base class the wrong views.
        super(bindingComponent, root, 0
            , (EvvolorImageView) bindings[1]
            , (ConstraintLayout) bindings[2]
            , (DictionaryEditText) bindings[3]
            , (ProgressBar) bindings[4]
            , (DictionaryButton) bindings[5]
            , (EvvolorImageView) bindings[6]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag now that mapBindings has used it to place the root in slot 0.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Instance initializers have already set mDirtyFlags to all ones by this point; this call
        // lowers it to 0x1 and requests the first rebind.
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
        // Reads under the same monitor that invalidateAll and executeBindings write with, so a
        // check from another thread sees a settled value.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any id and returns true without storing anything or touching the flags.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Always false, matching the zero observed fields passed to the base constructor.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The only work a rebind does here is resetting the flags to 0.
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
