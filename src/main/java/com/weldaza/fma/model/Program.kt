package com.weldaza.fma.model

import java.io.Serializable

/** A program (group of classes or appointment types) of a site. */
data class Program(val id: Int, val name: String?) : Serializable
