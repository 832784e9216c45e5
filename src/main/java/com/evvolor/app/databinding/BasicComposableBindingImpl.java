/*
 * Holds a layout whose root ConstraintLayout contains a ComposeView and a DictionaryButton. It
 * finds both views once at construction and passes them to the base binding. sViewsWithIds tells
 * mapBindings which array slot each view id fills. The constructor then tags the root, sets the
 * single dirty flag and asks for a rebind. With no variables and no observed fields,
 * executeBindings only clears that flag, so hasPendingBindings is true from construction until the
 * first rebind pass runs.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.compose.ui.platform.ComposeView;
import com.evvolor.core.dictionary.DictionaryButton;
import com.abbott.adc.freestyle.mfs.us.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.constraintlayout.widget.ConstraintLayout;

public class BasicComposableBindingImpl extends BasicComposableBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because mapBindings keeps slot 0 for the root view.
        sViewsWithIds.put(R.id.composeView, 1);
        sViewsWithIds.put(R.id.confirmBtn, 2);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public BasicComposableBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array length 3 is the root plus the two ids above; an id missing from the inflated
        // tree leaves its slot null, and casting null succeeds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BasicComposableBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange has nothing to
        // handle; a view whose class differs from its cast throws ClassCastException here.
        super(bindingComponent, root, 0
            , (ComposeView) bindings[1]
            , (DictionaryButton) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initializers run right after super returns, so mDirtyFlags holds all ones only
        // until this call sets it to 0x1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding has, so setting it marks everything dirty.
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock; the library schedules the pass that ends in executeBindings.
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

    /**
     * No variable is stored: every id returns true and the dirty flags stay as they are.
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
        synchronized(this) {
            // Nothing is written to the views, so a rebind pass only resets the flags to 0, after
            // which hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
