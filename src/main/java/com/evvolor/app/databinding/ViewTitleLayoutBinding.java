/*
 * Exposes the single title DictionaryTextView of the title layout. The inflate overloads load
 * R.layout.view_title_layout and differ only in whether the default component is used.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.core.dictionary.DictionaryTextView;

@SuppressWarnings("unchecked")
public abstract class ViewTitleLayoutBinding extends ViewDataBinding {
    @NonNull
    public final DictionaryTextView titleTextView;

    /**
     * The subclass passes the title view, and it stays fixed for the life of the binding.
     */
    protected ViewTitleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        DictionaryTextView titleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleTextView = titleTextView;
    }

    @NonNull
    public static ViewTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewTitleLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast result is the binding tied to this fixed layout id. A null root with
        // attachToRoot false gives a detached view.
        return ViewDataBinding.<ViewTitleLayoutBinding>inflateInternal(inflater, R.layout.view_title_layout, root, attachToRoot, component);
    }
}
