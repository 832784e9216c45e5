/*
 * Keeps the first- and last-name edit texts of the full-name bottom sheet in two-way sync with the
 * firstName and lastName LiveData of a FullNameViewModel. A new view model, a LiveData change or
 * invalidateAll sets bits in mDirtyFlags and requests a rebind. executeBindings later snapshots
 * and clears those bits, re-reads only the LiveData the bits touch, re-registers their observers
 * and pushes text into the views. In the other direction, text watchers attached on the first pass
 * call two inverse listeners, which copy typed text back into the LiveData. Every read and write
 * of mDirtyFlags happens while holding the binding's own lock.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.profile.fullName.FullNameViewModel;

public class BottomSheetFullNameBindingImpl extends BottomSheetFullNameBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array for the views found by id, slots 3 to 7. Slot 0
     * (the root) and slots 1 and 2 (the two edit texts) are not listed here.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ic_world, 3);
        sViewsWithIds.put(com.appsflyer.R.id.title, 4);
        sViewsWithIds.put(R.id.tilFirstNameLayout, 5);
        sViewsWithIds.put(R.id.tilLastNameLayout, 6);
        sViewsWithIds.put(R.id.save, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flag bits: 0x1 firstName, 0x2 lastName, 0x4 fullNameViewModel, 0x8 text watchers
    private long mDirtyFlags = 0xffffffffffffffffL;
    // Inverse Binding Event Handlers
    private InverseBindingListener firstNameETandroidTextAttrChanged = new InverseBindingListener() {
        // Runs from the text watcher on firstNameET whenever its text changes and copies the
        // current text into fullNameViewModel.firstName. If no view model is bound, or its
        // firstName is null, the typed text is not stored anywhere.
        @Override
        public void onChange() {
            // Inverse of fullNameViewModel.firstName.getValue()
            String fullNameViewmodelFirstNameGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(firstNameET);
            // fullNameViewModel
            FullNameViewModel fullNameViewModel = mFullNameViewModel;
            // fullNameViewModel.firstName
            androidx.lifecycle.MutableLiveData<String> fullNameViewModelFirstName = null;
            // fullNameViewModel != null
            boolean javaLangObjectNullFullNameViewModel = false;
            // fullNameViewModel.firstName != null
            boolean fullNameViewModelFirstNameJavaLangObjectNull1 = false;



            javaLangObjectNullFullNameViewModel = (fullNameViewModel) != (null);
            if (javaLangObjectNullFullNameViewModel) {


                fullNameViewModelFirstName = fullNameViewModel.getFirstName();

                fullNameViewModelFirstNameJavaLangObjectNull1 = (fullNameViewModelFirstName) != (null);
                if (fullNameViewModelFirstNameJavaLangObjectNull1) {




                    // If the slot-0 observer is active, this makes onFieldChange set bit 0x1 and
                    // schedule a rebind. The rebind's setText leaves the view alone when the text
                    // already matches, which ends the round trip.
                    fullNameViewModelFirstName.setValue(((String) (fullNameViewmodelFirstNameGetValue)));
                }
            }
        }
    };
    private InverseBindingListener lastNameETandroidTextAttrChanged = new InverseBindingListener() {
        // Works like the first-name listener, but feeds lastNameET's text into
        // fullNameViewModel.lastName under the same null checks.
        @Override
        public void onChange() {
            // Inverse of fullNameViewModel.lastName.getValue()
            String fullNameViewmodelLastNameGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(lastNameET);
            // fullNameViewModel
            FullNameViewModel fullNameViewModel = mFullNameViewModel;
            // fullNameViewModel.lastName
            androidx.lifecycle.MutableLiveData<String> fullNameViewModelLastName = null;
            // fullNameViewModel != null
            boolean javaLangObjectNullFullNameViewModel = false;
            // fullNameViewModel.lastName != null
            boolean fullNameViewModelLastNameJavaLangObjectNull1 = false;



            javaLangObjectNullFullNameViewModel = (fullNameViewModel) != (null);
            if (javaLangObjectNullFullNameViewModel) {


                fullNameViewModelLastName = fullNameViewModel.getLastName();

                fullNameViewModelLastNameJavaLangObjectNull1 = (fullNameViewModelLastName) != (null);
                if (fullNameViewModelLastNameJavaLangObjectNull1) {




                    fullNameViewModelLastName.setValue(((String) (fullNameViewmodelLastNameGetValue)));
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    public BottomSheetFullNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: index 0 is the root ConstraintLayout, 1 and 2 are the edit texts, and 3 to
        // 7 are the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BottomSheetFullNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields. Slot 0 is firstName and slot 1 is lastName,
        // matching the cases in onFieldChange and the ids passed to updateLiveDataRegistration.
        super(bindingComponent, root, 2
            , (com.evvolor.core.dictionary.DictionaryEditText) bindings[1]
            , (evvolor.com.widgets.EvvolorImageView) bindings[3]
            , (com.evvolor.core.dictionary.DictionaryEditText) bindings[2]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[4]
            );
        // Clears the tags left on the bound views once mapping has located them.
        this.firstNameET.setTag(null);
        this.lastNameET.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings pass, which fills both fields and attaches the text
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, replacing even the all-ones start value with 0x8
                // alone. Because the masks 0xd and 0xe both contain 0x8, the next pass still
                // re-reads and redisplays both names as well as attaching the watchers.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, that is, from a rebind request until the executeBindings
            // pass that clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the fullNameViewModel variable
        if (2 == variableId) {
            setFullNameViewModel((FullNameViewModel) variable);
        }
        else {
            // Any other id is not a variable of this layout; returning false tells the caller
            // nothing was set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFullNameViewModel(@Nullable FullNameViewModel FullNameViewModel) {
        this.mFullNameViewModel = FullNameViewModel;
        synchronized(this) {
            // Bit 0x4 is in both name masks, so the next pass reads firstName and lastName from
            // the new view model. When the view model is null, both fields are given null text.
            mDirtyFlags |= 0x4L;
        }
        // Notifies property-change listeners of this binding under variable id 2 before the rebind
        // is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot the LiveData was registered under in executeBindings; any other
        // slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeFullNameViewModelFirstName((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeFullNameViewModelLastName((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFullNameViewModelFirstName(androidx.lifecycle.MutableLiveData<String> FullNameViewModelFirstName, int fieldId) {
        // Only field id 0 counts as a change. It sets bit 0x1, so the next pass refreshes the
        // first-name text only.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFullNameViewModelLastName(androidx.lifecycle.MutableLiveData<String> FullNameViewModelLastName, int fieldId) {
        // Sets bit 0x2, so the next pass refreshes only the last-name text.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits under the lock, so a change that arrives while the views are
        // being updated sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fullNameViewModel.firstName.getValue()
        java.lang.String fullNameViewModelFirstNameGetValue = null;
        // fullNameViewModel.lastName.getValue()
        java.lang.String fullNameViewModelLastNameGetValue = null;
        // fullNameViewModel
        FullNameViewModel fullNameViewModel = mFullNameViewModel;
        // fullNameViewModel.lastName
        androidx.lifecycle.MutableLiveData<String> fullNameViewModelLastName = null;
        // fullNameViewModel.firstName
        androidx.lifecycle.MutableLiveData<String> fullNameViewModelFirstName = null;

        // 0xf covers all four bits; with none of them set, no LiveData is read or re-registered.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is the firstName, view model and watcher bits. For example, a lastName change
            // leaves dirtyFlags at 0x2, and 0x2 & 0xd is 0, so firstName is neither re-read nor
            // re-registered.
            if ((dirtyFlags & 0xdL) != 0) {
                if (fullNameViewModel != null) {
                    fullNameViewModelFirstName = fullNameViewModel.getFirstName();
                }
                // Points slot 0 at the current firstName LiveData, which is null when no view
                // model is bound.
                updateLiveDataRegistration(0, fullNameViewModelFirstName);
                if (fullNameViewModelFirstName != null) {
                    fullNameViewModelFirstNameGetValue = fullNameViewModelFirstName.getValue();
                }
            }
            // 0xe is the lastName, view model and watcher bits; a firstName-only change (0x1)
            // skips this block.
            if ((dirtyFlags & 0xeL) != 0) {
                if (fullNameViewModel != null) {
                    fullNameViewModelLastName = fullNameViewModel.getLastName();
                }
                updateLiveDataRegistration(1, fullNameViewModelLastName);
                if (fullNameViewModelLastName != null) {
                    fullNameViewModelLastNameGetValue = fullNameViewModelLastName.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // Uses the same mask as the read above, so the value shown is the one just fetched, or
            // null without a view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.firstNameET, fullNameViewModelFirstNameGetValue);
        }
        // Watchers are attached only on passes that carry bit 0x8, which is set by invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstNameET, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, firstNameETandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.lastNameET, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, lastNameETandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastNameET, fullNameViewModelLastNameGetValue);
        }
    }
}
