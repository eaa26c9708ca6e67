/*
 * Draws the app's bottom area: a mini player stacked above a three-tab navigation bar, each
 * sliding in and out vertically under one of two caller-owned boolean states. The outer state
 * hides the whole block, and the inner one hides only the mini player. The highlighted tab comes
 * from a saved route that follows the back stack only while a main tab route is current, so detail
 * screens keep their parent tab lit. Each tab click compares that saved route with the live route
 * to pick one action: switch tabs with saved state, pop back to the tab's root, or, for Search
 * only, call the reselect callback.
 */
package app.spotify.music.ui.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.spotify.music.ui.components.MiniPlayer

/**
 * The caller owns both visibility flags, and this function only reads their values, so a change
 * shows on the next recomposition. Because onSearchReselected defaults to an empty lambda,
 * re-tapping Search on its root does nothing unless the caller supplies a handler.
 */
@Composable
fun MainBottomNavigation(
    navController: NavHostController,
    bottomBarState: MutableState<Boolean>,
    bottomBarPlayerState: MutableState<Boolean>,
    onSearchReselected: () -> Unit = {}
) {

    // The order of this list sets the left-to-right order of the tabs.
    val routes = listOf(
        Routes.Home,
        Routes.Search,
        Routes.Library,
    )

    // Hide the entire bottom bar (mini player + nav bar).
    AnimatedVisibility(
        visible = bottomBarState.value,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it }),
    ){
        // The three colors spread evenly: transparent at the top, black from the middle down.
        // Content behind the bar therefore fades out rather than ending at a hard edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black,
                            Color.Black
                        )
                    )
                ),
            contentAlignment = Alignment.BottomCenter
        ) {
            // This padding lifts the whole column above the system navigation bar, which is why
            // the NavigationBar below passes zero window insets; with both, the inset would be
            // applied twice.
            Column(modifier = Modifier.navigationBarsPadding()) {
                // Mini player slides in and out above the navigation bar.
                AnimatedVisibility(
                    visible = bottomBarPlayerState.value,
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { it }),
                ){
                    MiniPlayer(navController = navController)
                }
                // The spacer sits outside the mini player's AnimatedVisibility, so the 10dp gap
                // stays even while the mini player is hidden.
                Spacer(Modifier.height(10.dp))
                // A transparent container lets the gradient from the enclosing Box show through
                // behind the tabs.
                NavigationBar(
                    modifier = Modifier
                        .padding(horizontal = 30.dp, vertical = 0.dp)
                        .fillMaxWidth(),
                    containerColor = Color.Transparent,
                    windowInsets = WindowInsets(0, 0, 0, 0)
                ){
                    // Reading the back stack as state makes this block recompose on every
                    // navigation, which reruns the selection sync below.
                    val currentEntry by navController.currentBackStackEntryAsState()
                    // This is null until the controller has a current entry. The sync skips null,
                    // so Home stays selected by default.
                    val currentRoute = currentEntry?.destination?.route
                    // These strings must match the routes list above. A tab whose route is missing
                    // here would still navigate when tapped but could never become highlighted.
                    val mainRoutes = listOf(Routes.Home.route, Routes.Search.route, Routes.Library.route)

                    // Last main tab the user was on; kept while a non-tab screen is shown.
                    val selectedTabRoute = androidx.compose.runtime.saveable.rememberSaveable { mutableStateOf(Routes.Home.route) }
                    // Only track currentRoute when we're actually on a main tab.
                    // A detail screen's route isn't in mainRoutes, so selectedTabRoute
                    // stays unchanged and its tab stays highlighted.
                    if (currentRoute != null && currentRoute in mainRoutes) {
                        // For example, going from Home to Search sets the value to Search's route.
                        // Opening a detail screen from Search then gives a route outside
                        // mainRoutes, so the value stays on Search.
                        selectedTabRoute.value = currentRoute
                    }

                    routes.forEach { navItem ->
                        val isSelected = selectedTabRoute.value == navItem.route
                        // Click handler, recreated only when one of its inputs changes
                        val onItemClick = remember(selectedTabRoute, navItem, navController, currentRoute, onSearchReselected) {
                            {
                                // Use selectedTabRoute.value (not currentRoute) so the check
                                // is accurate even when currentRoute has pushed a detail screen
                                if (selectedTabRoute.value != navItem.route) {
                                    // Tab switch: fresh navigate
                                    navController.navigate(navItem.route) {
                                        // Popping to the start destination keeps the back stack
                                        // from growing with each tab switch and saves the stack of
                                        // the tab being left. If the graph has no start route, the
                                        // let is skipped and the tab is simply pushed.
                                        navController.graph.startDestinationRoute?.let { startRoute ->
                                            popUpTo(startRoute) {
                                                saveState = true
                                            }
                                        }
                                        // This avoids stacking a second copy of the tab's
                                        // destination when it is already on top.
                                        launchSingleTop = true
                                        // Restoring brings back the stack saved by an earlier
                                        // switch. For example, a detail screen opened under
                                        // Library reappears when the user returns to Library.
                                        restoreState = true
                                    }
                                } else if (currentRoute != navItem.route) {
                                    // User is on a detail screen and tapped the
                                    // bottom tab they're already on — just pop back.
                                    navController.popBackStack(
                                        route = navItem.route,
                                        inclusive = false,
                                        saveState = false
                                    )
                                } else if (navItem.route == Routes.Search.route) {
                                    // This runs only when Search is the selected tab and also the
                                    // current route. Reselecting Home or Library on their root
                                    // matches no branch and does nothing.
                                    onSearchReselected()
                                }
                                // The explicit Unit fixes the remembered lambda's result type as
                                // Unit, matching the onClick parameter.
                                Unit
                            }
                        }
                        // isSelected drives the icon colors through colors, while the label lambda
                        // picks its own white or gray text from the same saved route.
                        NavigationBarItem(
                            selected = isSelected,
                            onClick = onItemClick,
                            icon = {
                                Icon(
                                    painterResource(navItem.icon),
                                    contentDescription = null
                                )
                            },
                            label = {
                                if (selectedTabRoute.value == navItem.route) Text(
                                    text = stringResource(navItem.labelRes),
                                    fontSize = 11.sp,
                                    color = Color.White
                                )
                                else Text(
                                    text = stringResource(navItem.labelRes),
                                    fontSize = 11.sp,
                                    color = Color.Gray
                                )
                            },
                            alwaysShowLabel = true,
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = Color.White,
                                unselectedIconColor = Color.Gray,
                                indicatorColor = Color.Transparent
                            ),
                            // No ripple on bottom nav items.
                            interactionSource = NoRippleInteractionSource()
                        )
                    }
                }
            }
        }
    }

}
