/*
 * Hands out fresh policy dialog builders, policy text builders and network checkers, and holds the
 * enums for auth results, publishing accounts, positions and actions. No state passes between
 * factory calls except version, which dialogs read as their default text variant.
 */
package com.ixtafen.policy

import android.content.Context
import com.ixtafen.policy.check.PolicyChecker
import com.ixtafen.policy.check.PolicyTextBuilder
import com.ixtafen.policy2.PolicyDialog
import com.app.utils.CallbackRegistry

object PolicySdk {
    /**
     * Read-only from outside; PolicyExitDialog copies it at construction, so 2 selects the gp
     * strings unless its Builder overrides it.
     */
    var version = 2
        private set

    private var cache = CallbackRegistry<Any>();
    private val ids = arrayOf(6, 7, 1)

    @JvmStatic
    fun newPolicyDialog(context: Context) = PolicyDialog.Builder(context)

    @JvmStatic
    fun newPolicyBuilder(context: Context) = PolicyTextBuilder(context)

    /**
     * Builds a new PolicyChecker on each call, so no dialog or configuration carries over between
     * checks.
     */
    @JvmStatic
    fun checkPolicy(context: Context) = PolicyChecker(context).isNetworkAvailable();

    enum class AuthResult(private val code: Int) {
        RealAuth(4), DatabaseCompareAuth(3), ServiceAutoPassAuth(2), LocalIDCardNoAuth(1), SkippedAuth(0), UnAuth(-1)
    }

    /**
     * Only MAINLAND_CHINA has a non-null shortName, which is what makes PolicyTextBuilder choose
     * the cn templates for it.
     */
    enum class Region(private val displayName: String, private val shortName: String? = null, private val index: Int) {
        MAINLAND_CHINA("示例企业", "示例", 1),
        GP_FOCUS_APPS("Studio Alpha", null, 2),
        GP_IXTAFEN("Studio Beta", null, 3),
        GP_CREATIVE_APPS("Studio Gamma", null, 4),
        GP_PUZZLE_GAME_FOR_FREE("Studio Delta", null, 5),
        GP_HAPPY_COLORING("Studio Epsilon", null, 6),
        GP_COLOR_FIT("Studio Zeta", null, 7),
        GP_DRAW_APP("Studio Eta", null, 8),
        GP_HAPPY_DRAW("Studio Theta", null, 9),
        GP_COLOR_JOY("Studio Iota", null, 10),
        GP_HUNDONG_SOULBOX("Studio Kappa", null, 11);

        fun getDisplayName() = displayName
        fun getShortName() = shortName
    }

    enum class Position(private val value: Int) {
        OnBottom(2), OnLeft(3), Invisible(1), OnLineCtrl(4);

        fun getValue() = value
    }

    enum class Action(private val value: Int) {
        Exit(1), ShowDialog(2), ShowToast(3), OnLineCtrl(4);

        fun getValue() = value
    }
}
