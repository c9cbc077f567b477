// Stand-in for the sign-in service, which is not rebuilt: it gives a token for the data file's client.
package stubs.backend

fun authRoutes(backend: StubBackend) {
    backend.route("POST", "/auth/token") {
        val client = backend.data.getAsJsonObject("client")
        mapOf(
            "access_token" to "token-" + client.get("identityUserId").asString,
            "refresh_token" to "refresh-" + client.get("identityUserId").asString,
            "token_type" to "Bearer",
            "expires_in" to 3600,
        )
    }
}
