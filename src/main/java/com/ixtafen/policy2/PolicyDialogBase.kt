/*
 * Base dialog using the PolicyDialog style whose setPolicyContent sets a root view at the fixed
 * ew_policy_dialog_width dimension with content-wrapping height.
 */
package com.ixtafen.policy2

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.appsdk.policy.R

open class PolicyDialogBase(context: Context): Dialog(context, R.style.PolicyDialog) {

    fun setPolicyContent(root: View) {
        setContentView(root, ViewGroup.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.ew_policy_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
