/*
 * Carries an optional activity type name and id across Android Parcel boundaries; writeToParcel
 * and the creator must keep the same order: string, presence flag, then the id only when the flag
 * is 1.
 */
package metrics

import android.os.Parcel
import android.os.Parcelable

data class ActivityEntity(
    val activityTypeName: String?,
    val activityTypeId: Int?
) : Parcelable {

    class ActivityEntityCreator : Parcelable.Creator<ActivityEntity> {
        /**
         * Reads in write order; a flag of 0 yields a null id, and any nonzero flag reads the
         * following int.
         */
        override fun createFromParcel(source: Parcel): ActivityEntity =
            ActivityEntity(source.readString(), if (source.readInt() == 0) null else source.readInt())

        override fun newArray(size: Int): Array<ActivityEntity?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(activityTypeName)
            // A leading 0/1 marks whether the id is present
            if (activityTypeId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(activityTypeId)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityEntity> = ActivityEntityCreator()
    }
}
