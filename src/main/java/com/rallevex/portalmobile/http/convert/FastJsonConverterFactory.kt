/*
 * Plugs fastjson into Retrofit in both directions. Neither converter keeps state, so one factory
 * from create() can serve any number of services.
 */
package com.rallevex.portalmobile.http.convert

import com.alibaba.fastjson.JSON
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Retrofit converter with fastjson: request bodies are written as JSON, responses are read into
 * the declared type.
 */
class FastJsonConverterFactory : Converter.Factory() {
    companion object {
        /**
         * Every request body gets this media type, whatever the value's type.
         */
        private val JSON_TYPE = MediaType.get("application/json; charset=UTF-8")

        @JvmStatic
        fun create(): FastJsonConverterFactory = FastJsonConverterFactory()
    }

    /**
     * The whole body is read into one string before parsing, and use closes it even when parsing
     * throws; this converter never declines a type.
     */
    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *> = Converter<ResponseBody, Any?> { body ->
        body.use { JSON.parseObject<Any>(it.string(), type) }
    }

    /**
     * Annotations are ignored, so every body value is serialized to UTF-8 JSON bytes the same way.
     */
    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = Converter<Any, RequestBody> { value ->
        RequestBody.create(JSON_TYPE, JSON.toJSONBytes(value))
    }
}
