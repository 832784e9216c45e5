package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.deeplink.model.FailureReason

/**
 * Command to handle the deep links with unknown or basic errors.
 */
internal class UnsupportedCommand : DeepLinkCommand {

  override fun execute(uri: Uri, handler: DeepLinkHandler) {
    handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_TYPE)
  }
}
