package com.evvolor.digitalscale

import chipsea.bias.v331.CSBiasAPI
import cn.galvilio.icdevicemanager.common.ICAlgorithmManager
import com.fenroro.libHTBodyfat.HTPeopleModel
import com.xshq.spring.utils.CouStru
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The vendors' body-composition libraries the scale SDKs call, for a 72.5 kg, 175 cm, 30-year-old. */
class BodyCompositionTest {

    /** Fat % from each library: CouStru (Benda), ICAlgorithmManager (galvilio), CSBiasAPI (drarebex), libHTBodyfat (Hetai). */
    private fun fat(ohm: Int, male: Boolean): List<Double> {
        val sex = if (male) 1 else 0
        return listOf(
            CouStru.CountGetFat3(ohm.toFloat(), 72.5f, 175, 30, sex, 1).toDouble(),
            ICAlgorithmManager.getBodyFatPercent(ohm.toDouble(), 0, if (male) 1 else 2, 30, 72.5, 175, 9, 0),
            CSBiasAPI.cs_bias_v331(sex, 30, 175, 72, 4, 0, 0, 0, 0, 0, ohm, 0, 0, 0, 0, 0, 0).data?.fatPercent ?: 0.0,
            HTPeopleModel(72.5, 175.0, sex, 30, ohm, 0).apply { getBodyfatParameters() }.htBodyfatPercentage)
    }

    @Test
    fun fatRisesWithImpedanceAndForWomenAndNeedsAnImpedance() {
        val man = fat(500, true)
        man.forEach { assertEquals(20.0, it, 1.5) }
        fat(600, true).forEachIndexed { i, it -> assertTrue(it > man[i]) }
        fat(500, false).forEachIndexed { i, it -> assertTrue(it > man[i]) }
        fat(0, true).forEach { assertEquals(0.0, it, 0.0) }
    }
}
