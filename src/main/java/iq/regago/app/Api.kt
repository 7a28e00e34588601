package iq.regago.app

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object Api {
    /** The backend's origin, without a trailing slash; the system property regago.host sets it. */
    val HOST: String = System.getProperty("regago.host") ?: "http://127.0.0.1:8080"

    val json = Json { ignoreUnknownKeys = true }

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = Session.token
            val req = chain.request()
            chain.proceed(if (token == null) req else req.newBuilder().header("Authorization", "Bearer $token").build())
        }
        .build()

    val service: ApiService = Retrofit.Builder()
        .baseUrl("$HOST/api/")
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)

    /** A photo's full URL: null for none, absolute URLs as they are, server paths under HOST. */
    fun imageUrl(url: String?): String? = when {
        url.isNullOrBlank() -> null
        url.startsWith("http://") || url.startsWith("https://") || url.startsWith("data:") -> url
        else -> HOST + "/" + url.removePrefix("/")
    }
}
