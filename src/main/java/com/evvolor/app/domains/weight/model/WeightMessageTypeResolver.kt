package com.evvolor.app.domains.weight.model

import com.evvolor.core.UserEvvolor
import com.evvolor.weightlib.model.MeasureWeight
import com.evvolor.weightlib.model.TrackingForSuccessWeight
import com.evvolor.weightlib.model.WeightGoal
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType

/**
 * • maintenance ongoing: obiettivo di mantenimento, ultimo aggiornamento sotto l'obiettivo
 * • maintenance risk: obiettivo di mantenimento, ultimo aggiornamento entro il 2% sopra l'obiettivo
 * • type 3: peso attuale <= peso traguardo
 * • type 2: raggiunto almeno il 75%
 * • struggle: sotto il 50%, almeno 3 pesi registrati, più di una settimana e l'ultimo peso
 * di ogni settimana non oltre il peso dell'utente
 * • type 1: negli altri casi, con la variazione di peso
 */
internal class WeightMessageTypeResolver(
    private val weightGoal: WeightGoal,
    private val tfsw: TrackingForSuccessWeight,
    private val current: Float
) : (List<List<MeasureWeight?>>) -> WeightMessageType {

    /**
     * With a maintenance goal, a ratio above 1.02 matches neither maintenance branch and falls
     * through to the progress checks.
     */
    override fun invoke(weights: List<List<MeasureWeight?>>): WeightMessageType {
        if (weightGoal.maintenance) {
            // Maintenance goal risk...
            val maxMaintenanceLossGoal = tfsw.weightLossGoal
            val maintenanceLastLoss = tfsw.lastWeightUpdate
            // Example: goal 2.0 and last update 2.03 give a ratio of 1.015, so the result is
            // MaintenanceRisk. A last update of 2.1 gives 1.05 and falls through.
            if (maxMaintenanceLossGoal > maintenanceLastLoss) {
                // Goal mantenimento: in corso
                return WeightMessageType.MaintenanceOngoing
            } else if ((maintenanceLastLoss / maxMaintenanceLossGoal) <= 1.02f) {
                // Goal mantenimento: rischio
                return WeightMessageType.MaintenanceRisk
            }
        }

        // Valore usato per esprimere il dimagrimento nel messaggio relativo al tipo
        val lastWeightLossOrGain = tfsw.lastWeightLossOrGain

        // Raggiunto il 50% o 75%? Da quanto perde?
        val reachLoss = tfsw.weightLoss
        // Example: a weightLoss of 6 against a progressBarReachWeightLoss of 8 gives 0.75, which
        // is Type2.
        val reachPercent = reachLoss / tfsw.progressBarReachWeightLoss

        // Peso attuale entro il peso traguardo
        val weightGoalReached = current <= weightGoal.weightGoal!!

        // Reaching the goal weight beats any percentage. A ratio of exactly 0.5 is not above 0.5,
        // so it goes on to the count check.
        val type = when {
            weightGoalReached -> WeightMessageType.Type3
            reachPercent >= 0.75f -> WeightMessageType.Type2
            reachPercent > 0.5f -> WeightMessageType.Type1.apply { weightLossOrGain = lastWeightLossOrGain }
            (weights.flatten().count { it != null } >= 3) -> {
                // Più di una settimana e l'ultimo peso di ogni settimana non oltre il peso dell'utente
                val inStruggle = weights.size > 1 && run {
                    // Each inner list is one week. The last entry of each week is compared with
                    // the user's weight.
                    val weightUser = UserEvvolor.getInstance().weightUser
                    weights.all {
                        // An empty week or a null last entry makes inStruggle false.
                        val weight = it.lastOrNull()
                        weight != null && weight.weight <= weightUser
                    }
                }
                if (inStruggle) {
                    WeightMessageType.Struggle
                } else {
                    WeightMessageType.Type1.apply { weightLossOrGain = lastWeightLossOrGain }
                }
            }
            else -> WeightMessageType.Type1.apply {
                weightLossOrGain = lastWeightLossOrGain
            }
        }

        return type
    }
}
