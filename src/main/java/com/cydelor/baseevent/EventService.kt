/*
 * Builds a Retrofit client for EventApi against the given host URL and keeps it, with the host, in
 * companion-level state. Loading the companion also creates one EventService held by a private
 * holder object.
 */
package com.cydelor.baseevent

import com.cydelor.EventApi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class EventService {

    private object InstanceHolder {
        val eventService = EventService()
    }

    companion object {
        // Creates the holder's instance together with the class.
        init {
            InstanceHolder.eventService
        }

        private var host = ""
        private var api: EventApi? = null

        fun init(host: String) {
            this.host = host
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .build()
            val retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            // Each init call replaces api, so later callers get the client for the last host
            // passed.
            api = retrofit.create(EventApi::class.java)
        }
    }
}
