/*
 * Resolves a content-item deep link to a stored educational item and opens its page through the
 * handler. Checks run in order: the EDUCATIONAL_CONTENT preference, the id query parameter, then
 * the item lookup. Each failing check ends in exactly one handleError call.
 */
package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.getEvvolorPreferences
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.deeplink.model.FailureReason
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.core.Core

/**
 * Command to handle the deep links with the type CONTENT_ITEM.
 */
internal class ContentItemCommand : DeepLinkCommand {

  /**
   * @param uri The deep link to execute the command.
   * @param handler The [DeepLinkHandler] that is executing the command to propagate the
   * action.
   */
  override fun execute(uri: Uri, handler: DeepLinkHandler) {
    // The preference defaults to false when unset, so the link is rejected with UNSUPPORTED_OF.
    if (getEvvolorPreferences().getBoolean("EDUCATIONAL_CONTENT", false)) {
      val idParam = uri.getQueryParameter("id")

      if (idParam != null) {
        val item = EducationalRecommendationsManager.getSpecificItem(idParam)

        // A null lookup reports UNSUPPORTED_ID. On a match, success is reported before the item is
        // marked read and its page is opened.
        item?.let { itemDomain ->
          handler.handleSuccess(uri)
          EducationViewModel.updateReadArticle(itemDomain.id)

          // An authorization header map is built only under SSO; otherwise null is passed to
          // deepLinkOpenUrl.
          val bearerToken = if (SSOLoginActivity.isUsingSSO(Core.instance.context)) {
            val token = Core.instance.sharedPreferences.getString("login_sso_access_token", "")
            hashMapOf("authorization" to "bearer $token")
          } else {
            null
          }
          handler.deepLinkOpenUrl(itemDomain.title, itemDomain.url, "Lessons Webpage", bearerToken)
        } ?: run {
          handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_ID)
        }
      } else {
        handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_ID)
      }
    } else {
      handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_OF)
    }
  }
}
