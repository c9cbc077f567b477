// Stand-in for the sign-in service, which is not rebuilt: it gives a token for the data file's client and keeps the
// tokens it gave, which the routes for the signed-in client ask for.
package stubs.backend

fun authRoutes(backend: StubBackend) {
    // Ignores the request body: any caller gets the client's token, unlike the sign-in service,
    // which checks credentials.
    backend.route("POST", "/auth/token") {
        val client = backend.data.getAsJsonObject("client")
        val token = "token-" + client.get("identityUserId").asString
        backend.data.getAsJsonObject("sessions").addProperty(token, client.get("identityUserId").asString)
        mapOf(
            "access_token" to token,
            "refresh_token" to "refresh-" + client.get("identityUserId").asString,
            "token_type" to "Bearer",
            "expires_in" to 3600,
        )
    }
}

/** The identity user of the call's bearer token, one that the sign-in route gave; without one the caller is challenged to send it (401). */
fun StubBackend.Call.bearerUserId(backend: StubBackend): String =
    exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        ?.let { backend.data.getAsJsonObject("sessions").get(it)?.asString }
        ?: throw StubBackend.HttpError(401, "not signed in").also { exchange.responseHeaders.add("WWW-Authenticate", "Bearer") }
