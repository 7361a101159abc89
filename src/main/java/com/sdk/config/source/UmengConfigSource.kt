/*
 * Looks up localCache first, then UMRemoteConfig, wrapping a value from Umeng as a remote string
 * and returning null when neither yields one.
 */
package com.sdk.config.source

import com.a.a.b.RemoteConfig
import com.lib.analytics.Analytics
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.StringValue
import com.umeng.cconfig.UMRemoteConfig

class UmengConfigSource() : RuleConfigSource() {

    private var localCache: RemoteConfig? = null

    override fun getValue(key: String): OverridableValue? {
        return localCache?.getValue(key)
            ?: UMRemoteConfig.getInstance()?.getConfigValue(key)?.let {
                StringValue(Analytics.Source.REMOTE, it)
            }
    }
}
