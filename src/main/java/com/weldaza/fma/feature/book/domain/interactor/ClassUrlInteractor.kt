/*
 * Wraps the request's url, unchanged, in a Flow that emits that one value and then completes.
 */
package com.weldaza.fma.feature.book.domain.interactor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import params.ClassUrlRequest

/** The link shared for a class (the web link as built; no shortening service is configured). */
class ClassUrlInteractor {
    operator fun invoke(request: ClassUrlRequest): Flow<String> = flowOf(request.url)
}
