/*
 * Binds the email field two ways to the view model's email LiveData. Setting the model or a change
 * in that LiveData sets bits in mDirtyFlags and requests a rebind. executeBindings then takes and
 * clears the flags under the lock, re-registers the LiveData observer and pushes the current value
 * into the field. On a full invalidation it also installs a text watcher whose listener writes
 * typed text back into the LiveData. Flag 0x1 marks a LiveData change, 0x2 a new model and 0x4 a
 * full invalidation.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;

public class BottomSheetEmailBindingImpl extends BottomSheetEmailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots in the array that mapBindings fills; slot 0 is the root and slot
        // 1 the email field, which is not in this table, so six slots are needed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ic_world, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.tilEmailLayout, 4);
        sViewsWithIds.put(R.id.save, 5);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;
    /**
     * Runs when the field's text changes and copies it into the model's email LiveData; does
     * nothing when the model or its LiveData is null.
     */
    private InverseBindingListener emailETTextChangedListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of mEmailViewModel.email.getValue()
            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(emailET);
            com.evvolor.app.profile.email.EmailViewModel mEmailViewModel = BottomSheetEmailBindingImpl.this.mEmailViewModel;
            // mEmailViewModel != null
            boolean mEmailViewModelJavaLangObjectNull = false;
            // mEmailViewModel.email
            androidx.lifecycle.MutableLiveData<java.lang.String> email = null;
            // mEmailViewModel.email != null
            boolean mEmailViewModelEmailJavaLangObjectNull = false;

            mEmailViewModelJavaLangObjectNull = (mEmailViewModel) != (null);
            if (mEmailViewModelJavaLangObjectNull) {

                email = mEmailViewModel.getEmail();

                mEmailViewModelEmailJavaLangObjectNull = (email) != (null);
                if (mEmailViewModelEmailJavaLangObjectNull) {
                    email.setValue(((java.lang.String) (textString)));
                }
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1L;

    public BottomSheetEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private BottomSheetEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives one observable slot, index 0, used for the email
        // LiveData.
        super(bindingComponent, root, 1
                , (com.evvolor.core.dictionary.DictionaryEditText) bindings[1]
                , (evvolor.com.widgets.EvvolorImageView) bindings[2]
                , (com.evvolor.core.dictionary.DictionaryButton) bindings[5]
                , (com.google.android.material.textfield.TextInputLayout) bindings[4]
                , (com.evvolor.core.dictionary.DictionaryTextView) bindings[3]
        );
        // Tags used by mapBindings to find these views are cleared once the references are taken.
        this.emailET.setTag(null);
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the flags; 0x4 alone still drives every binding, because
            // executeBindings tests against 0x7 and 0x4.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial 0x4, means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 1, the same id passed to notifyPropertyChanged below, is accepted; any
        // other id returns false and changes nothing.
        if (1 == variableId) {
            setEmailViewModel((com.evvolor.app.profile.email.EmailViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setEmailViewModel(@Nullable com.evvolor.app.profile.email.EmailViewModel EmailViewModel) {
        this.mEmailViewModel = EmailViewModel;
        synchronized (this) {
            // OR keeps bits already pending, e.g. a pending 0x4 plus this gives 0x6, so the
            // watcher is still installed on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the email LiveData registered in executeBindings; other slots report
                // no change.
                return onChangeEmail((androidx.lifecycle.MutableLiveData) object, fieldId);
        }
        return false;
    }

    private boolean onChangeEmail(androidx.lifecycle.MutableLiveData<java.lang.String> EmailViewModelEmail, int fieldId) {
        // Field id 0 is a change of the whole LiveData value; only that marks the email binding
        // dirty and returns true so a rebind follows.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared in one locked step, so a change arriving during this
            // pass sets new bits and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.evvolor.app.profile.email.EmailViewModel mEmailViewModel = this.mEmailViewModel;
        java.lang.String emailViewModelEmailGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> emailViewModelEmail = null;
        if ((dirtyFlags & 0x7L) != 0) {




            if (mEmailViewModel != null) {
                // read emailViewModel.email
                emailViewModelEmail = mEmailViewModel.getEmail();
            }
            // Re-registering on each relevant pass moves the observer to the current model's
            // LiveData; with no model, null is registered and the earlier LiveData is no longer
            // observed.
            updateLiveDataRegistration(0, emailViewModelEmail);


            if (emailViewModelEmail != null) {
                // read emailViewModel.email.getValue()
                emailViewModelEmailGetValue = emailViewModelEmail.getValue();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Traced: a fresh binding with a model set has flags 0x6; 0x6 & 0x7 is nonzero, so the
            // field gets the current value, or null when there is no model or value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailET, emailViewModelEmailGetValue);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The watcher is attached only on a full invalidation (0x4), so model swaps and
            // LiveData changes keep the one listener instead of adding another.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailET, null, null, null, emailETTextChangedListener);
        }
    }
    /* flag mapping
        flag 0 (0x1L): emailViewModel.email
        flag 1 (0x2L): emailViewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
