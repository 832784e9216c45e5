package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.deeplink.model.Action
import com.evvolor.app.deeplink.model.Domain
import com.evvolor.app.deeplink.model.FailureReason

/**
 * Command to handle the deep links with the type DOMAIN.
 */
internal class DomainCommand : DeepLinkCommand {

  /**
   * @param uri The deep link to execute the command.
   * @param handler The [DeepLinkHandler] that is executing the command to propagate the
   * action.
   */
  override fun execute(uri: Uri, handler: DeepLinkHandler) {
    val actionParam = uri.getQueryParameter("action")
    val action = Action.values().firstOrNull { it.key == actionParam }

    val typeParam = uri.getQueryParameter("type")
    val domain = Domain.values().firstOrNull { it.key == typeParam }

    domain?.apply {
      if (openFeature) {
        handler.deepLinkDomain(uri, this, action)
        if (action == null && actionParam != null) {
          handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_ACTION, false)
        } else {
          handler.handleSuccess(uri)
        }
      } else {
        handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_TYPE)
      }
    } ?: run {
      handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_TYPE)
    }
  }
}
