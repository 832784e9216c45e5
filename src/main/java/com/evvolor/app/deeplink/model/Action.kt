package com.evvolor.app.deeplink.model

import android.os.Bundle

enum class Action(override val key: String) : DeepLinkEnum {
    LOG("log");

    companion object {

        /**
         * Runs [onRun] if this [Bundle] contains an action parameter whose value equals
         * [action]'s key.
         */
        fun Bundle.runOnAction(action: Action, onRun: () -> Unit) {
            // A missing action parameter, or a value matching no Action key, runs nothing;
            // matching is case-sensitive.
            getString("action")
                ?.let { key ->
                    values()
                        .firstOrNull { it.key == key }
                        ?.let { if (it == action) onRun() }
                }
        }

        @JvmName("runOnActionOf") fun runOnAction(bundle: Bundle, action: Action, onRun: () -> Unit) = bundle.runOnAction(action, onRun)
    }
}
