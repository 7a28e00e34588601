/*
 * Holds the signed-in token and user as Compose state, seeded from SharedPreferences at
 * construction and copied into Session.token. signIn, signOut and onProfileUpdated each update the
 * in-memory state and the stored prefs together, and the first two also set Session. refreshUser
 * fetches the profile and then calls onProfileUpdated, or calls signOut on a 401.
 */
package iq.regago.app

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.decodeFromString
import retrofit2.HttpException

class AuthState(private val prefs: SharedPreferences) {
    var token by mutableStateOf<String?>(prefs.getString("token", null))
        private set
    /**
     * A stored user that fails to decode loads as null while the token is kept, so isLoggedIn can
     * be true while user is null.
     */
    var user by mutableStateOf<AuthUser?>(loadUser())
        private set

    /**
     * Gives Session the same token that was restored from prefs, before any signIn runs.
     */
    init {
        Session.token = token
    }

    val isLoggedIn: Boolean get() = token != null

    private fun loadUser(): AuthUser? {
        val raw = prefs.getString("user", null) ?: return null
        return runCatching { Api.json.decodeFromString<AuthUser>(raw) }.getOrNull()
    }

    fun signIn(resp: AuthResponse) {
        token = resp.token
        user = resp.user
        Session.token = resp.token
        prefs.edit()
            .putString("token", resp.token)
            .putString("user", Api.json.encodeToString(AuthUser.serializer(), resp.user))
            .apply()
    }

    fun signOut() {
        token = null
        user = null
        Session.token = null
        prefs.edit().remove("token").remove("user").apply()
    }

    // Merge the latest profile fields (role, status, profile completeness)
    // into the stored user, keeping its id.
    fun onProfileUpdated(p: Profile) {
        user = user?.copy(
            name = p.name,
            email = p.email,
            role = p.role,
            verificationStatus = p.verificationStatus,
            profileComplete = p.profileComplete,
        ) ?: AuthUser(p.id, p.name, p.email, p.role, p.verificationStatus, p.profileComplete)
        // user cannot be null here, because the line above assigns either a copy or a new
        // AuthUser.
        prefs.edit().putString("user", Api.json.encodeToString(AuthUser.serializer(), user!!)).apply()
    }

    // Re-fetch the profile. Only signs out on a 401, not on other failures.
    suspend fun refreshUser() {
        if (token == null) return
        val p = try {
            Api.service.profile()
        } catch (e: Throwable) {
            if (e is HttpException && e.code() == 401) signOut()
            return
        }
        onProfileUpdated(p)
    }
}
