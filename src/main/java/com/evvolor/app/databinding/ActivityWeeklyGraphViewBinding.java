/*
 * Holds direct references to the views of the weekly activity graph layout: a completion icon, two
 * guidelines, three dictionary text views and the WeeklyGraphView. The constructor only stores the
 * views handed to it after the base binding is set up. Both static inflate overloads end in
 * ViewDataBinding.inflateInternal with this layout's resource id.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.view.WeeklyGraphView;
import com.evvolor.core.dictionary.DictionaryTextView;

public abstract class ActivityWeeklyGraphViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView completedIcon;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight;

  @NonNull
  public final DictionaryTextView minutesLeft;

  @NonNull
  public final DictionaryTextView titleDailyProgress;

  @NonNull
  public final DictionaryTextView titleTotalMinutes;

  @NonNull
  public final WeeklyGraphView weeklyGraph;

  /**
   * Fields are final and marked non-null, so a concrete subclass must pass every view;
   * _localFieldCount goes to the base to size its observable-field slots.
   */
  protected ActivityWeeklyGraphViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView completedIcon, Guideline guidelineLeft, Guideline guidelineRight,
      DictionaryTextView minutesLeft, DictionaryTextView titleDailyProgress,
      DictionaryTextView titleTotalMinutes, WeeklyGraphView weeklyGraph) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completedIcon = completedIcon;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.minutesLeft = minutesLeft;
    this.titleDailyProgress = titleDailyProgress;
    this.titleTotalMinutes = titleTotalMinutes;
    this.weeklyGraph = weeklyGraph;
  }

  @NonNull
  public static ActivityWeeklyGraphViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the process-wide default binding component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWeeklyGraphViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot behaves as in LayoutInflater: when true and root is non-null, the inflated view
    // is added to root.
    return ViewDataBinding.<ActivityWeeklyGraphViewBinding>inflateInternal(inflater, R.layout.activity_weekly_graph_view, root, attachToRoot, component);
  }
}
