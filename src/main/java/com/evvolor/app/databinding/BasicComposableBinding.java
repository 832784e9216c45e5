/*
 * A typed holder for basic_composable's ComposeView and confirm button. The three-argument inflate
 * passes the default DataBindingComponent to the four-argument one. That overload hands the layout
 * id to inflateInternal, which inflates the layout and returns its concrete binding. root and
 * attachToRoot work as they do for LayoutInflater.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.dictionary.DictionaryButton;

/**
 * Views of basic_composable: the compose content and its confirm button.
 */
public abstract class BasicComposableBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final DictionaryButton confirmBtn;

  /**
   * Both views are assigned once here and exposed as final fields, so they cannot be swapped after
   * construction.
   */
  protected BasicComposableBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView, DictionaryButton confirmBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
    this.confirmBtn = confirmBtn;
  }

  @NonNull
  public static BasicComposableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BasicComposableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Still the path the non-deprecated overload uses. Passing null for component gives no binding
    // component.
    return ViewDataBinding.<BasicComposableBinding>inflateInternal(inflater, R.layout.basic_composable, root, attachToRoot, component);
  }
}
