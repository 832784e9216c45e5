package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.deeplink.model.FailureReason
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.app.util.UrlBuilder
import com.evvolor.app.webview.UrlType
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager

/**
 * Command to handle the deep links with the type SURVEY.
 */
internal class SurveyCommand : DeepLinkCommand {

  /**
   * @param uri The deep link to execute the command.
   * @param handler The [DeepLinkHandler] that is executing the command to propagate the
   * action.
   */
  override fun execute(uri: Uri, handler: DeepLinkHandler) {
    val nameParam = uri.getQueryParameter("name")
    val linkParam = uri.getQueryParameter("link")

    if (nameParam != null && linkParam != null) {
      handler.handleSuccess(uri)

      // The user's token and id go only to the app's own server or its survey pages.
      val trusted = UrlType.getUrlType(linkParam) == UrlType.SURVEY ||
          Uri.parse(linkParam).host.equals(Uri.parse(ApiManager.getBaseUrl()).host, ignoreCase = true)

      val bearerToken = if (trusted && SSOLoginActivity.isUsingSSO(Core.instance.context)) {
        val token = Core.instance.sharedPreferences.getString("login_sso_access_token", "")
        hashMapOf("authorization" to "bearer $token")
      } else {
        null
      }

      handler.deepLinkOpenUrl(
          nameParam,
          UrlBuilder(linkParam)
              .addParam("uid", UserEvvolor.getInstance().userId.takeIf { trusted })
              .build(),
          "Survey webview",
          bearerToken
      )
    } else {
      handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_TYPE)
    }
  }
}
