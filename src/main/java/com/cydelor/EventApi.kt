package com.cydelor

/** The event server's HTTP API, as EventService builds it with Retrofit. */
interface EventApi
