/*
 * Lists the flow stages in their declared order, from Day through Summary to Done.
 */
package com.evvolor.app.domains.cgm.models

enum class CgmFlowStages {
    Day,
    Date,
    Time,
    Time_2,
    Frequency,
    Summary,
    Done,
}
