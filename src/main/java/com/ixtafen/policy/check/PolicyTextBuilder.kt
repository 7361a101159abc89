/*
 * Fluent builder that loads one of four raw policy or terms templates and fills in company name,
 * short name, colors and a privacy email. Setters only store values and buildText reads them all
 * at the end, so setters may be called in any order and buildText repeated. A custom company name
 * overrides the Region's display name, and a non-null custom brief name overrides the Region's
 * short name.
 */
package com.ixtafen.policy.check

import android.content.Context
import android.graphics.Color
import com.app.errors.StateException
import com.app.utils.ColorFormatter
import com.app.utils.ResourceUtils
import com.ixtafen.policy.PolicySdk
import com.appsdk.policy.R

class PolicyTextBuilder(private val context: Context) {
    /**
     * 前景色
     */
    private var foreColor = 0x3d3d3d

    /**
     * 背景色
     */
    private var bgColor = Color.WHITE

    /**
     * 用户协议显示方式
     */
    private var policyType = 1

    private var account: PolicySdk.Region? = null

    /**
     * 隐私条款需要替换的邮箱地址
     */
    private var privacyEmail: String? = null;

    /**
     * 自定义协议账户所在公司的全称
     */
    private var companyName: String? = null

    /**
     * 自定义协议账户所对应的简略称谓
     */
    private var briefName: String? = null;

    /**
     * @return 隐私条款或用户协议
     */
    fun buildText(): String {
        val account = account;
        // Throws StateException when neither setCustomPolicyAccount nor setAccount was called
        // before building.
        val comName = companyName ?: account?.getDisplayName() ?: throw StateException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体");
        val accName = briefName ?: account?.getShortName();
        // The short name picks the cn or gp template and policyType 1 picks policy over terms;
        // e.g. MAINLAND_CHINA with type 2 gives the cn terms text with [ew_brief] replaced by its
        // short name. A missing resource yields an empty string.
        var text = if (accName != null && policyType == 1) {
            (ResourceUtils.getString(context, R.raw.ew_policy_cn_policy) ?: "")
                .replace("[ixtafen]", comName)
                .replace("[ew_brief]", accName);
        } else if (accName != null) {
            (ResourceUtils.getString(context, R.raw.ew_policy_cn_terms) ?: "")
                .replace("[ixtafen]", comName)
                .replace("[ew_brief]", accName);
        } else if (policyType == 1) {
            (ResourceUtils.getString(context, R.raw.ew_policy_gp_policy) ?: "")
                .replace("[ixtafen]", comName);
        } else {
            (ResourceUtils.getString(context, R.raw.ew_policy_gp_terms) ?: "")
                .replace("[ixtafen]", comName)
        };
        text = text.replace("[ewForeColor]", ColorFormatter.formatColor(foreColor))
            .replace("[ewBgColor]", ColorFormatter.formatColor(bgColor));
        // The email substitution runs last and replaces only the fixed default address found in
        // the template.
        return if (privacyEmail == null) text else text.replace("privacy@publisher.example", privacyEmail!!);
    }

    fun setForeColor(color: Int): PolicyTextBuilder {
        foreColor = color;
        return this;
    }

    fun setBgColor(color: Int): PolicyTextBuilder {
        bgColor = color
        return this;
    }

    fun setAccount(account: PolicySdk.Region): PolicyTextBuilder {
        this.account = account
        return this;
    }

    fun setPolicyType(type: Int) = apply { this.policyType = type }

    /**
     * 自定义协议账户：公司全称及简略称谓（简称为空时使用 gp 文本）
     */
    fun setCustomPolicyAccount(companyName: String, briefName: String?) = apply {
        this.companyName = companyName
        this.briefName = briefName
    }

    fun setPrivacyEmail(email: String) = apply { this.privacyEmail = email }

    companion object {
    }
}
