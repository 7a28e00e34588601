package iq.regago.app

import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Stores the signed-in account and leaves the auth screen for the page that opened it. */
internal fun onSignedIn(app: AppState, scope: CoroutineScope, nav: NavController, resp: AuthResponse) {
    app.auth.signIn(resp)
    // The request may resume off the main thread; navigation must run on it.
    scope.launch(Dispatchers.Main) { nav.popBackStack() }
}
