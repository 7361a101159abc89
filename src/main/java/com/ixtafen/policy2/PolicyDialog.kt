/*
 * Builds a privacy-policy consent dialog. Its layout, footer text and button behaviour depend on a
 * variant number, and on ints stored in AnalyticsConfig whenever OnLineCtrl is chosen. The nested
 * Builder creates the dialog eagerly and wires its click listener in init. Its setters change the
 * dialog's fields, but content is only inflated in build, so setters must come before build or
 * show. Accept records a flag and calls close on the callback. Disagree shows an exit dialog or a
 * toast tip, or calls open, depending on the resolved action.
 */
package com.ixtafen.policy2

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.analytics.Analytics
import com.a.a.AnalyticsConfig
import com.ixtafen.policy.PolicySdk
import com.appsdk.policy.R
import com.app.callbacks.ActionListener
import com.app.callbacks.ViewFilter
import com.app.prefs.LongFlagStore
import com.app.utils.SessionHolder
import com.vendor.policy.utils.ToastUtils
import com.vendor.policy.utils.UrlSpan

/**
 * The constructor is private, so instances come only from Builder, which assigns clickListener
 * before buildContent reads it.
 */
class PolicyDialog private constructor(context: Context) : PolicyDialogBase(context) {
  private var variant: Int = PolicySdk.version
  private var layoutMode = PolicySdk.Position.OnLineCtrl
  private var clickListener: View.OnClickListener? = null

  private fun buildContent() {
    // Variant 1 selects the plain layout and message string; every other value selects the gp
    // resources.
    val policyLayoutId = when (variant) {
      1 -> R.layout.ew_policy_dialog_private_policy
      else -> R.layout.ew_policy_dialog_private_policy_gp
    }

    val policyFooterTextId = when (variant) {
      1 -> R.string.ew_policy_private_policy_msg
      else -> R.string.ew_policy_pp_footer
    }

    val contentView = LayoutInflater.from(context).inflate(policyLayoutId, null)
    val acceptButton = contentView.findViewById<View>(R.id.ew_policy_accept)
    val disagreeButton = contentView.findViewById<View>(R.id.ew_policy_disagree)

    acceptButton?.setOnClickListener(clickListener)
    disagreeButton?.setOnClickListener(clickListener)

    setCanceledOnTouchOutside(false)
    // With touch-outside cancelling off, the two buttons are the only ways to close the dialog.
    setOnKeyListener(this::consumeKey)
    setPolicyContent(contentView)

    val policyMessageView = contentView.findViewById<TextView>(R.id.ew_policy_private_policy_msg)
    policyMessageView.movementMethod = LinkMovementMethod.getInstance()

    // Point the placeholder link scheme at this app's package
    val footerRaw = context.resources.getString(policyFooterTextId)
    val footerPatched = footerRaw.replace(Regex("ew://vendor.example"), "ew://${context.packageName}")
    // The builder type lets replaceUrlSpan set and remove spans in place on the parsed footer.
    val footerSpanned = parseHtml(footerPatched) as SpannableStringBuilder

    footerSpanned.getSpans(0, footerSpanned.length, URLSpan::class.java).forEach(action = {
      if (it != null) {
        replaceUrlSpan(footerSpanned, it)
      }
    })

    policyMessageView.text = footerSpanned

    // Repositioning runs only when the inflated layout has both buttons.
    if (acceptButton != null && disagreeButton != null) {
      applyButtonLayout(acceptButton, disagreeButton, layoutMode)
    }
  }

  private fun parseHtml(source: String): CharSequence {
    return when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
      else -> @Suppress("DEPRECATION") Html.fromHtml(source)
    }
  }

  private fun replaceUrlSpan(builder: SpannableStringBuilder, span: URLSpan) {
    val start = builder.getSpanStart(span)
    val end = builder.getSpanEnd(span)
    val flags = builder.getSpanFlags(span)
    val replaced = UrlSpan(span.url)

    // The new span takes the old span's start, end and flags before the old one is removed, so the
    // link covers the same text.
    builder.setSpan(replaced, start, end, flags)
    builder.removeSpan(span)
  }

  private fun applyButtonLayout(acceptButton: View, disagreeButton: View, requestedLayout: PolicySdk.Position) {
    // OnLineCtrl resolves from a stored int, which defaults to OnBottom's value. A stored value
    // matching any other position is used, and anything unmatched falls back to OnLeft. For
    // example, a missing key gives OnBottom, which reaches the empty else branch and leaves the
    // layout unchanged.
    val resolvedLayout = if (requestedLayout == PolicySdk.Position.OnLineCtrl) {
      val stored = AnalyticsConfig.umengSource.getInt(
        "ew_policy_disagree_state",
        PolicySdk.Position.OnBottom.getValue()
      )

      PolicySdk.Position.values()
        .firstOrNull { it.getValue() == stored && it != PolicySdk.Position.OnLineCtrl }
        ?: PolicySdk.Position.OnLeft
    } else requestedLayout

    when (resolvedLayout) {
      // Chains disagree to the left of accept with weights 1 to 2, so accept gets two thirds of
      // the shared width.
      PolicySdk.Position.OnLeft -> {
        val acceptParams = acceptButton.layoutParams as ConstraintLayout.LayoutParams
        val disagreeParams = disagreeButton.layoutParams as ConstraintLayout.LayoutParams

        acceptParams.apply {
          setMargins(0, 0, 0, 0)
          leftToLeft = ConstraintLayout.LayoutParams.UNSET
          leftToRight = R.id.ew_policy_disagree
          horizontalWeight = 2f
          acceptButton.layoutParams = this
        }

        disagreeParams.apply {
          width = 0
          topToTop = ConstraintLayout.LayoutParams.PARENT_ID
          topToBottom = ConstraintLayout.LayoutParams.UNSET
          rightToRight = ConstraintLayout.LayoutParams.UNSET
          rightToLeft = R.id.ew_policy_accept
          horizontalWeight = 1f
          horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
          // The 12 is in dp; at density 3 this is a 36-pixel gap before accept.
          disagreeParams.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
          disagreeButton.layoutParams = this
        }

        disagreeButton.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
      }
      // Only the disagree button is hidden; accept stays as the sole choice.
      PolicySdk.Position.Invisible -> disagreeButton.visibility = View.GONE
      else -> {}
    }
  }

  /**
   * Returning true consumes every key, including back, so keys never dismiss the dialog.
   */
  private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean = true

  class Builder(private val context: Context) {
    private var callback: ActionListener? = null
    private var lastClickTime = 0L
    private var action = PolicySdk.Action.OnLineCtrl
    private val prefs = LongFlagStore(context, "policy_state")
    /**
     * Created once per Builder; the setters below mutate this same instance.
     */
    private val dialog = PolicyDialog(context)

    init {
      dialog.clickListener = View.OnClickListener { handleClick(it) }
    }

    private fun handleClick(view: View?) {
      when (view?.id) {
        R.id.ew_policy_accept -> {
          Analytics.logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
          prefs.addFlags(1)
          SessionHolder.userState.setState(prefs)
          callback?.close()
        }
        R.id.ew_policy_disagree -> {
          val effectiveAction = if (action == PolicySdk.Action.OnLineCtrl) {
            val rawAction = AnalyticsConfig.umengSource.getInt(
              "ew_policy_disagree_action",
              PolicySdk.Action.ShowDialog.getValue()
            )

            PolicySdk.Action.values().firstOrNull { it.getValue() == rawAction && it != PolicySdk.Action.OnLineCtrl }
              ?: PolicySdk.Action.ShowDialog
          } else action

          // ShowToast is allowed only for variant 1; other variants get the exit dialog instead.
          val resolvedBehaviour = if (dialog.variant != 1 && effectiveAction == PolicySdk.Action.ShowToast) {
            PolicySdk.Action.ShowDialog
          } else effectiveAction

          when (resolvedBehaviour) {
            PolicySdk.Action.ShowDialog -> showExitDialog(context)
            PolicySdk.Action.ShowToast -> {
              val now = System.currentTimeMillis()
              val delta = now - lastClickTime
              // A second press shortly after the tip confirms leaving
              if (delta in 400..2000) {
                callback?.open()
              } else {
                // If the first press arrives with lastClickTime 0, it shows the tip. A press 1000
                // ms later calls open, and one 300 ms later does nothing. A press 2500 ms later
                // shows the tip again and restarts the window. Both non-opening paths return
                // early, so the dialog stays visible.
                if (lastClickTime == 0L || delta > 2000) {
                  lastClickTime = now
                  ToastUtils.show(context, R.string.ew_policy_exit_policy_tip)
                }
                return
              }
            }
            PolicySdk.Action.Exit -> callback?.open()
            else -> { /* no-op */ }
          }
        }
      }

      // Reached after accept, after the exit dialog is shown, on a confirming ShowToast press, on
      // Exit and on unhandled actions.
      dialog.dismiss()
    }

    fun setVariant(value: Int) = apply { dialog.variant = value }

    fun setCallback(listener: ActionListener) = apply { callback = listener }

    fun setLayoutMode(stateCode: PolicySdk.Position) = apply { dialog.layoutMode = stateCode }

    fun setAction(actionCode: PolicySdk.Action) = apply { action = actionCode }

    fun build(): PolicyDialog {
      dialog.buildContent()

      // The flag stays non_first_time unless setIfUnset invokes this object, which switches it to
      // first_time before the event below is logged.
      val markerFlag = object : () -> Boolean {
        var flag: String = "non_first_time"
        override fun invoke(): Boolean {
          flag = "first_time"
          return true
        }
      }

      prefs.setIfUnset(8, markerFlag)

      val analyticsPayload = HashMap<String, Any>().apply {
        put("popup_id", "privacy")
        put("flags", markerFlag.flag)
      }

      Analytics.logEvent(context, "popup_window", analyticsPayload)
      return dialog
    }

    fun show() {
      build().show()
    }

    private fun showExitDialog(context: Context) {
      val exitDialogBuilder = PolicyExitDialog.Builder(context).apply {
        setClickListener(listener= {
          when (it?.id) {
            R.id.ew_policy_exit -> callback?.open()
            // Back re-shows the same dialog instance that handleClick dismissed, keeping its
            // inflated content.
            R.id.ew_policy_back -> dialog.show()
          }
          true
        })
        setVersion(dialog.variant)
      }

      exitDialogBuilder.build().show()
    }
  }
}
