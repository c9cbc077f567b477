/*
 * Each call returns a new OkHttp engine with default settings.
 */
package httpengine

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

/** The engine the app's Ktor clients run on. */
object HttpEngineProvider {
    fun create(): HttpClientEngine = OkHttp.create()
}
