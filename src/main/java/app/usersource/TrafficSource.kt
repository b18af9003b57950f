package app.usersource

import android.app.Activity
import android.app.Application
import com.lanrovo.trafficsource.ChannelAttributionBean
import com.lanrovo.trafficsource.ChannelAttributionListener

/** A way of finding where the install came from. */
interface TrafficSource {
    fun init(context: Application)

    fun attachActivity(activity: Activity)

    fun addListener(listener: ChannelAttributionListener)

    fun getCacheBean(): ChannelAttributionBean?
}
