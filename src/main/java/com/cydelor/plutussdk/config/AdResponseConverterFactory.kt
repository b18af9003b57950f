/*
 * Plugs into Retrofit so that any endpoint declared to return AdResponse gets the raw body text
 * wrapped in an AdResponse. Other types return null, so Retrofit falls through to other
 * converters. The factory and its converter are shared instances with no state.
 */
package com.cydelor.plutussdk.config

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

internal class AdResponseConverterFactory private constructor() : Converter.Factory() {
    companion object {
        @JvmStatic
        val instance = AdResponseConverterFactory()
    }

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        return when (type) {
            AdResponse::class.java -> JsonParserConverter.instance
            else -> null
        }
    }

    private class JsonParserConverter : Converter<ResponseBody, AdResponse> {
        companion object {
            val instance = JsonParserConverter()
        }

        override fun convert(value: ResponseBody): AdResponse {
            // string() reads the whole body into memory and closes it.
            return AdResponse(value.string())
        }
    }
}
