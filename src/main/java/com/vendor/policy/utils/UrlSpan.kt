/*
 * The VIEW intent is limited to the app's own package, so only its own activities handle the
 * address; NEW_TASK lets a non-Activity context start it.
 */
package com.vendor.policy.utils

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/**
 * The policy footer's link: a click opens its address.
 */
class UrlSpan(private val url: String) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setPackage(widget.context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        widget.context.startActivity(intent)
    }
}
