/*
 * Builds the pick-a-spot parameters from a class: its instance id and its location's id as
 * strings, plus its name. The waitlist and modal flags come from the caller.
 */
package mapping

import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import com.weldaza.fma.core.domain.ClassEntity

/** What the pick-a-spot screens get for a class. */
object ClassConfigurationMapper {
    fun toClassConfiguration(classEntity: ClassEntity, isWaitlist: Boolean, isModal: Boolean) = ClassConfiguration(
        classInstanceId = classEntity.id.toString(),
        classLocation = classEntity.location.id.toString(),
        className = classEntity.name,
        isWaitlist = isWaitlist,
        isModal = isModal,
    )
}
