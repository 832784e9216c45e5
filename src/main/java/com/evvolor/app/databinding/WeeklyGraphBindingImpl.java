/*
 * Turns an inflated weekly graph view into a binding with thirty-three view references.
 * mapBindings fills a thirty-four-slot array: slot 0 is the root ConstraintLayout, and slots 1 to
 * 33 follow the order the ids are registered in the static block. The private constructor then
 * reorders those slots into the parent's alphabetical parameter order. No variables or fields are
 * observed, so a bind pass only clears one dirty bit.
 */
package com.evvolor.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.abbott.adc.freestyle.mfs.us.R;

public class WeeklyGraphBindingImpl extends WeeklyGraphBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The slots are grouped by role: guidelines 1 to 2, value and dotted-line pairs 3 to 12
        // running from fifth down to first, columns 13 to 19, weekday labels 20 to 26, and buttons
        // 27 to 33.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline_left, 1);
        sViewsWithIds.put(R.id.guideline_bottom, 2);
        // The value rows are registered from fifth to first, so fifthValue is slot 3 while
        // firstValue is slot 11.
        sViewsWithIds.put(R.id.fifthValue, 3);
        sViewsWithIds.put(R.id.fifthDottedLine, 4);
        sViewsWithIds.put(R.id.fourthValue, 5);
        sViewsWithIds.put(R.id.fourthDottedLine, 6);
        sViewsWithIds.put(R.id.thirdValue, 7);
        sViewsWithIds.put(R.id.thirdDottedLine, 8);
        sViewsWithIds.put(R.id.secondValue, 9);
        sViewsWithIds.put(R.id.secondDottedLine, 10);
        sViewsWithIds.put(R.id.firstValue, 11);
        sViewsWithIds.put(R.id.firstDottedLine, 12);
        // Columns, labels and buttons are registered from first to seventh, so each group's day N
        // sits at the group's start plus N minus 1.
        sViewsWithIds.put(R.id.firstGraphCol, 13);
        sViewsWithIds.put(R.id.secondGraphCol, 14);
        sViewsWithIds.put(R.id.thirdGraphCol, 15);
        sViewsWithIds.put(R.id.fourthGraphCol, 16);
        sViewsWithIds.put(R.id.fifthGraphCol, 17);
        sViewsWithIds.put(R.id.sixthGraphCol, 18);
        sViewsWithIds.put(R.id.seventhGraphCol, 19);
        sViewsWithIds.put(R.id.firstWeekDay, 20);
        sViewsWithIds.put(R.id.secondWeekDay, 21);
        sViewsWithIds.put(R.id.thirdWeekDay, 22);
        sViewsWithIds.put(R.id.fourthWeekDay, 23);
        sViewsWithIds.put(R.id.fifthWeekDay, 24);
        sViewsWithIds.put(R.id.sixthWeekDay, 25);
        sViewsWithIds.put(R.id.seventhWeekDay, 26);
        // Buttons take the last seven slots, 27 to 33, so seventhWeekDayBtn at 33 is the highest
        // index.
        sViewsWithIds.put(R.id.firstWeekDayBtn, 27);
        sViewsWithIds.put(R.id.secondWeekDayBtn, 28);
        sViewsWithIds.put(R.id.thirdWeekDayBtn, 29);
        sViewsWithIds.put(R.id.fourthWeekDayBtn, 30);
        sViewsWithIds.put(R.id.fifthWeekDayBtn, 31);
        sViewsWithIds.put(R.id.sixthWeekDayBtn, 32);
        sViewsWithIds.put(R.id.seventhWeekDayBtn, 33);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public WeeklyGraphBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponen, @NonNull View root) {
        // 34 is the array length: the root plus thirty-three ids.
        this(bindingComponen, root, mapBindings(bindingComponen, root, 34, sIncludes, sViewsWithIds));
    }
    private WeeklyGraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponen, View root, Object[] bindings) {
        // Each argument takes the slot that matches its parent field. For example, the first
        // parameter, fifthDottedLine, reads slot 4, and the last, thirdWeekDayBtn, reads slot 29.
        // Any change to the registration block needs these indexes updated to match.
        super(bindingComponen, root, 0
            , (android.view.View) bindings[4]
            , (com.evvolor.app.view.GraphColumnView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[24]
            , (android.view.View) bindings[31]
            , (android.view.View) bindings[12]
            , (com.evvolor.app.view.GraphColumnView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[20]
            , (android.view.View) bindings[27]
            , (android.view.View) bindings[6]
            , (com.evvolor.app.view.GraphColumnView) bindings[16]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[23]
            , (android.view.View) bindings[30]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[1]
            , (android.view.View) bindings[10]
            , (com.evvolor.app.view.GraphColumnView) bindings[14]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[21]
            , (android.view.View) bindings[28]
            , (com.evvolor.app.view.GraphColumnView) bindings[19]
            , (android.widget.TextView) bindings[26]
            , (android.view.View) bindings[33]
            , (com.evvolor.app.view.GraphColumnView) bindings[18]
            , (android.widget.TextView) bindings[25]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[8]
            , (com.evvolor.app.view.GraphColumnView) bindings[15]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[22]
            , (android.view.View) bindings[29]
            );
        // The root ConstraintLayout in slot 0 has no public field and is kept only here.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Ties the root view to this binding so the library can look the binding up from it.
        setRootTag(root);
        // Marks the binding dirty so the first check reports a pending rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag, and setting it is followed by a rebind request.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no included layouts, so only this flag decides the answer.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variable id, though nothing is kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Resetting the flag to zero ends the bind pass, since no views take bound values.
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
