/*
 * Hosts the messenger as a Compose modal bottom sheet over an edge-to-edge window. On creation it
 * opens the messenger through the injected API, shows the sheet and renders IntercomNavHost inside
 * it. A navigation listener re-animates the sheet on every destination change and picks half or
 * full expansion. Back presses hide the sheet, and the sheet reaching Hidden finishes the activity
 * through confirmStateChange. The sheet state, coroutine scope and nav controller are shared by
 * the listener, the back handler and the layout.
 */
package io.intercom.android.sdk.m5

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.activity.compose.setContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import io.intercom.android.sdk.Injector
import io.intercom.android.sdk.activities.IntercomBaseComponentActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class IntercomRootActivity : IntercomBaseComponentActivity() {

    /**
     * The sheet state calls this for every proposed state change. It always accepts the change,
     * but a move to Hidden also finishes the activity, so swiping the sheet away or hiding it
     * closes the screen.
     */
    @OptIn(ExperimentalMaterialApi::class)
    fun confirmStateChange(modalBottomSheetValue: ModalBottomSheetValue): Boolean {
        if (modalBottomSheetValue == ModalBottomSheetValue.Hidden) finish()
        return true
    }

    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        Injector.get().api.openMessenger()

        setContent {
            IntercomTheme {
                @OptIn(ExperimentalAnimationApi::class)
                val navController = rememberAnimatedNavController()
                val sheetState = rememberModalBottomSheetState(
                    initialValue = ModalBottomSheetValue.Hidden,
                    animationSpec = tween(
                        durationMillis = TRANSITION_DURATION,
                    ),
                    confirmStateChange = { confirmStateChange(it) }
                )
                val coroutineScope = rememberCoroutineScope()
                val orientation = LocalConfiguration.current.orientation
                // Kept outside the listener so each destination change can cancel an animation
                // still pending from the previous one.
                var bottomSheetExpandJob: Job? = null

                LaunchedEffect("animateSheetOnDestinationChanged") {
                    navController.addOnDestinationChangedListener { _, destination, _ ->
                        bottomSheetExpandJob?.cancel()
                        bottomSheetExpandJob = coroutineScope.launch {
                            // An already Expanded sheet is never collapsed to half by later
                            // navigation.
                            if (sheetState.currentValue == ModalBottomSheetValue.Expanded) return@launch
                            if (sheetState.currentValue == ModalBottomSheetValue.Hidden) {
                                // Some delay is needed before animation is in effect
                                delay(300)
                            }

                            // A config missing at any level counts as expanded, so HalfExpanded is
                            // used only on the home route, in portrait, with headerExpanded
                            // explicitly false.
                            val alwaysExpanded = Injector.get().appConfigProvider.get().configModules?.home?.header?.headerExpanded
                                ?: true

                            sheetState.animateTo(
                                if (destination.route == IntercomDestination.HOME.name && !alwaysExpanded && orientation == ORIENTATION_PORTRAIT) {
                                    ModalBottomSheetValue.HalfExpanded
                                } else {
                                    ModalBottomSheetValue.Expanded
                                }
                            )
                        }
                    }
                }

                // Uses the composition's back-dispatcher owner when present; otherwise it falls
                // back to WeakActivityProvider given a lambda returning this activity.
                val activityProvider: ActivityProvider = LocalOnBackPressedDispatcherOwner.current
                  ?.let { ComponentActivityProvider(it) }
                  ?: WeakActivityProvider { this }

                LaunchedEffect(Unit) {
                    sheetState.show()
                }

                Column(modifier = Modifier.fillMaxSize()) { }

                // Enabled only while the sheet is visible; back hides the sheet, and reaching
                // Hidden then finishes the activity via confirmStateChange.
                BackHandler(sheetState.isVisible, onBack = {
                    coroutineScope.launch {
                        sheetState.hide()
                    }
                })

                // Top padding is 180.dp while the sheet is hidden, or while it is heading to
                // Expanded and more than 90% of the way there; otherwise it is 0.dp. For example,
                // a fraction of 0.95 toward Expanded gives 180.dp, and 0.5 gives 0.dp.
                ModalBottomSheetLayout(
                    sheetState = sheetState,
                    modifier = Modifier.padding(
                        top = if (!sheetState.isVisible ||
                            (sheetState.targetValue == ModalBottomSheetValue.Expanded && sheetState.progress.fraction > 0.9f)
                        ) {
                            180.dp
                        } else {
                            0.dp
                        }
                    ),
                    sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                    content = {},
                    sheetContent = {
                        IntercomNavHost(activityProvider, sheetState, navController = navController)
                    }
                )
            }
        }
    }
}
