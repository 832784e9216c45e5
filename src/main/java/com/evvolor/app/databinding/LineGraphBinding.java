/*
 * Holds typed references to the parts of a weekly line graph: seven weekday labels, four value
 * labels each paired with a dotted line, two guidelines, and the frame layout that is the graph's
 * root. The static inflate methods inflate R.layout.line_graph and return the binding the library
 * maps to it. The constructor keeps every view in a final field for the life of that binding.
 * Value labels and dotted lines share the ordinals first to fourth, and the weekday labels run
 * first to seventh.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;

import evvolor.com.widgets.EvvolorTextView;

public abstract class LineGraphBinding extends ViewDataBinding {
    @NonNull
    public final EvvolorTextView fifthWeekDay;

    @NonNull
    public final View firstDottedLine;

    @NonNull
    public final EvvolorTextView firstValue;

    @NonNull
    public final EvvolorTextView firstWeekDay;

    @NonNull
    public final View fourthDottedLine;

    @NonNull
    public final EvvolorTextView fourthValue;

    @NonNull
    public final EvvolorTextView fourthWeekDay;

    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final Guideline guidelineLeft;

    /**
     * Also the root view of the inflated tree, because LineGraphBindingImpl passes the root slot,
     * bindings[0], for this parameter.
     */
    @NonNull
    public final FrameLayout lineLayout;

    @NonNull
    public final View secondDottedLine;

    @NonNull
    public final EvvolorTextView secondValue;

    @NonNull
    public final EvvolorTextView secondWeekDay;

    @NonNull
    public final EvvolorTextView seventhWeekDay;

    @NonNull
    public final EvvolorTextView sixthWeekDay;

    @NonNull
    public final View thirdDottedLine;

    @NonNull
    public final EvvolorTextView thirdValue;

    @NonNull
    public final EvvolorTextView thirdWeekDay;
    /**
     * Parameters are in alphabetical order, not screen order, so fifthWeekDay comes first. Nearly
     * all are EvvolorTextView, so a reordered call compiles but puts labels under the wrong
     * fields.
     */
    protected LineGraphBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EvvolorTextView fifthWeekDay, View firstDottedLine, EvvolorTextView firstValue,
            EvvolorTextView firstWeekDay, View fourthDottedLine, EvvolorTextView fourthValue,
            EvvolorTextView fourthWeekDay, Guideline guidelineBottom, Guideline guidelineLeft,
            FrameLayout lineLayout, View secondDottedLine, EvvolorTextView secondValue,
            EvvolorTextView secondWeekDay, EvvolorTextView seventhWeekDay,
            EvvolorTextView sixthWeekDay, View thirdDottedLine, EvvolorTextView thirdValue,
            EvvolorTextView thirdWeekDay) {
        // Must run before the fields are assigned, as Java requires. _localFieldCount is how many
        // observed fields the base class tracks, and LineGraphBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.fifthWeekDay = fifthWeekDay;
        this.firstDottedLine = firstDottedLine;
        this.firstValue = firstValue;
        this.firstWeekDay = firstWeekDay;
        this.fourthDottedLine = fourthDottedLine;
        this.fourthValue = fourthValue;
        this.fourthWeekDay = fourthWeekDay;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.lineLayout = lineLayout;
        this.secondDottedLine = secondDottedLine;
        this.secondValue = secondValue;
        this.secondWeekDay = secondWeekDay;
        this.seventhWeekDay = seventhWeekDay;
        this.sixthWeekDay = sixthWeekDay;
        this.thirdDottedLine = thirdDottedLine;
        this.thirdValue = thirdValue;
        this.thirdWeekDay = thirdWeekDay;
    }

    /**
     * Uses DataBindingUtil's default component. root may be null. When attachToRoot is true and
     * root is non-null, the inflated tree is added to root.
     */
    @NonNull
    public static LineGraphBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes the untyped component to inflateInternal and casts the result to LineGraphBinding.
     * The three-argument overload is the usual call.
     */
    @NonNull
    @Deprecated
    public static LineGraphBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<LineGraphBinding>inflateInternal(inflater, R.layout.line_graph, root, attachToRoot, component);
    }
}
