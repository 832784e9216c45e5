/*
 * Bundles one sleep session's identifiers, sources and start/end times with its oxygen,
 * sleep-stage and heart-rate samples; the sample lists start empty but can be reassigned to null.
 */
package co.dalnorex.terra.googlefit.models

data class SleepData (

    val summaryID : String? = null,
    val description : String? = null,
    val sessionAppSource : String? = null,
    val dataSources : List<Source>? = null,
    var startTimeMilli : Long? = null,
    var endTimeMilli : Long? = null,
    var oxygenSat : List<Spo2Sample>? = emptyList(),
    var sleepSamples : List<SleepSample>? = emptyList(),
    var hrSamples : List<HRSample>? = emptyList()

)
