/*
 * Dialog reporting that the network is unavailable, with one button that just closes it and one
 * that opens the system settings screen. Each show and each settings click is logged through
 * Analytics, and every click dismisses the dialog. The companion showing flag is shared by all
 * instances and toggled by the show and dismiss listeners. The Builder creates the dialog at once,
 * so getDialog and showDialog act on the same instance.
 */
package com.ixtafen.policy2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import com.app.analytics.Analytics
import com.app.callbacks.LifecycleCallbacks
import com.ixtafen.policy.PolicySdk
import com.appsdk.policy.R
import com.safedk.android.utils.Logger

class NetworkErrorDialog private constructor(context: Context): PolicyDialogBase(context), View.OnClickListener {
    private var listener: LifecycleCallbacks? = null;
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var showListener: DialogInterface.OnShowListener? = null

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ew_policy_dialog_network_error, null);
        view.findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this);
        view.findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this);
        setPolicyContent(view);
        // These wrappers keep the flag in sync; calling setOnShowListener or setOnDismissListener
        // again from outside replaces them and stops the flag from updating.
        setOnShowListener { di ->
            showListener?.onShow(di);
            showing = true;
        }
        setOnDismissListener { di ->
            dismissListener?.onDismiss(di);
            showing = false;
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ew_policy_i_know -> listener?.end()
            R.id.ew_policy_goto_setting -> {
                Analytics.logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                context.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Intent(Settings.ACTION_SETTINGS));
                listener?.begin();
            }
        }
        // Runs for any click, so a view with another id still closes the dialog.
        dismiss();
    }

    override fun show() {
        Analytics.logEvent(context, "popup_window", mapOf("popup_id" to "networkError"))
        super.show();
    }

    class Builder(context: Context) {
        private val dialog: NetworkErrorDialog = NetworkErrorDialog(context);

        fun getDialog() = dialog;

        fun checkNetwork(): Boolean {
            val context = dialog.context;
            // Delegates to PolicySdk.checkPolicy, which uses its own separate checker, and shows
            // this builder's dialog only when that check fails.
            if (PolicySdk.checkPolicy(context)) return true;
            showDialog();
            return false;
        }

        fun showDialog() = getDialog().show()
    }

    companion object {
        private var showing = false;

        @JvmStatic
        fun Context.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            startActivity(intent)
        }
    }
}
