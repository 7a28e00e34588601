/*
 * Builds the app's root screen: a Compose navigation host holding every route, a floating bottom
 * bar over it and first-run overlays on top. The current back-stack entry drives the bar: its
 * route decides whether the bar is drawn and which tab is highlighted. Tab taps go through
 * navigateToTab so the stack stays rooted at home. Saved preferences and the signed-in user, read
 * from the app state, decide which overlay, if any, covers the screen. Children of the outer Box
 * are drawn in order, so overlays sit above both the routes and the bar.
 */
package iq.regago.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/**
 * Recomposes whenever the back-stack entry, the onboarding or dismissal flags, or the read theme
 * and app state change.
 */
@Composable
fun RootView() {
    // The one controller shared by the host, the tab bar, the chat button and every destination it
    // is passed to.
    val nav = rememberNavController()
    val c = RegaTheme.colors
    // Supplies the preferences and auth state read below; both overlays depend on it.
    val state = LocalAppState.current

    // First-launch onboarding, shown until its completion is persisted.
    var onboarding by remember { mutableStateOf(!state.prefs.getBoolean("hasOnboarded", false)) }
    // After onboarding, signed-in accounts missing profile essentials are
    // prompted. Dismissible for the app session.
    var profileOverlayDismissed by remember { mutableStateOf(false) }

    // Bottom bar tabs: Home · Search · Bookings · Profile.
    val tabs = listOf(
        Tab("home", L("Home"), Icons.Filled.Home),
        Tab("search", L("Search"), Icons.Filled.Search),
        Tab("trips", L("Bookings"), Icons.Filled.CalendarMonth),
        Tab("profile", L("Profile"), Icons.Filled.Person)
    )
    // Observed as state, so every push or pop recomposes the bar with the new route.
    val backStack by nav.currentBackStackEntryAsState()
    // This is the route pattern, not the filled-in path: a car detail page yields "car/{id}", and
    // it is null before the host has its first entry.
    val route = backStack?.destination?.route
    // True only for "home", "search", "trips" and "profile"; "car/{id}", "concierge" or a null
    // route give false and hide the bar.
    val showChrome = route in tabs.map { it.route }

    // App shell: the page background fills the screen, padded clear of the
    // navigation bar; imePadding() keeps focused fields above the keyboard.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(c.page)
            .windowInsetsPadding(WindowInsets.navigationBars),
        contentAlignment = Alignment.TopStart
    ) {
        // Starts at "home", which navigateToTab also uses as the root it pops back to.
        NavHost(
            navController = nav, startDestination = "home",
            modifier = Modifier.fillMaxSize().imePadding()
        ) {
            // The route builder returns content that is invoked here with the animated-content
            // scope and back-stack entry, the same pair the content = form on other lines hands
            // over directly.
            composable("home") { HomeScreenRoute(nav)(this, it) }
            composable("search") { SearchScreenRoute(nav)(this, it) }
            composable("trips", content = TripsDestination(nav))
            composable("profile", content = ProfileDestination(nav))
            composable("construction", content = ConstructionDestination(nav))
            composable("sale", content = SaleListDestination(nav))
            // Routes with {id} take the value from the path, so navigating to "sale/42" opens this
            // destination with id 42 in its arguments.
            composable("sale/{id}", content = SaleDetailDestination(nav))
            composable("createSale", content = CreateSaleDestination(nav))
            composable("car/{id}", content = CarDetailDestination(nav))
            composable("book/{id}") { BookingScreenRoute(nav)(this, it) }
            composable("auth") { AuthScreenRoute(nav)(this, it) }
            composable("concierge") { ConciergeScreenRoute(nav)(this, it) }
            composable("owner") { OwnerScreenRoute(nav)(this, it) }
            composable("notifications") { NotificationsScreenRoute(nav)(this, it) }
            composable("subscription") { SubscriptionScreenRoute(nav)(this, it) }
            composable("createListing") { CreateListingScreenRoute(nav)(this, it) }
            composable("verify") { VerifyScreenRoute(nav)(this, it) }
            composable("personalDetails") { PersonalDetailsScreenRoute(nav)(this, it) }
            composable("paymentMethods") { PaymentMethodsScreenRoute(nav)(this, it) }
            composable("helpSupport") { HelpSupportScreenRoute(nav)(this, it) }
            composable("favorites", content = FavoritesDestination(nav))
            composable("messages", content = MessagesDestination(nav))
            composable("thread/{id}", content = ThreadDestination(nav))
        }

        // Bottom bar: the pill and the round chat button are two separate
        // elements laid out side by side, centered, so the button can never
        // overlap the tab pill. Only shown on the four main tabs.
        if (showChrome) {
            // Aligned to the bottom of the outer Box, which is already inset from the navigation
            // bar, so the 22dp gap sits above that inset.
            Box(
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(bottom = 22.dp),
                contentAlignment = Alignment.Center
            ) {
                // The tab pill and chat button are siblings spaced 10dp apart, so the Row's width
                // grows with the selected tab's label.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Expanded-pill tab bar: the selected tab shows its label on
                    // the brand capsule; others are icon-only.
                    Row(
                        modifier = Modifier
                            .shadow(10.dp, RoundedCornerShape(999.dp))
                            .clip(RoundedCornerShape(999.dp))
                            .background(c.card)
                            .padding(horizontal = 6.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each tab's background, padding, tint and label depend on whether its
                        // route equals the current one; a tab is highlighted only when its own
                        // route is exactly on top.
                        tabs.forEach { t ->
                            val selected = route == t.route
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(999.dp))
                                    .background(if (selected) c.brand else Color.Transparent)
                                    .clickable {
                                        // Tapping the tab already shown does nothing, so it never
                                        // stacks a second copy of itself.
                                        if (!selected) nav.navigateToTab(t.route)
                                    }
                                    .padding(horizontal = if (selected) 16.dp else 14.dp, vertical = 11.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The label doubles as the content description, so icon-only tabs
                                // still have an accessible name.
                                Icon(t.icon, t.label, Modifier.size(20.dp),
                                    tint = if (selected) c.onBrand else c.muted)
                                if (selected) {
                                    // Only the selected tab adds text, which is why its horizontal
                                    // padding is 16dp against 14dp for the others.
                                    Text(t.label, color = c.onBrand, fontSize = 13.sp,
                                        fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }

                    // Floating chat button opening the concierge (brand circle, 58dp).
                    Box(
                        modifier = Modifier.size(58.dp)
                            .shadow(10.dp, shape = androidx.compose.foundation.shape.CircleShape)
                            .clip(androidx.compose.foundation.shape.CircleShape)
                            .background(c.brand)
                            .clickable { nav.navigate("concierge") },
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.AutoMirrored.Filled.Chat, L("Concierge"), Modifier.size(24.dp), tint = c.onBrand) }
                }
            }
        }

        // First-launch onboarding.
        if (onboarding) {
            // Drawn after the host and bar, so it covers them until its callback runs.
            FirstLaunchSetupOverlay {
                // Writes the flag before hiding the overlay; the initial value read for onboarding
                // then becomes false on later launches, since it negates the stored value.
                state.prefs.edit().putBoolean("hasOnboarded", true).apply()
                onboarding = false
            }
        } else {
            // Profile completion — only for signed-in users missing
            // essentials, and only if not dismissed this session.
            val user = state.auth.user
            // Signed-out users (null) and complete profiles see nothing, and the overlay is
            // checked only once onboarding has ended, so the two never show together.
            if (user != null && !user.profileComplete && !profileOverlayDismissed) {
                // Dismissal is held with remember, not rememberSaveable, so it lasts only while
                // RootView stays composed.
                CompleteProfileOverlay({ profileOverlayDismissed = true })
            }
        }
    }
}

/** Opens a main tab ([route]) the way the tab bar does. */
fun NavController.navigateToTab(route: String) = navigate(route) {
    // Cuts the stack back to home and saves the state of what is popped: from home, search,
    // car/{id}, tapping Bookings leaves home, trips.
    popUpTo("home") { saveState = true }
    // launchSingleTop avoids a duplicate when the route is already on top; restoreState brings
    // back saved state for the tab if any was kept.
    launchSingleTop = true; restoreState = true
}
