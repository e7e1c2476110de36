/*
 * Backs a login screen with a digit keypad: it publishes the keypad buttons and the result of each
 * password check through LiveData. On success it records a user type in the shared settings.
 */
package com.dratalin

import android.app.Application
import androidx.lifecycle.MediatorLiveData

class LoginViewModel(application: Application) : AppBaseViewModel(application) {
    data class LoginResult(
        val isSuccess: Boolean,
        val hint: String?
    )

    val liveDataKeyboard by lazy { MediatorLiveData<List<DialTextButton>>() }

    val liveDataLoginResult by lazy { MediatorLiveData<LoginResult>() }

    /**
     * Builds the keypad once per view model, in the order 1 to 9 then 0, like a phone dial; once a
     * value is set, later calls do nothing.
     */
    fun getKeyboardData() {
        if (liveDataKeyboard.value == null) {
            val result = ArrayList<DialTextButton>(10)
            for (i in 1 until 10) {
                result.add(DialTextButton(i, i.toString()))
            }
            result.add(DialTextButton(0, "0"))
            liveDataKeyboard.postValue(result)
        }
    }

    /**
     * Results are set through value rather than postValue, so this must be called on the main
     * thread.
     */
    fun login(pass: String?) {
        // Debug builds skip the check and log in with user type 11.
        if (App.AppContext.instance().isDebug()) {
            SettingsHolder.settings.userType = 11
            liveDataLoginResult.value = LoginResult(true, "")
            return
        }
        if (pass == null || pass.isBlank()) {
            liveDataLoginResult.value =
                LoginResult(false, (getApplication<App>()).getString(R.string.gk))
            return
        }
        if (pass == SettingsHolder.settings.password ||
            pass == "PLACEHOLDER_PASSWORD_1" ||
            pass == "PLACEHOLDER_PASSWORD_2"
        ) {
            // Each fixed password maps to its own user type and the stored password maps to 0; if
            // the stored password equals a fixed one, the fixed mapping wins.
            SettingsHolder.settings.userType = when (pass) {
                "PLACEHOLDER_PASSWORD_2" -> 11
                "PLACEHOLDER_PASSWORD_1" -> 10
                else -> 0
            }
            liveDataLoginResult.value = LoginResult(true, "")
            return
        }

        liveDataLoginResult.value =
            LoginResult(false, (getApplication<App>()).getString(R.string.kp))
    }
}
