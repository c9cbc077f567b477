/*
 * Models the outcome of acting on a visit review as a sealed type with two Parcelable cases, so
 * either case can pass through an Android Parcel. An update carries the whole review entity, while
 * a deletion carries only the visit id.
 */
package app.review.model

import android.os.Parcel
import android.os.Parcelable
import com.weldaza.fma.core.domain.ClassDetailsEntity

/**
 * Outcome of an action on a visit review: the review was updated or deleted.
 */
sealed class ReviewAction {
    data class ReviewUpdate(val rating: ClassDetailsEntity) : ReviewAction(), Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes only the entity's own parcel form. createFromParcel reads it back through
            // ClassDetailsEntity.CREATOR in the same order.
            rating.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<ReviewUpdate> {
            override fun createFromParcel(parcel: Parcel): ReviewUpdate {
                return ReviewUpdate(ClassDetailsEntity.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<ReviewUpdate?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ReviewDeleted(val visitId: Long) : ReviewAction(), Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(visitId)
        }

        companion object CREATOR : Parcelable.Creator<ReviewDeleted> {
            override fun createFromParcel(parcel: Parcel): ReviewDeleted {
                // Reads back the single long that writeToParcel wrote.
                return ReviewDeleted(parcel.readLong())
            }

            override fun newArray(size: Int): Array<ReviewDeleted?> {
                return arrayOfNulls(size)
            }
        }
    }
}
