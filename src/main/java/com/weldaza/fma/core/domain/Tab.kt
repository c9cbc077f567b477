/*
 * Models the tab kinds as sealed subclasses; each passes its own tabId, name and sortOrder up as
 * the shared id, title and order, so a plain Tab can be sorted and labelled without checking its
 * kind. Each companion holds a default with a fixed id, order and empty payload.
 */
package com.weldaza.fma.core.domain

/**
 * Model for each tab which contains title, id, order, and group ids
 */
sealed class Tab(
    val id: Int,
    val title: String?,
    /** Order of tab */
    val order: Int
) {

    /**
     * Empty companion, present so extension members can be declared on Tab.Companion.
     */
    companion object;

    data class TabClasses(
        val tabId: Int,
        val name: String?,
        /** Order of tab */
        val sortOrder: Int,
        val groupIds: List<Int>
    ) : Tab(tabId, name, sortOrder) {
        companion object {
            /**
             * The defaults use orders 0 to 4, so sorting them by order gives classes,
             * appointments, enrollments, single-day enrollments, then the link.
             */
            val DEFAULT = TabClasses(1000, null, 0, emptyList())
        }
    }

    data class TabAppointments(
        val tabId: Int,
        val name: String?,
        /** Order of tab */
        val sortOrder: Int,
        val groupIds: List<Int>
    ) : Tab(tabId, name, sortOrder) {
        companion object {
            val DEFAULT = TabAppointments(1001, null, 1, emptyList())
        }
    }

    data class TabEnrollments(
        val tabId: Int,
        val name: String?,
        /** Order of tab */
        val sortOrder: Int,
        val groupIds: List<Int>
    ) : Tab(tabId, name, sortOrder) {
        companion object {
            val DEFAULT = TabEnrollments(1002, null, 2, emptyList())
        }
    }

    data class TabSingleDayEnrollments(
        val tabId: Int,
        val name: String?,
        /** Order of tab */
        val sortOrder: Int,
        val groupIds: List<Int>
    ) : Tab(tabId, name, sortOrder) {
        companion object {
            val DEFAULT = TabSingleDayEnrollments(-1002, null, 3, emptyList())
        }
    }

    data class TabLink(
        val tabId: Int,
        val name: String?,
        /** Order of tab */
        val sortOrder: Int,
        val data: String?
    ) : Tab(tabId, name, sortOrder) {
        companion object {
            val DEFAULT_LINK = TabLink(4, null, 4, null)
        }
    }
}
