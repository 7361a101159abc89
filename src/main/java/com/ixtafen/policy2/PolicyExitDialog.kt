/*
 * Exit-confirmation dialog with back and exit buttons whose texts use a version 1 variant, or the
 * gp variant for any other version. The Builder creates the dialog and lets callers set the click
 * filter and version, but only build() inflates the views, so setVersion must come before build.
 * Clicks go to the ViewFilter, and the dialog dismisses only when it accepts the clicked view.
 */
package com.ixtafen.policy2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.app.callbacks.ViewFilter
import com.ixtafen.policy.PolicySdk
import com.appsdk.policy.R

class PolicyExitDialog private constructor(context: Context): PolicyDialogBase(context), View.OnClickListener {
    private var clickListener: ViewFilter? = null;
    private var version = PolicySdk.version

    private fun inflateViews() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ew_policy_dialog_policy_exit_confirm, null);
        val isV1 = version == 1
        view.findViewById<TextView>(R.id.ew_exit_confirm_title)
            .setText(if (isV1) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp);
        view.findViewById<TextView>(R.id.ew_exit_confirm_desc)
            .setText(if (isV1) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp);
        view.findViewById<TextView>(R.id.ew_policy_back)
            .setText(if (isV1) R.string.ew_policy_back else R.string.ew_policy_back_gp);
        view.findViewById<TextView>(R.id.ew_policy_exit)
            .setText(if (isV1) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp);
        view.findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this);
        view.findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Consuming every key, back included, together with no outside-touch cancel means the user
        // can close it only through a button click the filter accepts.
        setOnKeyListener { di, i, keyEvent ->
            //拦截所有按键事件
            true;
        }
        setPolicyContent(view);
    }

    override fun onClick(view: View?) {
        // With no listener set, clicks do nothing and the dialog stays open.
        if (clickListener != null && clickListener!!.accept(view)) {
            dismiss();
        }
    }

    class Builder(context: Context) {
        private val dialog = PolicyExitDialog(context);

        fun setClickListener(listener: ViewFilter): Builder {
            dialog.clickListener = listener
            return this;
        }

        fun setVersion(version: Int): Builder {
            dialog.version = version;
            return this;
        }

        fun build(): PolicyExitDialog {
            dialog.inflateViews();
            return dialog;
        }
    }
}
