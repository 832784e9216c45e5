/*
 * Builds the food camera binding from an already inflated view tree and runs a binding cycle that
 * has no variables or expressions to evaluate. A static table maps each view id to a slot in an
 * array. mapBindings fills that array by walking the tree, and the private constructor casts each
 * slot to the field it belongs to. A single dirty flag, read and written under the instance lock,
 * marks a pending rebind. invalidateAll sets it and requests a rebind, and executeBindings only
 * clears it, so a rebind changes no view.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.presentation.nutrition.view.foodie.CameraMessageView;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

public class FragmentFoodieCameraBindingImpl extends FragmentFoodieCameraBinding {

    /**
     * No included layouts are tracked, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the bindings array. Slot 0 is not listed, because the
        // constructor reads the root view from it.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backButton, 1);
        sViewsWithIds.put(R.id.infoButton, 2);
        sViewsWithIds.put(R.id.previewView, 3);
        sViewsWithIds.put(R.id.imageView, 4);
        sViewsWithIds.put(R.id.shadowOverlay, 5);
        sViewsWithIds.put(R.id.flashOverlay, 6);
        sViewsWithIds.put(R.id.focusBorder, 7);
        sViewsWithIds.put(R.id.warningMessage, 8);
        sViewsWithIds.put(R.id.manualSearchButton, 9);
        sViewsWithIds.put(R.id.manualSearchText, 10);
        sViewsWithIds.put(R.id.controlPanel, 11);
        sViewsWithIds.put(R.id.galleryButton, 12);
        sViewsWithIds.put(R.id.flashButton, 13);
        sViewsWithIds.put(R.id.captureButton, 14);
        sViewsWithIds.put(R.id.focusIndicator, 15);
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;

    public FragmentFoodieCameraBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The length 16 is the root slot plus the 15 ids in sViewsWithIds, so index 15
        // (focusIndicator) is the highest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentFoodieCameraBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not the index order. For example,
        // R.id.captureButton maps to 14, so bindings[14] is the second view argument. 0 local
        // fields are passed because nothing is observed.
        super(bindingComponent, root, 0
            , (EvvolorImageView) bindings[1]
            , (EvvolorImageView) bindings[14]
            , (ConstraintLayout) bindings[11]
            , (EvvolorImageView) bindings[13]
            , (View) bindings[6]
            , (EvvolorImageView) bindings[7]
            , (EvvolorImageView) bindings[15]
            , (EvvolorImageView) bindings[12]
            , (EvvolorImageView) bindings[4]
            , (EvvolorImageView) bindings[2]
            , (ConstraintLayout) bindings[9]
            , (DictionaryTextView) bindings[10]
            , (PreviewView) bindings[3]
            , (View) bindings[5]
            , (CameraMessageView) bindings[8]
            );
        // A cast fails here, at construction, if the root view is not a FrameLayout.
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the root view's tag. setRootTag then stores this binding on the root so it can be
        // found again from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the pending flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is ever set. Any non-zero value means a rebind is pending.
                mDirtyFlags = 0x1L;
        }
        // Runs after the lock is released, so the rebind request never holds the monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that invalidateAll and executeBindings write under, so it
            // sees their latest value.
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
        // No observable field is registered, so a change notification never marks this binding
        // dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind. hasPendingBindings then returns false until
            // the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
