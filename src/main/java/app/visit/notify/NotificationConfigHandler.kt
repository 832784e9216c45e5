/*
 * Decides whether a visit warrants a notification, using a configuration kept as JSON in a local
 * file. The constructor reads that file and falls back to a default configuration when the read
 * yields null; every configuration applied through saveConfig or update is expanded into a flat
 * trigger list and written back. shouldNotify then checks the exit, home and work settings before
 * matching the visit's venue and confidence against those triggers.
 */
package app.visit.notify

import android.content.Context
import com.ixtaren.internal.api.types.NotificationConfig
import com.ixtaren.internal.util.FileUtils
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.Trigger
import com.ixtaren.pilgrim.TriggerPlaceType
import com.ixtaren.pilgrim.Visit
import com.google.gson.reflect.TypeToken

class NotificationConfigHandler(context: Context) {
    private val configFileName = "cbh.json"
    /**
     * Always assigned in init through applyConfig before any public method can run.
     */
    private lateinit var config: NotificationConfig
    private var triggers: List<Trigger> = listOf()

    init {
        val loadedConfig = FileUtils.readJson(
            context,
            configFileName,
            0,
            TypeToken.get(NotificationConfig::class.java),
            false
        ) as NotificationConfig?
        applyConfig(loadedConfig ?: NotificationConfig())
    }

    /**
     * config and triggers are replaced together; changing config alone would leave shouldNotify
     * matching stale triggers.
     */
    private fun applyConfig(config: NotificationConfig) {
        this.config = config
        rebuildTriggers()
    }

    private fun rebuildTriggers() {
        // No configured triggers means a single catch-all trigger for any place type with minimum
        // confidence MEDIUM.
        if (config.triggers.isEmpty()) {
            triggers =
                listOf(
                    Trigger.Builder()
                        .type(TriggerPlaceType.ALL)
                        .minConfidence(Confidence.MEDIUM)
                        .build()
                )
        } else {
            triggers =
                mutableListOf<Trigger>()
                    .apply triggerList@{
                        // Each entry expands into one trigger per listed id; an entry with two
                        // categoryIds and one venueId yields three triggers, two CATEGORY and one
                        // PLACE.
                        for (triggerCfg in config.triggers) {
                            var builder =
                                Trigger.Builder()
                                    .minConfidence(Confidence.fromString(triggerCfg.minConfidence))

                            triggerCfg.categoryIds?.apply {
                                builder = builder.type(TriggerPlaceType.CATEGORY)
                                for (id in this) {
                                    builder.id(id).build().also { this@triggerList.add(it) }
                                }
                            }
                            triggerCfg.chainIds?.apply {
                                builder = builder.type(TriggerPlaceType.CHAIN)
                                for (id in this) {
                                    builder.id(id).build().also { this@triggerList.add(it) }
                                }
                            }
                            triggerCfg.venueIds?.apply {
                                builder = builder.type(TriggerPlaceType.PLACE)
                                for (id in this) {
                                    builder.id(id).build().also { this@triggerList.add(it) }
                                }
                            }
                            // Only an entry with all three id lists null becomes an ALL trigger;
                            // an empty but non-null list adds nothing.
                            if (
                                triggerCfg.categoryIds == null &&
                                    triggerCfg.venueIds == null &&
                                    triggerCfg.chainIds == null
                            ) {
                                builder
                                    .type(TriggerPlaceType.ALL)
                                    .build()
                                    .also { this@triggerList.add(it) }
                            }
                        }
                    }
                    .toList()
        }
    }

    /**
     * Applies the configuration in memory, then writes it under the same file name the constructor
     * reads.
     */
    fun saveConfig(context: Context, config: NotificationConfig) {
        applyConfig(config)
        FileUtils.writeObject(
            context,
            configFileName,
            0,
            config,
            TypeToken.get(NotificationConfig::class.java)
        )
    }

    fun update(context: Context, config: NotificationConfig) = saveConfig(context, config)

    fun shouldNotify(visit: Visit): Boolean = shouldNotify(visit, config, triggers)

    /**
     * Evaluates against the given config and triggers rather than the handler's own state.
     */
    fun shouldNotify(
        visit: Visit,
        config: NotificationConfig,
        triggers: List<Trigger>
    ): Boolean {
        // A departure is rejected outright unless exit notifications are enabled.
        if (!config.shouldNotifyOnExit() && visit.hasDeparted()) return false

        val locationType = visit.type

        // Home or work with its setting on returns true at once; otherwise evaluation falls
        // through to trigger matching instead of returning false.
        if (locationType.isHomeOrWork()) {
            if (locationType == LocationType.HOME && config.shouldNotifyAtHome()) return true
            if (locationType == LocationType.WORK && config.shouldNotifyAtWork()) return true
        }

        return triggers.any { it.matches(visit.venue, visit.confidence) }
    }
}
