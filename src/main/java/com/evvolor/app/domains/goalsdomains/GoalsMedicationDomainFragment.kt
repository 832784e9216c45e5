/*
 * Reuses the medication domain fragment, supplying only the goal-screen medication layout.
 */
package com.evvolor.app.domains.goalsdomains

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.ui.domain.MedicationDomainFragment

class GoalsMedicationDomainFragment : MedicationDomainFragment(R.layout.medication_goal_ex_fragment)
