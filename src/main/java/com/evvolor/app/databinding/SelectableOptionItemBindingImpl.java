/*
 * Holds the views of a selectable option row: an ImageView, two ConstraintLayouts and a
 * DictionaryTextView inside a root RelativeLayout. mapBindings fills a five-slot array from
 * sViewsWithIds. Unlike the layouts with a ConstraintLayout root, this one passes the root in slot
 * 0 to the base class as its last argument and keeps no mboundView0 of its own. A single dirty
 * flag tracks pending rebinds, and executeBindings only clears it, because no values are bound.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.evvolor.core.dictionary.DictionaryTextView;
import com.abbott.adc.freestyle.mfs.us.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SelectableOptionItemBindingImpl extends SelectableOptionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Numbering starts at 1 because slot 0 holds the root RelativeLayout.
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.inner, 2);
        sViewsWithIds.put(R.id.innerBox, 3);
        sViewsWithIds.put(R.id.label, 4);
    }

    public SelectableOptionItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SelectableOptionItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root from slot 0 goes to the base class last, after the four id'd views; slots 2 and
        // 3 share a class, so their order depends on the ids above.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ConstraintLayout) bindings[2]
            , (ConstraintLayout) bindings[3]
            , (DictionaryTextView) bindings[4]
            , (RelativeLayout) bindings[0]
            );
        // Clears the tag on outer, the base-class view field; this binding has no separate root
        // field.
        this.outer.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the binding's only flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Uses the same monitor as the writers, so the check sees their latest value.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every id without storing the object.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Always false, in line with the zero observed fields given to the base constructor.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // A pass only resets the flags to 0.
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
