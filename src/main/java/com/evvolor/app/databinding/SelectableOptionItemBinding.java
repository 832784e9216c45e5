/*
 * Holds five views of a selectable option item: an image, a label, an outer RelativeLayout and two
 * ConstraintLayouts. It declares no inflate method, so an instance can only come from a subclass
 * calling the protected constructor.
 */
package com.evvolor.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.evvolor.core.dictionary.DictionaryTextView;

public abstract class SelectableOptionItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout inner;

  @NonNull
  public final ConstraintLayout innerBox;

  @NonNull
  public final DictionaryTextView label;

  @NonNull
  public final RelativeLayout outer;

  /**
   * inner and innerBox share the ConstraintLayout type, so the compiler does not check their order
   * here.
   */
  protected SelectableOptionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image, ConstraintLayout inner, ConstraintLayout innerBox, DictionaryTextView label,
      RelativeLayout outer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.inner = inner;
    this.innerBox = innerBox;
    this.label = label;
    this.outer = outer;
  }
}
