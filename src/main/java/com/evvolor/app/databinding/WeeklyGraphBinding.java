/*
 * Describes a seven-column weekly graph layout as public view references. Each of the seven days
 * has a GraphColumnView, a weekday TextView and a tap-target View. Only the first five have a
 * value TextView and a dotted-line View, and two Guidelines position the content. The protected
 * constructor takes all thirty-three views in alphabetical field order. The inflate overloads load
 * R.layout.weekly_graph through ViewDataBinding.inflateInternal.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.view.GraphColumnView;

@SuppressWarnings("unchecked")
public abstract class WeeklyGraphBinding extends ViewDataBinding {
    /**
     * The five value labels and five dotted lines run from first to fifth, and no sixth or seventh
     * exists. Code that loops over all seven days must stop these two groups at five.
     */
    @NonNull
    public final View fifthDottedLine;

    @NonNull
    public final GraphColumnView fifthGraphCol;

    @NonNull
    public final TextView fifthValue;

    @NonNull
    public final TextView fifthWeekDay;

    /**
     * Each WeekDayBtn is typed as a plain View, so only View methods such as click listeners can
     * be used without a cast.
     */
    @NonNull
    public final View fifthWeekDayBtn;

    @NonNull
    public final View firstDottedLine;

    /**
     * The seven GraphColumnView fields run from first to seventh, one per day column.
     */
    @NonNull
    public final GraphColumnView firstGraphCol;

    @NonNull
    public final TextView firstValue;

    @NonNull
    public final TextView firstWeekDay;

    @NonNull
    public final View firstWeekDayBtn;

    @NonNull
    public final View fourthDottedLine;

    @NonNull
    public final GraphColumnView fourthGraphCol;

    @NonNull
    public final TextView fourthValue;

    @NonNull
    public final TextView fourthWeekDay;

    @NonNull
    public final View fourthWeekDayBtn;

    /**
     * The two guidelines are the only non-day views and are fixed positioning aids within the
     * ConstraintLayout.
     */
    @NonNull
    public final Guideline guidelineBottom;

    @NonNull
    public final Guideline guidelineLeft;

    @NonNull
    public final View secondDottedLine;

    @NonNull
    public final GraphColumnView secondGraphCol;

    @NonNull
    public final TextView secondValue;

    @NonNull
    public final TextView secondWeekDay;

    @NonNull
    public final View secondWeekDayBtn;

    /**
     * The sixth and seventh days have only a column, a weekday label and a button.
     */
    @NonNull
    public final GraphColumnView seventhGraphCol;

    @NonNull
    public final TextView seventhWeekDay;

    @NonNull
    public final View seventhWeekDayBtn;

    @NonNull
    public final GraphColumnView sixthGraphCol;

    @NonNull
    public final TextView sixthWeekDay;

    @NonNull
    public final View sixthWeekDayBtn;

    @NonNull
    public final View thirdDottedLine;

    @NonNull
    public final GraphColumnView thirdGraphCol;

    @NonNull
    public final TextView thirdValue;

    @NonNull
    public final TextView thirdWeekDay;

    @NonNull
    public final View thirdWeekDayBtn;

    /**
     * The parameters follow alphabetical field names rather than day order, so fifthDottedLine
     * comes first and thirdWeekDayBtn last. A subclass must match this exact sequence of
     * thirty-three views.
     */
    protected WeeklyGraphBinding(Object _bindingComponent, View _root, int _localFieldCount,
        View fifthDottedLine, GraphColumnView fifthGraphCol, TextView fifthValue,
        TextView fifthWeekDay, View fifthWeekDayBtn, View firstDottedLine,
        GraphColumnView firstGraphCol, TextView firstValue, TextView firstWeekDay,
        View firstWeekDayBtn, View fourthDottedLine, GraphColumnView fourthGraphCol,
        TextView fourthValue, TextView fourthWeekDay, View fourthWeekDayBtn,
        Guideline guidelineBottom, Guideline guidelineLeft, View secondDottedLine,
        GraphColumnView secondGraphCol, TextView secondValue, TextView secondWeekDay,
        View secondWeekDayBtn, GraphColumnView seventhGraphCol, TextView seventhWeekDay,
        View seventhWeekDayBtn, GraphColumnView sixthGraphCol, TextView sixthWeekDay,
        View sixthWeekDayBtn, View thirdDottedLine, GraphColumnView thirdGraphCol,
        TextView thirdValue, TextView thirdWeekDay, View thirdWeekDayBtn) {
        // The base is set up first so the root and field count are in place before the views are
        // stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.fifthDottedLine = fifthDottedLine;
        this.fifthGraphCol = fifthGraphCol;
        this.fifthValue = fifthValue;
        this.fifthWeekDay = fifthWeekDay;
        this.fifthWeekDayBtn = fifthWeekDayBtn;
        this.firstDottedLine = firstDottedLine;
        this.firstGraphCol = firstGraphCol;
        this.firstValue = firstValue;
        this.firstWeekDay = firstWeekDay;
        this.firstWeekDayBtn = firstWeekDayBtn;
        this.fourthDottedLine = fourthDottedLine;
        this.fourthGraphCol = fourthGraphCol;
        this.fourthValue = fourthValue;
        this.fourthWeekDay = fourthWeekDay;
        this.fourthWeekDayBtn = fourthWeekDayBtn;
        this.guidelineBottom = guidelineBottom;
        this.guidelineLeft = guidelineLeft;
        this.secondDottedLine = secondDottedLine;
        this.secondGraphCol = secondGraphCol;
        this.secondValue = secondValue;
        this.secondWeekDay = secondWeekDay;
        this.secondWeekDayBtn = secondWeekDayBtn;
        this.seventhGraphCol = seventhGraphCol;
        this.seventhWeekDay = seventhWeekDay;
        this.seventhWeekDayBtn = seventhWeekDayBtn;
        this.sixthGraphCol = sixthGraphCol;
        this.sixthWeekDay = sixthWeekDay;
        this.sixthWeekDayBtn = sixthWeekDayBtn;
        this.thirdDottedLine = thirdDottedLine;
        this.thirdGraphCol = thirdGraphCol;
        this.thirdValue = thirdValue;
        this.thirdWeekDay = thirdWeekDay;
        this.thirdWeekDayBtn = thirdWeekDayBtn;
    }

    @NonNull
    public static WeeklyGraphBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component, so most callers need only the inflater, parent and
        // attach choice.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static WeeklyGraphBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the fixed weekly graph layout and returns it typed as this binding.
        return ViewDataBinding.<WeeklyGraphBinding>inflateInternal(inflater, R.layout.weekly_graph, root, attachToRoot, component);
    }
}
