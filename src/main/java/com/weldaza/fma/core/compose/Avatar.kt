package com.weldaza.fma.core.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** What an avatar shows: a picture source (here the person's initials). */
sealed class AvatarModel {
    data class Image(val source: String?) : AvatarModel()
}

/** A round avatar; without a source it stays an empty circle. */
@Composable
fun Avatar(avatarModel: AvatarModel, modifier: Modifier = Modifier) {
    Box(modifier.size(40.dp).background(MaterialTheme.colors.primary, CircleShape), contentAlignment = Alignment.Center) {
        val source = (avatarModel as? AvatarModel.Image)?.source
        if (source != null) Text(text = source, color = MaterialTheme.colors.onPrimary)
    }
}
