package com.evvolor.app.deeplink.model

/**
 * A deep-linkable value identified by its [key].
 *
 * @see Type
 * @see Domain
 * @see Screen
 * @see Action
 */
interface DeepLinkEnum {
    /**
     * Compared by exact, case-sensitive equality with incoming parameter values, as in
     * runOnAction.
     */
    val key: String
}
