/*
 * Shows a tappable elevated card that promotes a booking action, with title and button labels
 * taken from string resource IDs in BookCtaModel. BookCtaCard builds the card and stacks a rotated
 * arrow image and the text layout in one Box. BookCtaCardLayout fixes the card's size and draws
 * the title and button-style label at its bottom. The same onClick is passed to both the card and
 * the inner column.
 */
package com.weldaza.fma.feature.milestones.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldaza.fma.R

@Composable
fun BookCtaCard(
    model: BookCtaModel,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    // The container color comes from the Material 2 theme's surface color, and the text colors
    // below also come from that theme.
    ElevatedCard(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.elevatedCardColors(
            containerColor = MaterialTheme.colors.surface,
        ),
    ) {
        // A Box draws its children in order, so the arrow is drawn first and the text column is
        // drawn over it, both starting at the top-left corner.
        Box(contentAlignment = Alignment.TopStart) {
            // rotate only changes drawing, so the image keeps its unrotated layout size, and a
            // null contentDescription marks it as decorative for accessibility.
            Image(
                painter = painterResource(R.drawable.circle_uturn_arrow),
                contentDescription = null,
                modifier = Modifier
                    .rotate(90f)
                    .padding(4.dp),
            )
            BookCtaCardLayout(
                model = model,
                modifier = Modifier,
                onClick = onClick,
            )
        }
    }
}

@Composable
private fun BookCtaCardLayout(model: BookCtaModel, modifier: Modifier = Modifier, onClick: () -> Unit = {}) {
    // With 24dp padding inside a 170×260dp box, the content area is 122×212dp, and
    // Arrangement.Bottom puts the title and button at its lower edge.
    Column(
        modifier = modifier
            .width(170.dp)
            .height(260.dp)
            .clickable(onClick = onClick)
            .padding(24.dp),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(model.titleResId),
            color = MaterialTheme.colors.onSurface,
            fontSize = 17.sp,
            fontWeight = FontWeight(510),
        )
        Spacer(Modifier.size(12.dp))
        // The background is applied before fillMaxWidth and padding, so the rounded primary color
        // spans the full 122dp width, and the 6dp padding sits inside the colored shape.
        Text(
            text = stringResource(model.buttonTextResId),
            modifier = Modifier
                .background(
                    color = MaterialTheme.colors.primary,
                    shape = RoundedCornerShape(6.dp)
                )
                .fillMaxWidth()
                .padding(6.dp),
            color = MaterialTheme.colors.onPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight(510),
            textAlign = TextAlign.Center
        )
    }
}
