package com.weldaza.fma.core.domain

/** The class itself when it names a real class (a non-zero id), else null. */
fun ClassEntity.resolveClassEntity(): ClassEntity? = takeIf { it.id != 0L }
