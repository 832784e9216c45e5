/*
 * Provides the base for onboarding screens: unless overrideBaseLayout is set, it puts the subclass
 * layout inside a shared frame, and it wires the confirm, back and close buttons. Navigation goes
 * to an OnScreenCompletedListener found in onAttach, either the host activity or the parent
 * fragment. A confirm click runs nextSelected(), which calls validate, then save, then the
 * listener. The visibility flags are read only in onViewCreated, so subclasses or
 * setParamsForBottomSheet must set them before the view is created. Per-screen choices are kept in
 * preferences under "selected:" plus the class's simple name.
 */
package com.evvolor.app.onboarding.fragments.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.AnalyticsFragment
import com.evvolor.app.R.id as EvvolorId
import com.evvolor.app.onboarding.model.FlowModel
import com.evvolor.app.onboarding.onboardingTag
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.evvolorPreferences
import com.evvolor.core.Core
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.putAny
import evvolor.com.widgets.EvvolorImageView

/**
 * When overrideBaseLayout is true, the subclass layout is the whole fragment view. Otherwise the
 * shared base layout is used and the subclass layout is inflated into its fragment_container
 * during onViewCreated.
 */
abstract class OBBaseFragment(@LayoutRes private val contentLayoutId: Int, private val overrideBaseLayout: Boolean = false) :
    AnalyticsFragment(if (overrideBaseLayout) contentLayoutId else R.layout.ob_base_fragment) {
    open val hasOption: Boolean = true
    open val hasNext: Boolean = true
    /**
     * Besides showing or hiding the back button, this flag also sets whether it is enabled.
     */
    open var allowBackPress = false
    var screenVariation: Int = 1
    open var allowClosePress = false
    open var isFromBottomSheet = false
    var listData: List<FlowModel.Screen.ListData>? = null

    override fun getSegmentTag(): ArrayList<String>? = onboardingTag

    private var mOnScreenCompletedListener: OnScreenCompletedListener? = null

    /**
     * A false result stops nextSelected before both save and navigation.
     */
    open fun validate(): Boolean {
        return true
    }

    open fun save() {
    }

    /**
     * If onAttach found no listener, the validate and save steps still run but no navigation
     * happens. The callback is passed to the listener unchanged.
     */
    fun nextSelected(variation: Int = 0, save: Boolean = true, callback: ((response: Resource<String>) -> Boolean)? = null) {
        if (validate()) {
            println("START TO SAVE:")
            if (save) {
                save()
            }
            println("START TO NEXT:")
            mOnScreenCompletedListener?.nextSelected(variation, callback)
        }
    }

    /**
     * The confirm button calls this overload, so subclasses can override it to intercept confirm.
     * It always saves and passes no callback.
     */
    open fun nextSelected(variation: Int = 0) {
        nextSelected(variation, true, null)
    }

    open fun backSelected() {
        // The analytics event is reported before the back navigation is delegated.
        AnalyticsUtils.reportButton(AnalyticsUtils.Button.BACK.segmentName, segmentTag = getSegmentTag())
        mOnScreenCompletedListener?.backSelected()
    }

    open fun goToSpecific(clazz: Class<*>) {
        mOnScreenCompletedListener?.goToSpecific(clazz)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isFromBottomSheet) {
            view.background = ContextCompat.getDrawable(requireContext(), R.drawable.round_top_corners)
        } else {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
        }

        if (!overrideBaseLayout) {
            val container = view.findViewById<ViewGroup>(R.id.fragment_container)
            // Because a non-null container is passed, the content is inflated and attached
            // directly under fragment_container.
            View.inflate(context, contentLayoutId, container)
        }

        requireView().findViewById<DictionaryButton>(EvvolorId.confirmBtn)?.setOnClickListener { nextSelected() }

        requireView().findViewById<EvvolorImageView>(EvvolorId.backBtn)?.setOnClickListener { backSelected() }
        requireView().findViewById<EvvolorImageView>(EvvolorId.closeBtn)?.setOnClickListener { mOnScreenCompletedListener?.onDismiss() }
        // An INVISIBLE back button still keeps its space in the layout, while a hidden close
        // button is GONE and takes no space.
        requireView().findViewById<ImageView>(EvvolorId.backBtn)?.visibility = if (allowBackPress) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<ImageView>(EvvolorId.closeBtn)?.visibility = if (allowClosePress) View.VISIBLE else View.GONE
        if (isFromBottomSheet) {
            val params = requireView().findViewById<ConstraintLayout>(EvvolorId.obBaseFragmentParent).layoutParams as FrameLayout.LayoutParams
            // The margin is in pixels, and it is written into the parent's existing FrameLayout
            // params object.
            params.topMargin = 20
        }
        requireView().findViewById<ImageView>(EvvolorId.backBtn)?.isEnabled = allowBackPress
        requireView().findViewById<Button>(EvvolorId.optionalBtn)?.visibility = if (hasOption) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(EvvolorId.confirmBtn)?.visibility = if (hasNext) View.VISIBLE else View.GONE
    }

    fun saveScreenChoice(choice: Any) {
        // The key uses the class's simple name, so all instances of one screen class share a
        // single saved slot. commit() writes synchronously.
        evvolorPreferences.edit().putAny("selected:" + javaClass.simpleName, choice)?.commit()
    }

    /**
     * Passing any reads another screen's slot instead of this class's. The stored text is parsed
     * by Gson into a generic Any, so a stored 3 comes back as the Double 3.0. Malformed JSON or a
     * missing key returns default.
     */
    fun getScreenChoice(default: Any, any: String? = null): Any {
        val value = Core.instance.sharedPreferences.getString("selected:" + (any?.let { any } ?: javaClass.simpleName), null)
        var choice = default
        if (value != null) {
            try {
                choice = Gson().fromJson(value, Any::class.java)
            } catch (e: JsonSyntaxException) {
            }
        }
        return choice
    }

    /**
     * This is implemented by the host activity or the parent fragment; onAttach resolves which
     * one.
     */
    interface OnScreenCompletedListener {
        fun backSelected()
        fun nextSelected(variation: Int, callback: ((response: Resource<String>) -> Boolean)? = null)
        fun onDismiss()
        fun goToSpecific(clazz: Class<*>)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The listener is the host activity, or else the parent fragment
        try {
            // If the activity does not implement the interface, the cast throws and the parent
            // fragment is tried next. A null or non-implementing parent also throws, and that
            // exception is swallowed, leaving the listener null and every navigation call a no-op.
            mOnScreenCompletedListener = requireActivity() as OnScreenCompletedListener
        } catch (castException: Exception) {
            try {
                mOnScreenCompletedListener = parentFragment as OnScreenCompletedListener
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The flags only change button visibility if this is called before onViewCreated. The rounded
     * background is applied right away when a view already exists.
     */
    fun setParamsForBottomSheet(slide: Boolean = true) {
        allowBackPress = slide
        allowClosePress = true
        isFromBottomSheet = true
        view?.background = ContextCompat.getDrawable(requireContext(), R.drawable.round_top_corners)
    }

    override fun getScreenName(): String {
        return ""
    }

    companion object
}
