/*
 * Keeps a phone bottom sheet's two text fields and a view model's country-phone and phone LiveData
 * values in step, in both directions. setPhoneViewModel stores the model, sets a dirty bit and
 * requests a rebind. executeBindings then reads and clears the bits, re-registers on whichever
 * LiveData fields are affected, and pushes their current values into countryET and phoneET. On a
 * full invalidation it also installs text watchers whose InverseBindingListeners write typed text
 * back into the LiveData. All pending-work state lives in mDirtyFlags, read and written while
 * synchronized on the binding.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.abbott.adc.freestyle.mfs.us.R;

public class BottomSheetPhoneBindingImpl extends BottomSheetPhoneBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout view ids to slots in the bindings array; the root (slot 0) and the two edit
        // texts (slots 1 and 2) are absent because they are found through layout tags, which the
        // constructor then clears with setTag(null).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ic_world, 3);
        sViewsWithIds.put(com.appsflyer.R.id.title, 4);
        sViewsWithIds.put(R.id.countryLayout, 5);
        sViewsWithIds.put(R.id.phoneLayout, 6);
        sViewsWithIds.put(R.id.save, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BottomSheetPhoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots cover indexes 0 to 7, the highest index used here being 7 for the save
        // button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private BottomSheetPhoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 2 reserves observer slots 0 (countryPhone) and 1 (phone), the
        // same numbers used by updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (com.evvolor.core.dictionary.DictionaryEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (evvolor.com.widgets.EvvolorImageView) bindings[3]
            , (com.evvolor.core.dictionary.DictionaryEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.evvolor.core.dictionary.DictionaryButton) bindings[7]
            , (com.evvolor.core.dictionary.DictionaryTextView) bindings[4]
            );
        this.countryET.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.phoneET.setTag(null);
        setRootTag(root);
        // Sets only bit 0x8, which is inside every mask tested in executeBindings, so the first
        // pass sets both texts and installs both text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x8 alone already selects every branch of
                // executeBindings.
                mDirtyFlags = 0x8L;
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
        // Only variable id 4 belongs to this layout; any other id returns false so the caller
        // knows it was not applied.
        if (4 == variableId) {
            setPhoneViewModel((com.evvolor.app.profile.phone.PhoneViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPhoneViewModel(@Nullable com.evvolor.app.profile.phone.PhoneViewModel PhoneViewModel) {
        this.mPhoneViewModel = PhoneViewModel;
        synchronized(this) {
            // Bit 0x4 is inside both 0xd and 0xe but not 0x8, so a new model refreshes both field
            // texts without reinstalling the watchers.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for countryPhone, 1 for
        // phone; any other slot returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangePhoneViewModelCountryPhone((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangePhoneViewModelPhone((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePhoneViewModelCountryPhone(androidx.lifecycle.MutableLiveData<java.lang.String> PhoneViewModelCountryPhone, int fieldId) {
        // A fieldId of 0 means the whole LiveData value changed; returning true lets the base
        // class schedule a rebind with bit 0x1 set.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePhoneViewModelPhone(androidx.lifecycle.MutableLiveData<java.lang.String> PhoneViewModelPhone, int fieldId) {
        // Same as the country case, but marks bit 0x2 so only the phone field is refreshed.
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
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxPhoneViewModelCountryPhoneGetValue = null;
        com.evvolor.app.profile.phone.PhoneViewModel phoneViewModel = mPhoneViewModel;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxPhoneViewModelPhoneGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> phoneViewModelCountryPhone = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> phoneViewModelPhone = null;

        // 0xd selects bits 0, 2 and 3 (countryPhone, model, full invalidation); for example, after
        // setPhoneViewModel the flags are 0x4, and 0x4 & 0xd = 4, so this branch runs.
        if ((dirtyFlags & 0xdL) != 0) {



                if (phoneViewModel != null) {
                    // read phoneViewModel.countryPhone
                    phoneViewModelCountryPhone = phoneViewModel.getCountryPhone();
                }
                // Passing null when there is no model drops any earlier observer in slot 0, so an
                // old model's LiveData stops driving this binding.
                updateLiveDataRegistration(0, phoneViewModelCountryPhone);


                if (phoneViewModelCountryPhone != null) {
                    // read phoneViewModel.countryPhone.getValue()
                    androidxDatabindingViewDataBindingSafeUnboxPhoneViewModelCountryPhoneGetValue = phoneViewModelCountryPhone.getValue();
                }
        }
        // 0xe selects bits 1, 2 and 3 (phone, model, full invalidation); flags of 0x1 give 0x1 &
        // 0xe = 0, so a country change leaves the phone field alone.
        if ((dirtyFlags & 0xeL) != 0) {



                if (phoneViewModel != null) {
                    // read phoneViewModel.phone
                    phoneViewModelPhone = phoneViewModel.getPhone();
                }
                updateLiveDataRegistration(1, phoneViewModelPhone);


                if (phoneViewModelPhone != null) {
                    // read phoneViewModel.phone.getValue()
                    androidxDatabindingViewDataBindingSafeUnboxPhoneViewModelPhoneGetValue = phoneViewModelPhone.getValue();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Sets null text when the model or its LiveData is missing; the adapter skips text
            // equal to what is already shown, which stops the inverse listener's write-back from
            // looping.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countryET, androidxDatabindingViewDataBindingSafeUnboxPhoneViewModelCountryPhoneGetValue);
        }
        // Watchers are attached only when bit 0x8 is set, that is, after construction or an
        // explicit invalidateAll.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.countryET, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, countryETandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneET, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneETandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneET, androidxDatabindingViewDataBindingSafeUnboxPhoneViewModelPhoneGetValue);
        }
    }
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener countryETandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when countryET's text changes: reads the current text and stores it in
        // countryPhone, doing nothing if the model or that LiveData is null. The resulting change
        // notice sets bit 0x1, and the follow-up setText finds the same text and leaves the field
        // untouched.
        @Override
        public void onChange() {
            // Inverse of phoneViewModel.countryPhone.getValue()
            //         is phoneViewModel.countryPhone.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(countryET);
            // localize variables for thread safety
            // phoneViewModel
            com.evvolor.app.profile.phone.PhoneViewModel phoneViewModel = mPhoneViewModel;
            // phoneViewModel.countryPhone
            androidx.lifecycle.MutableLiveData<java.lang.String> phoneViewModelCountryPhone = null;
            // phoneViewModel != null
            boolean phoneViewModelJavaLangObjectNull = false;
            // phoneViewModel.countryPhone != null
            boolean phoneViewModelCountryPhoneJavaLangObjectNull = false;



            phoneViewModelJavaLangObjectNull = (phoneViewModel) != (null);
            if (phoneViewModelJavaLangObjectNull) {


                phoneViewModelCountryPhone = phoneViewModel.getCountryPhone();

                phoneViewModelCountryPhoneJavaLangObjectNull = (phoneViewModelCountryPhone) != (null);
                if (phoneViewModelCountryPhoneJavaLangObjectNull) {




                    phoneViewModelCountryPhone.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private androidx.databinding.InverseBindingListener phoneETandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Mirror of the country listener for phoneET and the model's phone LiveData.
        @Override
        public void onChange() {
            // Inverse of phoneViewModel.phone.getValue()
            //         is phoneViewModel.phone.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(phoneET);
            // localize variables for thread safety
            // phoneViewModel.phone
            androidx.lifecycle.MutableLiveData<java.lang.String> phoneViewModelPhone = null;
            // phoneViewModel
            com.evvolor.app.profile.phone.PhoneViewModel phoneViewModel = mPhoneViewModel;
            // phoneViewModel != null
            boolean phoneViewModelJavaLangObjectNull = false;
            // phoneViewModel.phone != null
            boolean phoneViewModelPhoneJavaLangObjectNull = false;



            phoneViewModelJavaLangObjectNull = (phoneViewModel) != (null);
            if (phoneViewModelJavaLangObjectNull) {


                phoneViewModelPhone = phoneViewModel.getPhone();

                phoneViewModelPhoneJavaLangObjectNull = (phoneViewModelPhone) != (null);
                if (phoneViewModelPhoneJavaLangObjectNull) {




                    phoneViewModelPhone.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): phoneViewModel.countryPhone
        flag 1 (0x2L): phoneViewModel.phone
        flag 2 (0x4L): phoneViewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
