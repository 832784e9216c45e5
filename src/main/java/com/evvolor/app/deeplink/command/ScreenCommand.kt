package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.deeplink.model.FailureReason
import com.evvolor.app.deeplink.model.Screen

/**
 * Command to handle the deep links with the type SCREEN.
 */
internal class ScreenCommand : DeepLinkCommand {

  /**
   * @param uri The deep link to execute the command.
   * @param handler The [DeepLinkHandler] that is executing the command to propagate the
   * action.
   */
  override fun execute(uri: Uri, handler: DeepLinkHandler) {
    val namePath = uri.getQueryParameter("name")
    val screen = Screen.values().firstOrNull { it.key == namePath }

    screen?.let {
      if (namePath == null) {
        handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_SCREEN, false)
      } else {
        handler.deepLinkScreenRedirect(screen)
        handler.handleSuccess(uri)
      }
    } ?: run {
      handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_SCREEN)
    }
  }
}
