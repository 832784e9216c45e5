/*
 * Shows the user's BMI and current weight as titled rows, with a trend icon beside the weight, and
 * opens EditInfoBottomSheet from the edit control. Two LiveData sources drive it, both observed
 * with viewLifecycleOwner. The user LiveData supplies the titles, and the WeightViewModel's
 * no-plan message type picks the icon. A shared preference can hide the BMI row and its spacer.
 */
package com.evvolor.app.healthProfile

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.weight.model.WeightViewModel
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.bottomSheet.weight.getWeightWithLabel
import com.evvolor.core.Core
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary
import kotlinx.android.synthetic.main.fragment_health_profile_info.*

/**
 * A simple [Fragment] subclass.
 */
class InfoFragment : Fragment(R.layout.fragment_health_profile_info) {

    private lateinit var weightViewModel: WeightViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        weightViewModel = ViewModelProvider(this).get(WeightViewModel::class.java)

        UserEvvolor.getUserEvvolorLiveData().observe(viewLifecycleOwner, object :
            Observer<UserEvvolor> {
            override fun onChanged(evvolor: UserEvvolor) {
                val instance = UserEvvolor.getInstance()
                itemBmi.setTitle(evvolor.bmi.toString())
                // BMI comes from the emitted object, but the weight comes from the
                // UserEvvolor.getInstance() singleton's weightUser.
                itemCurrentWeight.setTitle(getWeightWithLabel(instance.weightUser))
            }
        })

        if (Dictionary.isRtl()) {
            itemBmi.forceRTL()
        }

        // If "HEALTH_BMI_VISIBILITY" is stored as true, the BMI row and spacer are hidden. If it
        // is missing or false, they stay visible.
        if (Core.getInstance().sharedPreferences
                .getBoolean("HEALTH_BMI_VISIBILITY", false)
        ) {
            itemBmi?.hide()
            space?.hide()
        }

        itemBmi.setSubtitleKey("Bmi_label")
        itemCurrentWeight.setSubtitleKey("Current_weight_label")

        editInfo.setOnClickListener {
            // Shown in childFragmentManager under the tag "EditInfoBottomSheet", so it is tied to
            // this fragment.
            EditInfoBottomSheet().show(childFragmentManager, "EditInfoBottomSheet")
        }

        weightViewModel.getNoPlanType().observe(viewLifecycleOwner, object :
            androidx.lifecycle.Observer<WeightViewModel.WeightMessageType?> {
            override fun onChanged(type: WeightViewModel.WeightMessageType?) {
                // Null or any other message type keeps the equal icon. Only NoPlanLoss and
                // NoPlanGain switch it, to decrease and increase.
                var image = R.drawable.ic_info_equal

                when (type) {
                    WeightViewModel.WeightMessageType.NoPlanLoss -> {
                        image = R.drawable.ic_info_decrease
                    }
                    WeightViewModel.WeightMessageType.NoPlanGain -> {
                        image = R.drawable.ic_info_increase
                    }
                    else -> {}
                }

                itemCurrentWeight.setImage(image)
            }
        }
        )
    }
}
