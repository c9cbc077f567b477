package app.data

import com.mindbodyonline.android.auth.okhttp.domain.model.AccessToken

/**
 * Defines access to authentication tokens
 */
interface AuthTokenRepository {

    /**
     * Obtains the auth token from the source.
     */
    suspend fun retrieveToken(source: DataSource? = null): AccessToken?
}
