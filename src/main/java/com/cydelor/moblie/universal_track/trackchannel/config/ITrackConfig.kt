package com.cydelor.moblie.universal_track.trackchannel.config

/** The settings of one tracking channel, kept in UniversalConfig.trackConfigs. */
interface ITrackConfig
