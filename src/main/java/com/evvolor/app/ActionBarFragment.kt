/*
 * Wraps a subclass's content layout in a shared frame with an action bar, inflating the content
 * into a ViewStub during onCreateView. Subclasses supply the bar colour, title and back action.
 * The title is shown as a dictionary key when the dictionary knows it, and as plain text
 * otherwise. After the view exists, the notification-center icon is shown or hidden according to
 * showNotificationCenter, and setUpActionBarButton can later swap it for a labelled button
 * carrying its own segment tag.
 */
package com.evvolor.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.notification.NotificationCenterIcon
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView

/**
 * A base fragment which manages an action bar
 */
abstract class ActionBarFragment(@LayoutRes private val contentLayoutId: Int) :
        AnalyticsFragment(R.layout.action_bar_fragment) {

    /**
     * Returns a colour resource id, which is resolved through ContextCompat.getColor.
     */
    protected abstract fun getActionBarColor(): Int
    protected abstract fun getTitle(): CharSequence
    protected abstract fun getOnBackPress(): () -> Unit

    protected open fun shouldDisplayActionBar() = true

    protected open fun showNotificationCenter() = true

    protected fun setTitleKey(title: String) {
        requireView().findViewById<DictionaryTextView>(R.id.titleOB).setTextKey(title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The parent inflates action_bar_fragment, and the non-null assertion assumes it returns a
        // view.
        val parentView = super.onCreateView(inflater, container, savedInstanceState)!!
        parentView.findViewById<View?>(R.id.backBtn)?.setOnClickListener {
            getOnBackPress().invoke()
        }

        // Falls back to plain text when the title is not a dictionary key or the title view is
        // absent. For example, a title "Settings" with no dictionary entry is set literally.
        if (Dictionary.getOrNull(getTitle().toString()) == null || parentView.findViewById<DictionaryTextView>(R.id.titleOB) == null) {
            parentView.findViewById<DictionaryTextView>(R.id.titleOB)?.setText(getTitle())
        } else {
            parentView.findViewById<DictionaryTextView>(R.id.titleOB)?.setTextKey(getTitle().toString())
        }
        parentView.findViewById<View?>(R.id.actionBarParent)?.setBackgroundColor(ContextCompat.getColor(requireContext(), getActionBarColor()))
        parentView.findViewById<View?>(R.id.actionBarParent)?.visibility = if (shouldDisplayActionBar()) View.VISIBLE else View.GONE
        // Inflating replaces the stub with the content layout, so this can run only once per
        // created view.
        parentView.findViewById<ViewStub>(R.id.viewStub).let {
            it.layoutResource = contentLayoutId
            it.inflate()
        }
        return parentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreateView because requireView needs the view already
        // attached to the fragment.
        requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter).visibility = showNotificationCenter().toVisibility()
    }

    /**
     * If view lacks actionButton, the button setup is skipped, but the notification icon is still
     * hidden.
     */
    fun setUpActionBarButton(view: View, data: ActionBarButton, onClick: () -> Unit) {
        view.findViewById<DictionaryButton>(R.id.actionButton)?.apply {
            AppUtils.show(this)
            setIcon(ContextCompat.getDrawable(view.context, data.icon))
            setTextKey(data.textKey.toString())
            this.setOnClickListener {
                onClick.invoke()
            }
            // Set button segment tag
            segmentTag = data.segmentTag
        }
        // The button takes the icon's place, so the notification center is hidden whenever a
        // button is set.
        requireView().findViewById<NotificationCenterIcon>(R.id.notificationCenter)
                .also { AppUtils.hide(it) }
    }

    /**
     * As an inner class, each instance holds a reference to its fragment. icon is a drawable
     * resource id, textKey is a dictionary key, and segmentTag is copied onto the button.
     */
    inner class ActionBarButton(
            val textKey: String,
            val icon: Int,
            val segmentTag: ArrayList<String>?
    )
}
