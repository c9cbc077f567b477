package com.lorrenor.consplat.networking

import httpengine.HttpEngineProvider
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.plugins.plugin
import io.ktor.client.request.headers
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * The client never refreshes tokens itself; callers swap them through changeAuthTokens.
 */
fun createHttpClient(
    authToken: String,
    refreshToken: String
) = HttpClient(HttpEngineProvider.create()) {
    install(Logging) {
        logger = Logger.SIMPLE
        level = LogLevel.ALL
        // Keep bearer tokens out of the request log
        sanitizeHeader { header -> header == HttpHeaders.Authorization }
    }
    install(ContentNegotiation) {
        json(
            Json {
                // Ignoring unknown keys lets responses gain fields without breaking decoding.
                ignoreUnknownKeys = true
                prettyPrint = true
                isLenient = true
                // Properties left at their defaults are omitted from request bodies.
                encodeDefaults = false
            }
        )
    }
    defaultRequest {
        headers {
            // Every request asks for text/plain while sending JSON, unless a request overrides it.
            append(HttpHeaders.Accept, "text/plain")
        }
        contentType(ContentType.Application.Json)
    }
    install(Auth) {
        bearer {
            loadTokens {
                BearerTokens(authToken, refreshToken)
            }
            // Attach the token up front only for requests to the API host
            sendWithoutRequest { request ->
                request.url.host == "www.bookingservice.example"
            }
        }
    }
}

/**
 * This adds another bearer provider to the installed Auth plugin rather than editing the first
 * one.
 */
fun changeAuthTokens(httpClient: HttpClient, authToken: String, refreshToken: String) {
    httpClient.plugin(Auth).bearer {
        // Attach the token up front only for requests to the API host
        sendWithoutRequest { request ->
            request.url.host == "www.bookingservice.example"
        }
        loadTokens {
            BearerTokens(authToken, refreshToken)
        }
    }
}
