/*
 * Holds shared delete-account state: the current stage, starting at REASON, and the delete-data
 * choice. The reason key sits in the companion, shared by all instances.
 */
package com.evvolor.app.legal.delete

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DeleteAccountViewModel : ViewModel() {
    val stages = MutableLiveData<DeleteAccountBottomSheet.Stage>()
    val checkedDeleteData = MutableLiveData<Boolean>()

    init {
        stages.value = DeleteAccountBottomSheet.Stage.REASON
    }

    companion object {
        var reason = "somethingWentWrong"
    }
}
