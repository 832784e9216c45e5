/*
 * Holds typed references to the views of the food camera screen, so callers can reach the preview,
 * the capture, flash and gallery buttons, the focus markers, the overlays and the warning message
 * without looking each one up by id. Instances come from the static inflate methods. These inflate
 * the layout resource and return the binding that the data binding library maps to it, such as
 * FragmentFoodieCameraBindingImpl. That subclass finds each view in the inflated tree and hands it
 * to the protected constructor, which keeps it in a final field for the life of the binding.
 */
package com.evvolor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.abbott.adc.freestyle.mfs.us.R;
import com.evvolor.app.presentation.nutrition.view.foodie.CameraMessageView;
import com.evvolor.core.dictionary.DictionaryTextView;

import evvolor.com.widgets.EvvolorImageView;

/**
 * Abstract, because only a subclass that knows where each view sits in the inflated tree can
 * supply the constructor arguments.
 */
public abstract class FragmentFoodieCameraBinding extends ViewDataBinding {
    @NonNull
    public final EvvolorImageView backButton;

    @NonNull
    public final EvvolorImageView captureButton;

    @NonNull
    public final ConstraintLayout controlPanel;

    @NonNull
    public final EvvolorImageView flashButton;

    @NonNull
    public final View flashOverlay;

    @NonNull
    public final EvvolorImageView focusBorder;

    @NonNull
    public final EvvolorImageView focusIndicator;

    @NonNull
    public final EvvolorImageView galleryButton;

    @NonNull
    public final EvvolorImageView imageView;

    @NonNull
    public final EvvolorImageView infoButton;

    @NonNull
    public final ConstraintLayout manualSearchButton;

    @NonNull
    public final DictionaryTextView manualSearchText;

    @NonNull
    public final PreviewView previewView;

    @NonNull
    public final View shadowOverlay;

    @NonNull
    public final CameraMessageView warningMessage;
    /**
     * Only stores the views it is given. Most parameters share the type EvvolorImageView, so a
     * call with two arguments swapped still compiles and binds the wrong view to a field.
     */
    protected FragmentFoodieCameraBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EvvolorImageView backButton, EvvolorImageView captureButton, ConstraintLayout controlPanel,
            EvvolorImageView flashButton, View flashOverlay, EvvolorImageView focusBorder,
            EvvolorImageView focusIndicator, EvvolorImageView galleryButton, EvvolorImageView imageView,
            EvvolorImageView infoButton, ConstraintLayout manualSearchButton, DictionaryTextView manualSearchText,
            PreviewView previewView, View shadowOverlay, CameraMessageView warningMessage) {
        // The base constructor must run first, as Java requires. _localFieldCount is the number of
        // observed fields the base class tracks, and the subclass shown passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.captureButton = captureButton;
        this.controlPanel = controlPanel;
        this.flashButton = flashButton;
        this.flashOverlay = flashOverlay;
        this.focusBorder = focusBorder;
        this.focusIndicator = focusIndicator;
        this.galleryButton = galleryButton;
        this.imageView = imageView;
        this.infoButton = infoButton;
        this.manualSearchButton = manualSearchButton;
        this.manualSearchText = manualSearchText;
        this.previewView = previewView;
        this.shadowOverlay = shadowOverlay;
        this.warningMessage = warningMessage;
    }

    /**
     * Uses DataBindingUtil's default component. root may be null. When attachToRoot is true and
     * root is non-null, the inflated tree is added to root.
     */
    @NonNull
    public static FragmentFoodieCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Passes the untyped component to inflateInternal with R.layout.fragment_foodie_camera and
     * casts the result to this type. Callers are better served by the three-argument overload.
     */
    @NonNull
    @Deprecated
    public static FragmentFoodieCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentFoodieCameraBinding>inflateInternal(inflater, R.layout.fragment_foodie_camera, root, attachToRoot, component);
    }
}
