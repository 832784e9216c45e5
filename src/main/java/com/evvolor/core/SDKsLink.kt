package com.evvolor.core

/**
 * To communicate between two or more SDK
 */
class SDKsLink private constructor() {
    /**
     * Two callbacks are equal when their keys match, whatever their handlers do.
     */
    abstract class SDKLinkCallback(val key: String) {
        /**
         * To handle and return result synchronously
         */
        abstract fun handle(o: Any?): Any?

        /**
         * To handle and return result asynchronously
         */
        abstract fun handleAsync(o: Any?, callback: (Any?) -> Unit)

        override fun equals(other: Any?): Boolean {
            return (other as? SDKLinkCallback)?.key == key
        }
    }

    /**
     * Do-nothing defaults: handle returns null, and handleAsync never invokes its callback unless
     * a subclass overrides it.
     */
    open class SimpleSDKLinkCallback(key: String) : SDKLinkCallback(key) {
        override fun handle(o: Any?): Any? {
            return null
        }

        override fun handleAsync(o: Any?, callback: (Any?) -> Unit) {

        }
    }

    private var sdkLinkCallbacks: MutableList<SDKLinkCallback> = arrayListOf()

    companion object {
        @Volatile
        private var cachedLink: SDKsLink? = null

        val instance: SDKsLink
            @JvmName("instance") get() = getInstance()

        @JvmStatic
        fun getInstance(): SDKsLink {
            // Reads the volatile field once. It locks only while no instance exists, and checks
            // again inside the lock so that one instance is ever created.
            val temp = cachedLink
            return when {
                temp != null -> {
                    temp
                }
                else -> {
                    synchronized(this) {
                        cachedLink ?: SDKsLink().also {
                            cachedLink = it
                        }
                    }
                }
            }
        }
    }

    /**
     * To add an SDK to link
     */
    fun addSdkLink(callback: SDKLinkCallback) {
        // Equality is by key, so a later callback with an already registered key replaces the
        // earlier one, and the latest registration is the one that acts.
        sdkLinkCallbacks.remove(callback)
        sdkLinkCallbacks.add(callback)
    }

    /**
     * Execute synchronously to handle callback
     *
     * @param key Callback key to find match callback to executed
     *
     * @return result of handle
     */
    fun handle(key: String): Any? {
        return handle(key, null)
    }

    /**
     * Execute synchronously to handle callback
     *
     * @param key Callback key to find match callback to executed
     * @param obj Object to pass as param
     *
     * @return result of handle
     */
    fun handle(key: String, obj: Any?): Any? {
        // Returns null both when no callback has this key and when the matching handler itself
        // returns null.
        return sdkLinkCallbacks.firstOrNull { it.key == key }?.handle(obj)
    }

    /**
     * Execute asynchronously to handle callback
     *
     * @param key Callback key to find match callback to executed
     * @param obj Object to pass as param
     * @param callback Callback to return result
     */
    fun handleAsync(key: String, obj: Any? = null, callback: (Any?) -> Unit) {
        val sdkLinkCallback: SDKLinkCallback? = sdkLinkCallbacks.firstOrNull { it.key == key }
        // With no matching key, the callback gets null at once on the caller's thread.
        if (sdkLinkCallback != null) {
            sdkLinkCallback.handleAsync(obj) {
                callback(it)
            }
        } else callback(null)
    }
}
