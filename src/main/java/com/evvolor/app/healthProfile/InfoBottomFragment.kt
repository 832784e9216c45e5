/*
 * Shows the user's age, initial weight, height and waist circumference as titled rows in a health
 * profile panel. The shared preference flag "CIRCUMFERENCE" picks which of two layouts is
 * inflated, and the circumference row is reached through safe calls, so code touching it does
 * nothing when that view is null. Each UserEvvolor emitted by the LiveData goes through setData.
 * setData fills the rows from that object, then reads the waist history on a background thread and
 * posts the circumference text back to the main thread.
 */
package com.evvolor.app.healthProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.bottomSheet.cmAndInch.getCmOrInchWithOneQuoteLabel
import com.evvolor.app.util.bottomSheet.cmAndInch.getCmOrInchWithTwoQuoteLabel
import com.evvolor.app.util.bottomSheet.weight.getWeightWithLabel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.weightlib.db.WaistDatabase
import kotlinx.android.synthetic.main.fragment_health_profile_info_bottom.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A simple [Fragment] subclass.
 */
class InfoBottomFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val sharedPref = Core.getInstance().sharedPreferences
        // The flag defaults to false, so the layout named with "no_circu" is inflated unless the
        // preference has been stored as true.
        return if (sharedPref.getBoolean("CIRCUMFERENCE", false)) {
            inflater.inflate(
                R.layout.fragment_health_profile_info_bottom,
                container,
                false
            )
        } else {
            inflater.inflate(
                R.layout.fragment_health_profile_info_bottom_no_circu,
                container,
                false
            )
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so emissions stop reaching setData once the view is
        // destroyed.
        UserEvvolor.getUserEvvolorLiveData().observe(viewLifecycleOwner, object :
            Observer<UserEvvolor> {
            override fun onChanged(evvolor: UserEvvolor) {
                setData(evvolor)
            }
        })

        itemAge.setSubtitleKey("Age_label")
        itemInitWeight.setSubtitleKey("Initial_weight_label")
        itemHeight.setSubtitleKey("Height_label")
        itemCircu?.setSubtitleKey("Circumference_label")
    }

    private fun setData(evvolor: UserEvvolor) {
        itemAge.setTitle(evvolor.age.toString())

        itemInitWeight.setTitle(getWeightWithLabel(evvolor.initialWeight))

        itemHeight.setTitle(evvolor.heightUser.getCmOrInchWithTwoQuoteLabel())

        // The database read is synchronous, so it runs on the IO dispatcher. The title is then set
        // in a child coroutine on Main, because views may only be touched on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val waistData = WaistDatabase.getInstance().waistHistory().getAllWaistSync()

            val countWaist = waistData.size

            launch(Dispatchers.Main) {
                //Check if exist circu data
                if (countWaist > 0) {
                    // The history only decides whether there is data. The value shown is the
                    // user's waistUser, rounded with round = 1. An empty history shows "-"
                    // instead.
                    itemCircu?.setTitle(evvolor.waistUser.getCmOrInchWithOneQuoteLabel(round = 1))
                } else {
                    itemCircu?.setTitle("-")
                }
            }
        }
    }
}
