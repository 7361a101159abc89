/*
 * Process-wide singleton holding an in-memory user LongState and a private auth result.
 */
package com.app.utils

import com.ixtafen.policy.PolicySdk
import com.app.prefs.LongState

object SessionHolder {
    val userState = LongState()

    private var authType = PolicySdk.AuthResult.UnAuth
}
