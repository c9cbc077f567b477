package com.weldaza.fma

import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend

/**
 * A test's teardown: runs the app's pending main-thread work, stops Koin, and only then stops the
 * backend, so no work of the app is left to call a backend that is gone.
 */
fun stopAppThenBackend(backend: StubBackend?) {
    ShadowLooper.idleMainLooper()
    stopKoin()
    backend?.stop()
}
