/*
 * Copies package and install details into static fields when init runs at app start, and the
 * lateinit fields throw if read before then. The uuid and the first version name live in private
 * preferences. They are written once and read back on every start.
 */
package com.lib.analytics.info

import android.content.Context
import android.content.pm.PackageManager
import java.util.UUID

object AppInfo {
    lateinit var uuid: String
        internal set
    private val timeHolder = LongArray(1)
    var versionCode: Int = 0
        internal set
    lateinit var versionName: String
        internal set
    var channel: String? = null
        internal set
    lateinit var firstVersionName: String
        internal set
    lateinit var applicationId: String
        internal set

    /**
     * Fills the values when the app starts; the first version name and the uuid are kept from the
     * first start.
     */
    @JvmStatic
    fun init(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val prefs = context.getSharedPreferences("ew_app_info", Context.MODE_PRIVATE)
        // Checked first, so later starts and upgrades keep the original uuid and first version
        // name.
        if (!prefs.contains("uuid")) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString())
                .putString("first_version_name", info.versionName).apply()
        }
        applicationId = context.packageName
        versionName = info.versionName ?: ""
        @Suppress("DEPRECATION")
        versionCode = info.versionCode
        // apply updates the in-memory preferences at once, so a uuid written just above is already
        // readable here.
        uuid = prefs.getString("uuid", null)!!
        firstVersionName = prefs.getString("first_version_name", null) ?: versionName
        channel = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("APP_STORE")
    }
}
