/*
 * Wraps every Firebase Remote Config lookup in a FirebaseValue, so getValue here never returns
 * null.
 */
package com.sdk.config.source

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.app.config.remote.FirebaseValue
import com.lib.analytics.value.OverridableValue

class FirebaseConfigSource : RuleConfigSource() {

    override fun getValue(key: String): OverridableValue {
        return FirebaseValue(FirebaseRemoteConfig.getInstance().getValue(key))
    }
}
