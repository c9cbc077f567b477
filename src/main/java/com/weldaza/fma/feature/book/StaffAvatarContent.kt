/*
 * Draws the class detail instructor avatar: the current staff value of the fragment's view model
 * is mapped to an image source, and with no staff the image model gets a null source.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarModel
import avatar.InstructorAvatars

internal class StaffAvatarContent(
    private val fragment: ClassDetailFragment
) {
    @Composable
    operator fun invoke() {
        val viewModel = ClassDetailFragment.viewModelOf(fragment)
        val source = viewModel.staffViewModel
            .staff
            .value
            ?.let(InstructorAvatars::avatarSource)
        Avatar(
            avatarModel = AvatarModel.Image(source)
        )
    }
}
