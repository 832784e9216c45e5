/*
 * Sync states covering pairing, loading, errors, scanning and completion.
 */
package com.evvolor.bgm.models

enum class SyncStatus {
    PairRequired, Loading, Error,
    PairFailed, FinishScan, NoRecords, Stopped, Done
}
