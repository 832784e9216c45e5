/*
 * Runs registered login callbacks against a login response JSON and merges the LiveData each
 * returns into one status. handle copies the registered list into a work queue and polls it. A
 * callback with no key gets null, a callback whose key is in the response gets that value, and any
 * other callback is skipped. Each returned LiveData is combined with the running result: success
 * when both are successful, error if either errored, otherwise loading. Callbacks added on the fly
 * join the queue only while a run still has items left.
 */
package com.evvolor.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.combineWith
import com.evvolor.logger.Logger
import java.util.LinkedList
import org.json.JSONObject

class LoginListenersManager private constructor(){

    /**
     * A class handle login callbacks. In case of error stop doing next callbacks
     */
    private var failed = false
    private val loginCallbacks = LinkedList<LoginListenerCallback>()
    private val allLoginCallbacks: MutableList<LoginListenerCallback> = ArrayList()

    fun addLoginListenerListener(callback: LoginListenerCallback) {
        // Duplicates are judged by name through LoginListenerCallback.equals.
        if (allLoginCallbacks.contains(callback).not()){
            allLoginCallbacks.add(callback)
        }
    }

    fun addOnFlyLoginListenerListener(callback: LoginListenerCallback) {
        if (loginCallbacks.isNotEmpty()){
            loginCallbacks.addLast(callback)
        }
    }

    fun handle(res: JSONObject): LiveData<Resource<String>> {
        val data = MutableLiveData<Resource<String>>()
        // Seeding with success keeps the fold neutral, so with no matching callbacks the result is
        // success.
        data.value = Resource.success(null)
        var combined: LiveData<Resource<String>> = data
        loginCallbacks.clear()
        loginCallbacks.addAll(allLoginCallbacks)
        while (loginCallbacks.isNotEmpty() && failed.not()) {
            val callback = loginCallbacks.poll()
            val flow: LiveData<Resource<String>>? = when {
                callback.key.isNullOrEmpty() -> callback.handle(null)

                // opt returns the raw value under the key, which may be a JSONObject, array or
                // primitive.
                res.has(callback.key!!) -> {
                    callback.handle(res.opt(callback.key))
                }
                else -> null
            }
            flow?.let {
                combined = combined.combineWith(it) { left, right ->
                    Logger.d("loginCallbacks", "${right?.data} = ${right?.status}")
                    when {
                        left?.status == Status.SUCCESS && right?.status == Status.SUCCESS -> Resource.success(null)
                        left?.status == Status.ERROR || right?.status == Status.ERROR -> Resource.error("", "")
                        else -> Resource.loading(null)
                    }
                }
            }
        }
        return combined
    }

    abstract class LoginListenerCallback(private val name: String) {
        open val key: String? = null
        override fun equals(other: Any?): Boolean {
            // Two callbacks with the same name count as equal, which is what lets
            // addLoginListenerListener drop re-registrations.
            return name == (other as LoginListenerCallback).name
        }

        abstract fun handle(res: Any?): LiveData<Resource<String>>
    }

    companion object {
        @Volatile
        private var INSTANCE: LoginListenersManager? = null

        val instance: LoginListenersManager
            @JvmName("instance") get() = getInstance()

        fun getInstance() = INSTANCE ?: LoginListenersManager().also { INSTANCE = it }
    }

}
