/*
 * Records app events to a local table and checks configured auto-events against them. A lazily
 * loaded configuration is indexed into conditionsByEvent, keyed by the event name each condition
 * watches. Both track overloads pass the same gates, drop ids that a loaded configuration does not
 * watch, and hand a save step to dispatchEvent. dispatchEvent runs that step on the shared
 * executor and then checks each watching condition's parent event, and EventRecorder records any
 * event that is satisfied and new.
 */
package com.cydelor.iaa.sdk

import com.cydelor.common.utils.LogUtil
import com.cydelor.iaa.sdk.common.EventRecorder
import com.cydelor.iaa.sdk.common.IaaInitializer
import com.cydelor.iaa.sdk.common.WeakObservableProperty
import com.cydelor.iaa.sdk.database.EventEntity
import com.cydelor.iaa.sdk.database.IaaDataBase
import org.json.JSONObject

object IaaAdsAnalytic2 {
    private const val TAG = "IaaAdsAnalytic2"

    private val context by lazy { IaaInitializer.appContext }

    private val eventsDao by lazy { IaaDataBase.getDatabase().eventDao() }

    /**
     * Filled by the configuration callback below, so it stays empty until a configuration with
     * autoIAAV2 events has loaded.
     */
    internal val conditionsByEvent = mutableMapOf<String, MutableList<Condition>>()

    // Once the configuration is loaded, links conditions to their events and indexes them by selected event name
    private val configurationHolder = WeakObservableProperty({ AnalyticsHelper.loadConfiguration() }) {
        // Parent links let dispatchEvent climb from a matched condition to its AutoEvent, and let
        // each param reach its condition.
        it?.data?.autoIAAV2?.forEach { event ->
            event.conditionsGroup.forEach { condition ->
                condition.parent = event
                condition.eventParams.forEach { eventParam ->
                    eventParam.parent = condition
                }

                conditionsByEvent.getOrPut(condition.selectEventName) {
                    mutableListOf()
                }.add(condition)
            }
        }

        // The keys are copied before moving to the executor, so the background delete works on a
        // fixed list of watched event names.
        val interestedKeys = conditionsByEvent.keys.toList()
        IaaInitializer.getExecutor().execute {
            eventsDao.delete(interestedKeys)
        }
    }

    internal val configuration by configurationHolder

    fun track(id: String) {
        if (!IaaInitializer.autoConfigEnabled) {
            return
        }

        context ?: return

        IaaInitializer.ifOneDayEnd {
            // Before the configuration loads nothing is filtered, so every id reaches
            // dispatchEvent.
            if (configuration != null && !conditionsByEvent.containsKey(id)) {
                LogUtil.log(TAG, "Event $id filtered!")
                return@ifOneDayEnd
            }

            dispatchEvent(id) {
                saveEventParams(id)
            }
        }
    }

    fun track(id: String, parameters: Map<String, String>) {
        if (!IaaInitializer.autoConfigEnabled) {
            return
        }

        context ?: return

        IaaInitializer.ifOneDayEnd {
            if (configuration != null && !conditionsByEvent.containsKey(id)) {
                LogUtil.log(TAG, "Event $id filtered!")
                return@ifOneDayEnd
            }

            // Keys that differ only in case collapse into one entry, and the later one in
            // iteration order wins: "Level" and "LEVEL" both become "level".
            val lowerCaseParameters = mutableMapOf<String, String>()
            parameters.forEach { (key, value) ->
                lowerCaseParameters[key.lowercase()] = value
            }

            dispatchEvent(id) {
                saveEventParams(id, lowerCaseParameters)
            }
        }
    }

    internal fun dispatchEvent(id: String, callback: (() -> Unit)?) {
        // With no configuration, the event is only saved and never evaluated.
        if (configuration == null) {
            IaaInitializer.getExecutor().execute {
                callback?.invoke()
            }
            return
        }

        // Ids that no condition watches skip even the save step.
        if (!conditionsByEvent.containsKey(id)) {
            return
        }

        configuration?.let {
            conditionsByEvent[id]?.let { conditions ->
                IaaInitializer.getExecutor().execute {
                    // The save runs first in the same executor task, so the conditions are
                    // evaluated only after the new row is inserted.
                    callback?.invoke()

                    LogUtil.log(TAG, ">>>> App event $id trigger next flow <<<<")
                    conditions.forEach { condition ->
                        val event = condition.parent ?: return@forEach

                        // Events that have already occurred are skipped, and only unseen ones are
                        // evaluated.
                        if (!AnalyticsHelper.hasEventOccurred(event.eventName)) {
                            handleAutoEvent(event)
                            return@forEach
                        }

                        LogUtil.log(
                            TAG,
                            "Event ${event.eventName} has occurred before! So skip calculate!!!"
                        )
                    }
                }
            }
        }
    }

    private fun handleAutoEvent(event: AutoEvent) {
        // An event is recorded only when it is satisfied and isNewEvent reports it as new; in
        // every other case only a log line is written.
        if (event.isSatisfied()) {
            if (AnalyticsHelper.isNewEvent(event.eventName)) {
                LogUtil.log(TAG, "Event ${event.eventName} occurred!")
                EventRecorder.record(context, event.eventName)
            } else {
                LogUtil.log(TAG, "Event ${event.eventName} has occurred before!")
            }
        } else {
            LogUtil.log(TAG, "Event ${event.eventName} NOT satisfied!")
        }
    }

    internal fun saveEventParam(id: String, key: String, value: String) {
        eventsDao.insert(EventEntity().apply {
            this.key = id
            // The whole JSON text is lowercased, value included: key "level" with value "Hard" is
            // stored as {"level":"hard"}.
            this.value = JSONObject().put(key, value).toString().lowercase()
        })
    }

    internal fun saveEventParams(id: String, value: Map<String, String>? = null) {
        eventsDao.insert(EventEntity().apply {
            this.key = id
            // With a null map, the entity's value is left at whatever EventEntity sets by default.
            value?.let {
                this.value = JSONObject(it).toString().lowercase()
            }
        })
    }
}
