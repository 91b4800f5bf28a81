/*
 * Decides whether an ad error should be reported. When the ADX manager has rules for the source,
 * the error code must be in the rule's code list, and any message fragment from the rule found in
 * the error message turns reporting off. Without rules, only a fixed set of codes is reported.
 */
package com.lannevel.union.sdk.dispatch;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;

/**
 * 广告错误过滤器
 * 职责：过滤广告错误信息，决定哪些错误应该上报
 */
public final class AdErrorFilter {

    /**
     * 判断错误是否应该上报
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     * @return true: 需要上报，false: 不需要上报
     */
    public static boolean shouldReportError(final String source, final int errorCode, final String errorMsg) {
        boolean report = true;
        // May be null when no rule is configured for this source, which selects the fixed-code
        // branch below.
        final AdSetting.Data.As.Ermr adDataBean = AdTool.getAdTool().getAdxManager().getReportErrorMsg(source);
        
        if (adDataBean != null) {
            // Codes are compared as strings, so errorCode 404 must appear as "404"; a missing,
            // empty or non-matching list means no report.
            if (adDataBean.getEr_cd() != null && adDataBean.getEr_cd().size() > 0 && adDataBean.getEr_cd().contains(String.valueOf(errorCode))) {
                report = true;
                if (adDataBean.getEr_ms() != null && adDataBean.getEr_ms().size() > 0) {
                    for (int i = 0; i < adDataBean.getEr_ms().size(); ++i) {
                        // An empty message can never match a fragment, so it keeps report true;
                        // the loop does not stop at a match, but report stays false once set.
                        if (TextUtils.isEmpty(errorMsg) || !errorMsg.contains(adDataBean.getEr_ms().get(i))) {
                            continue;
                        }
                        report = false;
                    }
                }
            } else {
                report = false;
            }
        } else {
            // With no rule, report only 109502, 112001, or 20001 whose message is non-empty and
            // lacks the fixed fragment; for example, 20001 with an empty message is not reported.
            if (!((errorCode == 20001 && !TextUtils.isEmpty(errorMsg) && !errorMsg.contains("\u8bbe\u7f6e\u4e86\u5e95\u4ef7")) 
                || errorCode == 109502 || errorCode == 112001)) {
                report = false;
            }
        }
        return report;
    }
}
