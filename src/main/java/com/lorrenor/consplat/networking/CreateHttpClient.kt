/*
 * Builds a Ktor HttpClient that logs all traffic with the Authorization header hidden, sends and
 * reads JSON, resolves relative requests against BackendSettings.baseUrl and adds bearer tokens
 * through the Auth plugin. The tokens live in one AtomicReference that is read by loadTokens and
 * also stored in the client's attributes under a private key. changeAuthTokens sets that reference
 * and then clears the provider's cached token, so the next request calls loadTokens again and
 * picks up the new pair. On a client not built here, the attribute lookup fails.
 */
package com.lorrenor.consplat.networking

import com.weldaza.fma.core.data.remote.BackendSettings
import httpengine.HttpEngineProvider
import io.ktor.client.HttpClient
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.authProvider
import io.ktor.client.plugins.auth.providers.BearerAuthProvider
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.client.request.headers
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.Json
import java.util.concurrent.atomic.AtomicReference

/**
 * Private key, so only this file can reach the shared token holder on a client.
 */
private val currentTokens = AttributeKey<AtomicReference<BearerTokens>>("CurrentTokens")

fun createHttpClient(
    authToken: String,
    refreshToken: String
): HttpClient {
    // This one object is both read by loadTokens and stored on the client, so a later set is seen
    // by the next load.
    val tokens = AtomicReference(BearerTokens(authToken, refreshToken))
    return HttpClient(HttpEngineProvider.create()) {
    install(Logging) {
        logger = Logger.SIMPLE
        level = LogLevel.ALL
        // Keep bearer tokens out of the request log
        sanitizeHeader { header -> header == HttpHeaders.Authorization }
    }
    install(ContentNegotiation) {
        json(
            Json {
                // Unknown response fields are skipped, and properties still at their default
                // values are left out of request bodies.
                ignoreUnknownKeys = true
                prettyPrint = true
                isLenient = true
                encodeDefaults = false
            }
        )
    }
    defaultRequest {
        // Requests go to the backend the app is set up for
        url(BackendSettings.baseUrl)
        headers {
            append(HttpHeaders.Accept, "text/plain")
        }
        contentType(ContentType.Application.Json)
    }
    install(Auth) {
        bearer {
            loadTokens {
                // The reference is read at load time rather than copied, so tokens swapped in by
                // changeAuthTokens take effect once the cache is cleared.
                tokens.get()
            }
            // Attach the token up front only for requests to the API host
            sendWithoutRequest { request ->
                request.url.host == "www.bookingservice.example"
            }
        }
    }
}.apply { attributes.put(currentTokens, tokens) }
}

/**
 * Swaps the tokens of a client made by createHttpClient; the bearer provider loads them again on
 * the next request.
 */
fun changeAuthTokens(httpClient: HttpClient, authToken: String, refreshToken: String) {
    httpClient.attributes[currentTokens].set(BearerTokens(authToken, refreshToken))
    // Without this, the provider keeps serving its cached tokens. The safe call does nothing when
    // no bearer provider is installed.
    httpClient.authProvider<BearerAuthProvider>()?.clearToken()
}
