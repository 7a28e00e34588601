/*
 * Shared Compose building blocks for the app's screens, each taking its colors from
 * RegaTheme.colors. RemoteImage turns a stored image path into a full URL with Api.imageUrl and
 * either loads it with Coil or draws a placeholder. DealCard and SearchListRow combine
 * RemoteImage, cardStyle and the private DiscountBadge to show a CarListItem in two layouts.
 * ChipSelector and PillToggle are single-choice selectors that hold no state of their own: the
 * caller passes `selected` and must update it inside `onSelect`. ScreenScaffold draws a header
 * whose back button pops the NavController, then draws the screen content under it.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun RemoteImage(url: String?, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
    val c = RegaTheme.colors
    // A null result picks the placeholder branch, so the caller's modifier (its size especially)
    // is used by both branches alike.
    val full = Api.imageUrl(url)
    if (full == null) {
        // No image available: show a gradient placeholder with a car icon
        Box(
            modifier.background(Brush.linearGradient(listOf(Color(0xFFEDF1F6), Color(0xFFD9E0EA)))),
            contentAlignment = Alignment.Center
        ) {
            // The icon keeps a fixed 72 dp size, so a very small placeholder box clips it rather
            // than shrinking it.
            Icon(
                Icons.Filled.DirectionsCar,
                contentDescription = null,
                modifier = Modifier.size(72.dp),
                tint = c.muted.copy(alpha = 0.55f)
            )
        }
    } else {
        // ImageRequest.Builder needs an Android Context, so it is read from the composition here.
        // The elevated background sits behind the image and shows while the request loads and in
        // any gap left by a non-cropping ContentScale.
        val ctx = LocalContext.current
        AsyncImage(
            model = ImageRequest.Builder(ctx).data(full).crossfade(true).build(),
            contentDescription = null,
            contentScale = scale,
            modifier = modifier.background(c.elevated)
        )
    }
}

@Composable
fun Modifier.cardStyle(radius: Int = 18): Modifier {
    val c = RegaTheme.colors
    return this.clip(RoundedCornerShape(radius.dp))
        .background(c.card)
        .border(1.dp, c.hairline, RoundedCornerShape(radius.dp))
}

@Composable
fun <T> ChipSelector(
    options: List<Triple<String, T, Any?>>,
    selected: T,
    modifier: Modifier = Modifier,
    onSelect: (T) -> Unit
) {
    val c = RegaTheme.colors
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        options.forEach { (label, value, _) ->
            val isSel = value == selected
            // weight(1f) gives every chip the same width whatever its label, which is why the
            // label is kept to one line and ellipsized.
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .then(
                        if (isSel) Modifier.background(Brush.horizontalGradient(listOf(c.brandBright, c.brandDeep)))
                        else Modifier.background(c.elevated)
                    )
                    .clickable { onSelect(value) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    label,
                    color = if (isSel) c.onBrand else c.ink,
                    fontSize = 14.sp,
                    fontWeight = if (isSel) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * A 999 dp corner radius rounds the ends fully at any height. Unselected pills are transparent, so
 * the elevated track shows through and only the selected one is filled with the brand color.
 */
@Composable
fun <T> PillToggle(
    options: List<Pair<String, T>>,
    selected: T,
    modifier: Modifier = Modifier,
    onSelect: (T) -> Unit
) {
    val c = RegaTheme.colors
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(999.dp))
            .background(c.elevated)
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        options.forEach { (label, value) ->
            val isSel = value == selected
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (isSel) c.brand else Color.Transparent)
                    .clickable { onSelect(value) }
                    .padding(vertical = 11.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    label,
                    color = if (isSel) c.onBrand else c.muted,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

@Composable
fun ScreenScaffold(nav: NavController, title: String, actions: (@Composable () -> Unit)? = null, content: @Composable () -> Unit) {
    val c = RegaTheme.colors
    // The 48 dp top padding is a fixed offset before the header, applied on every screen that uses
    // this scaffold.
    Column(Modifier.fillMaxSize().background(c.page).padding(top = 48.dp)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back button pops the back stack directly, so it does not need a callback from
            // the screen.
            Box(Modifier.size(40.dp).clip(CircleShape).background(c.card).clickable { nav.popBackStack() }, contentAlignment = Alignment.Center) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = c.ink)
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) lets the title take the leftover width, which pushes `actions` to the end
            // of the row; a null `actions` draws nothing there.
            Text(title, modifier = Modifier.weight(1f), color = c.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            actions?.invoke()
        }
        Box(Modifier.fillMaxSize()) { content() }
    }
}

/** The card of horizontal car rows: photo with the discount badge, title, city and price per day. */
@Composable
fun DealCard(car: CarListItem, onClick: () -> Unit) {
    val c = RegaTheme.colors
    // The card is 240 dp wide and the image is 240 dp wide too, so the photo spans the card's full
    // width. clickable comes after cardStyle, so the ripple follows the card's rounded shape.
    Column(Modifier.width(240.dp).cardStyle().clickable(onClick = onClick)) {
        Box {
            RemoteImage(car.photoUrl, Modifier.size(240.dp, 140.dp))
            // The badge appears only when discountPercent is non-null. Its padding keeps it 10 dp
            // in from the image's top-start corner.
            car.discountPercent?.let { DiscountBadge(it, Modifier.align(Alignment.TopStart).padding(10.dp)) }
        }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(car.title, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(cityLabel(car.city), color = c.muted, fontSize = 13.sp)
            // The price line joins the formatted daily price, a slash and the localized "day"
            // word.
            Text(Money.format(car.dailyPrice, car.currency) + "/" + L("day"), color = c.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** The row of vertical car lists: thumbnail with the discount badge, title, city and price per day. */
@Composable
fun SearchListRow(car: CarListItem, onClick: () -> Unit) {
    val c = RegaTheme.colors
    Row(
        Modifier.fillMaxWidth().cardStyle().clickable(onClick = onClick).padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            // The row's padding keeps the thumbnail away from the card's clipped edge, so the
            // image gets its own 12 dp clip to round its corners.
            RemoteImage(car.photoUrl, Modifier.size(112.dp, 80.dp).clip(RoundedCornerShape(12.dp)))
            car.discountPercent?.let { DiscountBadge(it, Modifier.align(Alignment.TopStart).padding(6.dp)) }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(car.title, color = c.ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(cityLabel(car.city), color = c.muted, fontSize = 13.sp)
            Text(Money.format(car.dailyPrice, car.currency) + "/" + L("day"), color = c.brand, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun DiscountBadge(percent: Int, modifier: Modifier) {
    val c = RegaTheme.colors
    Text(
        "-$percent%",
        modifier.clip(RoundedCornerShape(6.dp)).background(c.red).padding(horizontal = 7.dp, vertical = 3.dp),
        color = c.onRed, fontSize = 11.sp, fontWeight = FontWeight.Black
    )
}
