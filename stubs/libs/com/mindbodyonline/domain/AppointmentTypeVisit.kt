// Stand-in for an outside library not served here: an appointment visit and its staff.
package com.mindbodyonline.domain

@kotlinx.serialization.Serializable
class Staff(var id: Long = 0, var name: String? = null)

@Suppress("PropertyName")
class AppointmentTypeVisit {
    var AppointmentTypeID: Int = 0
    var AppointmentTypeDescription: String? = null
    var Name: String? = null
    var Staff: Staff = Staff()
    var Statuses: Array<String> = emptyArray()
    var VisitDataId: Int = 0
    var Notes: String? = null
    var SiteVisitID: Long = 0
    var UserID: Int = 0
    var SiteName: String? = null
    var LocationName: String? = null
    var SiteLocationID: Int = 0
    var SiteID: Int = 0
    var Date: String? = null
    var StartTime: String? = null
    var EndTime: String? = null
    var ProgramType: String? = null
}
