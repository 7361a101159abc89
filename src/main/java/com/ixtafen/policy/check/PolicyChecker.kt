/*
 * Checks connectivity and, when it is unavailable, attempts to show a network error dialog built
 * from an optional configuration lambda.
 */
package com.ixtafen.policy.check

import android.content.Context
import com.ixtafen.policy2.NetworkErrorDialog
import com.app.utils.NetworkUtils

class PolicyChecker(private val context: Context) {
    private var dialog: NetworkErrorDialog? = null;
    private var dialogConfig: (NetworkErrorDialog.Builder.()->Unit)? = null

    /**
     * Returns the NetworkUtils result unchanged; the dialog attempt is only a side effect when
     * that result is false.
     */
    fun isNetworkAvailable(): Boolean {
        val available = NetworkUtils.isNetworkAvailable(context)
        if (!available) {
            showDialog();
        }
        return available;
    }

    private fun showDialog() {
        dialog?.show()
        if (dialogConfig == null) return;
        val builder = NetworkErrorDialog.Builder(context);
        dialogConfig?.invoke(builder)
        val dialog = builder.getDialog()
        if (!dialog.isShowing) {
            dialog.show();
        }
    }

    companion object
}
