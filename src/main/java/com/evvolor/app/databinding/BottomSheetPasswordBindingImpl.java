/*
 * Keeps the current, new and confirm password edit texts of the password bottom sheet in two-way
 * sync with three LiveData of an EditPasswordViewModel. Setting the view model, a LiveData change
 * or invalidateAll marks bits in mDirtyFlags and requests a rebind. executeBindings then snapshots
 * and clears the bits, re-reads and re-observes only the affected LiveData, and writes their
 * values into the views. Text watchers attached on the first pass drive three inverse listeners
 * that copy typed text back into the matching LiveData. mDirtyFlags is only touched while holding
 * the binding's lock.
 */
package com.evvolor.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.profile.password.EditPasswordViewModel;

public class BottomSheetPasswordBindingImpl extends BottomSheetPasswordBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to the slots found by id, 4 to 11. Slot 0 is the root and slots 1 to 3 are the
     * password edit texts.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.ic_world, 4);
        sViewsWithIds.put(com.appsflyer.R.id.title, 5);
        sViewsWithIds.put(R.id.ic_info, 6);
        sViewsWithIds.put(R.id.textInfo, 7);
        sViewsWithIds.put(R.id.tilCurrentPassword, 8);
        sViewsWithIds.put(R.id.tilNewPassword, 9);
        sViewsWithIds.put(R.id.tilConfirmPassword, 10);
        sViewsWithIds.put(R.id.save, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // dirty flag bits: 0x1 confirmPassword, 0x2 currentPassword, 0x4 newPassword,
    // 0x8 passwordViewModel, 0x10 text watchers
    private long mDirtyFlags = 0xffffffffffffffffL;
    // Inverse Binding Event Handlers
    private InverseBindingListener etConfirmPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Fires from the watcher on etConfirmPassword and copies its text into
        // passwordViewModel.confirmPassword. Without a view model, or with a null confirmPassword,
        // the typed text is not stored.
        @Override
        public void onChange() {
            // Inverse of passwordViewModel.confirmPassword.getValue()
            String passwordViewModelConfirmPasswordGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etConfirmPassword);
            // passwordViewModel
            EditPasswordViewModel passwordViewModel = mPasswordViewModel;
            // passwordViewModel.confirmPassword
            androidx.lifecycle.MutableLiveData<String> passwordViewModelConfirmPassword = null;
            // passwordViewModel != null
            boolean javaLangObjectNullPasswordViewModel = false;
            // passwordViewModel.confirmPassword != null
            boolean passwordViewModelConfirmPasswordJavaLangObjectNull1 = false;



            javaLangObjectNullPasswordViewModel = (passwordViewModel) != (null);
            if (javaLangObjectNullPasswordViewModel) {


                passwordViewModelConfirmPassword = passwordViewModel.getConfirmPassword();

                passwordViewModelConfirmPasswordJavaLangObjectNull1 = (passwordViewModelConfirmPassword) != (null);
                if (passwordViewModelConfirmPasswordJavaLangObjectNull1) {




                    // If the slot-0 observer is active, this sets bit 0x1 and schedules a rebind.
                    // setText then finds the text unchanged and leaves the view alone, ending the
                    // round trip.
                    passwordViewModelConfirmPassword.setValue(((String) (passwordViewModelConfirmPasswordGetValue)));
                }
            }
        }
    };
    private InverseBindingListener etCurrentPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for etCurrentPassword, writing into passwordViewModel.currentPassword.
        @Override
        public void onChange() {
            // Inverse of passwordViewModel.currentPassword.getValue()
            String passwordViewModelCurrentPasswordGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etCurrentPassword);
            // passwordViewModel
            EditPasswordViewModel passwordViewModel = mPasswordViewModel;
            // passwordViewModel.currentPassword
            androidx.lifecycle.MutableLiveData<String> passwordViewModelCurrentPassword = null;
            // passwordViewModel != null
            boolean javaLangObjectNullPasswordViewModel = false;
            // passwordViewModel.currentPassword != null
            boolean passwordViewModelCurrentPasswordJavaLangObjectNull1 = false;



            javaLangObjectNullPasswordViewModel = (passwordViewModel) != (null);
            if (javaLangObjectNullPasswordViewModel) {


                passwordViewModelCurrentPassword = passwordViewModel.getCurrentPassword();

                passwordViewModelCurrentPasswordJavaLangObjectNull1 = (passwordViewModelCurrentPassword) != (null);
                if (passwordViewModelCurrentPasswordJavaLangObjectNull1) {




                    passwordViewModelCurrentPassword.setValue(((String) (passwordViewModelCurrentPasswordGetValue)));
                }
            }
        }
    };
    private InverseBindingListener etNewPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern for etNewPassword, writing into passwordViewModel.newPassword.
        @Override
        public void onChange() {
            // Inverse of passwordViewModel.newPassword.getValue()
            String passwordViewModelNewPasswordGetValue = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etNewPassword);
            // passwordViewModel
            EditPasswordViewModel passwordViewModel = mPasswordViewModel;
            // passwordViewModel.newPassword
            androidx.lifecycle.MutableLiveData<String> passwordViewModelNewPassword = null;
            // passwordViewModel != null
            boolean javaLangObjectNullPasswordViewModel = false;
            // passwordViewModel.newPassword != null
            boolean passwordViewModelNewPasswordJavaLangObjectNull1 = false;



            javaLangObjectNullPasswordViewModel = (passwordViewModel) != (null);
            if (javaLangObjectNullPasswordViewModel) {


                passwordViewModelNewPassword = passwordViewModel.getNewPassword();

                passwordViewModelNewPasswordJavaLangObjectNull1 = (passwordViewModelNewPassword) != (null);
                if (passwordViewModelNewPasswordJavaLangObjectNull1) {




                    passwordViewModelNewPassword.setValue(((String) (passwordViewModelNewPasswordGetValue)));
                }
            }
        }
    };
    // End Inverse Binding Event Handlers

    public BottomSheetPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: 0 is the root ConstraintLayout, 1 to 3 are the edit texts, and 4 to 11 are
        // the views in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private BottomSheetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed local fields: slot 0 confirmPassword, slot 1 currentPassword and slot 2
        // newPassword. These local slots differ from the bindings indexes, where index 1 is
        // current, 2 is new and 3 is confirm.
        super(bindingComponent, root, 3
            , (evvolor.com.widgets.NonOtherSymbolEditText) bindings[3]
            , (evvolor.com.widgets.NonOtherSymbolEditText) bindings[1]
            , (evvolor.com.widgets.NonOtherSymbolEditText) bindings[2]
            , (evvolor.com.widgets.EvvolorImageView) bindings[6]
            , (evvolor.com.widgets.EvvolorImageView) bindings[4]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[11]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[8]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[5]
            );
        // Clears the tags left on the three edit texts once mapping has located them.
        this.etConfirmPassword.setTag(null);
        this.etCurrentPassword.setTag(null);
        this.etNewPassword.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first pass, which fills all three fields and attaches their watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every bit, including the all-ones start value, with 0x10. Each of the
                // masks 0x19, 0x1a and 0x1c contains 0x10, so this one bit refreshes all three
                // fields and attaches the watchers.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from a rebind request until executeBindings clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id of the passwordViewModel variable
        if (3 == variableId) {
            setPasswordViewModel((EditPasswordViewModel) variable);
        }
        else {
            // Any id other than 3 is not a variable of this layout, so false tells the caller
            // nothing was set.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPasswordViewModel(@Nullable EditPasswordViewModel PasswordViewModel) {
        this.mPasswordViewModel = PasswordViewModel;
        synchronized(this) {
            // Bit 0x8 is in all three field masks, so a new view model, or null, refreshes every
            // password field on the next pass.
            mDirtyFlags |= 0x8L;
        }
        // Notifies property-change listeners under variable id 3 before scheduling the rebind.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration in executeBindings; an
        // unknown slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangePasswordViewModelConfirmPassword((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangePasswordViewModelCurrentPassword((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangePasswordViewModelNewPassword((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePasswordViewModelConfirmPassword(androidx.lifecycle.MutableLiveData<String> PasswordViewModelConfirmPassword, int fieldId) {
        // Only field id 0 counts. Bit 0x1 makes the next pass refresh the confirm field alone.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePasswordViewModelCurrentPassword(androidx.lifecycle.MutableLiveData<String> PasswordViewModelCurrentPassword, int fieldId) {
        // Bit 0x2 limits the next pass to the current-password field.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePasswordViewModelNewPassword(androidx.lifecycle.MutableLiveData<String> PasswordViewModelNewPassword, int fieldId) {
        // Bit 0x4 limits the next pass to the new-password field.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen together under the lock, so bits set while the views
            // update are kept for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // passwordViewModel.confirmPassword.getValue()
        java.lang.String passwordViewModelConfirmPasswordGetValue = null;
        // passwordViewModel.currentPassword.getValue()
        java.lang.String passwordViewModelCurrentPasswordGetValue = null;
        // passwordViewModel.newPassword.getValue()
        java.lang.String passwordViewModelNewPasswordGetValue = null;
        // passwordViewModel
        EditPasswordViewModel passwordViewModel = mPasswordViewModel;
        // passwordViewModel.confirmPassword
        androidx.lifecycle.MutableLiveData<String> passwordViewModelConfirmPassword = null;
        // passwordViewModel.currentPassword
        androidx.lifecycle.MutableLiveData<String> passwordViewModelCurrentPassword = null;
        // passwordViewModel.newPassword
        androidx.lifecycle.MutableLiveData<String> passwordViewModelNewPassword = null;

        // 0x1f covers all five bits; with none of them set, nothing is read.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x19 is confirm, view model and watchers. For example, a newPassword change leaves
            // dirtyFlags at 0x4, and 0x4 & 0x19 is 0, so this block is skipped and only the 0x1c
            // block runs.
            if ((dirtyFlags & 0x19L) != 0) {
                if (passwordViewModel != null) {
                    passwordViewModelConfirmPassword = passwordViewModel.getConfirmPassword();
                }
                // Points slot 0 at the current confirmPassword LiveData, which is null when no
                // view model is bound.
                updateLiveDataRegistration(0, passwordViewModelConfirmPassword);
                if (passwordViewModelConfirmPassword != null) {
                    passwordViewModelConfirmPasswordGetValue = passwordViewModelConfirmPassword.getValue();
                }
            }
            // 0x1a is current, view model and watchers.
            if ((dirtyFlags & 0x1aL) != 0) {
                if (passwordViewModel != null) {
                    passwordViewModelCurrentPassword = passwordViewModel.getCurrentPassword();
                }
                // Slot 1 must match case 1 in onFieldChange for later changes to set bit 0x2.
                updateLiveDataRegistration(1, passwordViewModelCurrentPassword);
                if (passwordViewModelCurrentPassword != null) {
                    passwordViewModelCurrentPasswordGetValue = passwordViewModelCurrentPassword.getValue();
                }
            }
            // 0x1c is new, view model and watchers.
            if ((dirtyFlags & 0x1cL) != 0) {
                if (passwordViewModel != null) {
                    passwordViewModelNewPassword = passwordViewModel.getNewPassword();
                }
                // Slot 2 ties later newPassword changes to bit 0x4.
                updateLiveDataRegistration(2, passwordViewModelNewPassword);
                if (passwordViewModelNewPassword != null) {
                    passwordViewModelNewPasswordGetValue = passwordViewModelNewPassword.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // Uses the same mask as the read, so the value shown is the one just fetched, or null
            // without a view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etConfirmPassword, passwordViewModelConfirmPasswordGetValue);
        }
        // Only a pass carrying bit 0x10, which invalidateAll sets, attaches the watchers.
        if ((dirtyFlags & 0x10L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etConfirmPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etConfirmPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etCurrentPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etCurrentPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etNewPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etNewPasswordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // Shows the currentPassword value fetched under the matching 0x1a mask.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etCurrentPassword, passwordViewModelCurrentPasswordGetValue);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Shows the newPassword value fetched under the matching 0x1c mask.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etNewPassword, passwordViewModelNewPasswordGetValue);
        }
    }
}
