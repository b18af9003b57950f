package app.log

import com.lanrovo.trafficsource.TrafficSourceConfig
import com.lanrovo.trafficsource.TrafficSourceSdk

/** Whether the traffic-source SDK logs at debug level. */
object DebugGate {
    fun isDebug(config: TrafficSourceConfig): Boolean = config.isDebug

    fun isEnabled(sdk: TrafficSourceSdk.Companion): Boolean = sdk.config.isDebug
}
