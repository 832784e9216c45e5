/*
 * Picks the command for a deep link by matching its last path segment to a Type key, building a
 * new command on each call.
 */
package com.evvolor.app.deeplink.command

import android.net.Uri
import com.evvolor.app.deeplink.model.Type

/**
 * Create a [DeepLinkCommand] based on the Type of the [Uri].
 */
internal object DeepLinkCommandFactory {

  fun getCommand(uri: Uri): DeepLinkCommand {
    val key = uri.lastPathSegment
    // A null segment or unknown key leaves type null, which falls to UnsupportedCommand.
    val type = Type.values().firstOrNull { it.key == key }

    return when (type) {
      Type.LESSON -> LessonCommand()
      Type.CONTENT_ITEM -> ContentItemCommand()
      Type.DOMAIN -> DomainCommand()
      Type.SCREEN -> ScreenCommand()
      Type.SURVEY -> SurveyCommand()
      else -> UnsupportedCommand()
    }
  }
}
