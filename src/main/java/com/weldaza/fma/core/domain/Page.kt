package com.weldaza.fma.core.domain

/** One page of a longer list: its items, its number (from 1) and the size of the whole list. */
data class Page<T>(val items: List<T>, val page: Int, val totalCount: Int)
