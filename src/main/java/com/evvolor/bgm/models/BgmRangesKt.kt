/*
 * Extension telling whether BGRangesObject's defaultIndex is set, not -1.
 */
package com.evvolor.bgm.models

import com.evvolor.bgm.BgmHelpers

fun BgmHelpers.BgmOpen() = BGRangesObject.defaultIndex != -1
