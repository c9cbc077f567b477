/*
 * Declares the Retrofit calls that read and replace one identity's client profile at a site, with
 * the key sent in the Api-Key header on each call. Because a Response is returned, an error status
 * does not throw, so callers check isSuccessful.
 */
package connect

import com.mindbodyonline.connect.api.model.UserProfile
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/** The connect API's client profile of an identity at a site. */
interface ConnectUserService {
    @GET("connect/sites/{siteId}/users/{identityUserId}/profile")
    suspend fun getUserProfile(
        @Header("Api-Key") apiKey: String,
        @Path("siteId") siteId: String,
        @Path("identityUserId") identityUserId: String,
    ): Response<UserProfile>

    @PUT("connect/sites/{siteId}/users/{identityUserId}/profile")
    suspend fun updateUserProfile(
        @Body profile: UserProfile,
        @Header("Api-Key") apiKey: String,
        @Path("siteId") siteId: String,
        @Path("identityUserId") identityUserId: String,
    ): Response<UserProfile>
}
