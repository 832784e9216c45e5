package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.DeepLinkHandler

/**
 * The command interface to implement the deep link handler actions based on the Type of the deep
 * link.
 */
internal interface DeepLinkCommand {

  fun execute(uri: Uri, handler: DeepLinkHandler)
}
