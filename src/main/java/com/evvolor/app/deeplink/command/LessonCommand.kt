/*
 * Resolves a lesson deep link to a saved lesson and opens its page through the handler. Both id
 * and group_id must parse as integers, lessons must be loaded, and the lesson must exist in that
 * group. Missing lessons report UNSUPPORTED_OF, and every other failure reports UNSUPPORTED_ID.
 */
package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.DeepLinkHandler
import com.evvolor.app.deeplink.model.FailureReason
import com.evvolor.app.educational.EducationViewModel
import com.evvolor.app.educational.lessons.SavedLessonGroups
import com.evvolor.app.educational.lessons.view.EducationalLessonsFragment
import com.evvolor.app.presentation.login.sso.SSOLoginActivity
import com.evvolor.core.Core

/**
 * Command to handle the deep links with the type LESSON.
 */
internal class LessonCommand : DeepLinkCommand {

  /**
   * @param uri The deep link to execute the command.
   * @param handler The [DeepLinkHandler] that is executing the command to propagate the
   * action.
   */
  override fun execute(uri: Uri, handler: DeepLinkHandler) {
    // A missing or non-numeric value, such as id=abc, becomes null and leads to UNSUPPORTED_ID.
    val idLesson = uri.getQueryParameter("id")?.toIntOrNull()
    val idGroup = uri.getQueryParameter("group_id")?.toIntOrNull()

    if (idLesson != null && idGroup != null) {
      if (EducationalLessonsFragment.hasLessons()) {
        // Items from all groups sharing the group id are merged, and the first lesson whose
        // lessonNum equals the id is chosen.
        val lessons = SavedLessonGroups.filter { it.groupId == idGroup }
          .flatMap { it.items }

        val specificLesson = lessons.firstOrNull { it.lessonNum == idLesson }

        specificLesson?.let { lesson ->
          handler.handleSuccess(uri)

          EducationViewModel.updateReadLesson(lesson.lessonNum)

          val bearerToken = if (SSOLoginActivity.isUsingSSO(Core.instance.context)) {
            val token = Core.instance.sharedPreferences.getString("login_sso_access_token", "")
            hashMapOf("authorization" to "bearer $token")
          } else {
            null
          }
          // The group title is preferred as the page title, falling back to the lesson's own
          // title.
          handler.deepLinkOpenUrl(lesson.groupTitle ?: lesson.title, lesson.url, "Lessons Webpage", bearerToken)
        } ?: run {
          handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_ID)
        }
      } else {
        handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_OF)
      }
    } else {
      handler.handleError(uri.toString(), FailureReason.UNSUPPORTED_ID)
    }
  }
}
