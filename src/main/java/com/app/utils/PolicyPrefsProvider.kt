package com.app.utils

import android.content.Context

object PolicyPrefsProvider {

    /**
     * 返回包装后的 [SharedPrefsWrapper]。
     * Returns the policy preferences wrapped in [SharedPrefsWrapper].
     */
    fun openPolicyPrefs(context: Context) : SharedPrefsWrapper  {
        // Every call opens the same private "ew_policy" file, so all PrefValue keys share one
        // namespace and must be unique.
        val prefs = context.getSharedPreferences(
            "ew_policy",
            Context.MODE_PRIVATE
        )
        return SharedPrefsWrapper(prefs)
    }
}
