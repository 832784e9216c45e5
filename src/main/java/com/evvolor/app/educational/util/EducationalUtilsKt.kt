/*
 * Adds View extensions for educational items. loadImage starts a Glide load into an ImageView and
 * hands the drawable to a callback, or null on failure or a missing URL. onEducationalItemClick
 * logs the tap, opens the item in WebActivity and calls the listener at once. One second later an
 * unread item is marked read and, when an adapter is given, moved to the end of its list and saved
 * as last with the recommendations manager.
 */
@file:JvmName("EducationalUtilsKt")

package com.evvolor.app.educational.util

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.webview.WebActivity

@SuppressLint("CheckResult")
fun View.loadImage(contentUrl: String?, imageView: ImageView, onResourceReady: (Drawable?) -> Unit) {
        // A null URL skips Glide and reports null at once.
        val requestOptions= contentUrl?.let {
            Glide.with(this)
                .load(it)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean
                    ): Boolean {
                        onResourceReady(null)
                        // Returning false lets Glide still pass the failure to the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        onResourceReady(resource)
                        // Returning false lets Glide set the drawable on the ImageView with the
                        // cross-fade.
                        return false
                    }
                }).into(imageView)
        }
            ?: run { onResourceReady(null) }


}

@SuppressLint("NotifyDataSetChanged")
fun View.onEducationalItemClick(
    item: EducationalItem,
    listener: (EducationalAdapterItem) -> Unit,
    adapter: EducationalAdapter? = null,
    index: Int = 0
) {
        // The content_id pair goes to Segment as the parameter of the button event.
        val params = arrayOf(Pair.create("content_id", item.id))
        Segment.reportButton("educational content", *params)

        WebActivity.openWebPage(
            context,
            item.title,
            item.url,
            "Lessons Webpage",
            EducationalUtils.getAuthorization(context)
        )

        if (!item.isRead) {
            // Runs on the main thread one second after the click; the listener below has already
            // been called by then.
            Handler(Looper.getMainLooper()).postDelayed({
                // Set even when no adapter is passed; the reordering below needs an adapter.
                item.isRead = true
                adapter?.let {
                    // The item's position is looked up again here, as the list may have changed
                    // since the click.
                    val currentIndex = it.dataList.indexOfFirst { entry -> entry === item }
                    if (currentIndex >= 0) {
                        it.dataList.removeAt(currentIndex) //remove current item
                        it.dataList.add(item) //add it to end of the list
                    }

                    EducationalRecommendationsManager.saveItemAsLast(item.id, item.appScreen)
                    // Redraws the whole list because the item changed position.
                    it.notifyDataSetChanged()
                }
            }, 1000)
        }


    listener(item)
}
