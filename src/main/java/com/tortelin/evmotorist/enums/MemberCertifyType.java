/*
 * Lists the kinds of document a member can certify with, numbered by their position in the
 * declaration, and maps each to a localized label through a Context.
 */
package com.tortelin.evmotorist.enums;

import android.content.Context;

import com.tortelin.evmotorist.R;

public enum MemberCertifyType {
    /**
     * DUMMY0, DUMMY7 and DUMMY8 have no label resource; they hold positions 0, 7 and 8 so that
     * ID_CARD stays 1, BUSINESS_LICENSE stays 6 and OTHER stays 9.
     */
    DUMMY0, // 偽裝值0
    ID_CARD, // 國民身分證
    PASSPORT, // 護照
    MILITARY_CARD, // 軍人卡
    MTP_TW, // 居留證
    HKSAR_MSAR, // 港澳居留證
    BUSINESS_LICENSE, // 營業執照
    DUMMY7, // 偽裝值7
    DUMMY8, // 偽裝值8
    OTHER; // 其他

    /**
     * 取出enum代表的數字值
     */
    public int getId() {
        return ordinal();
    }

    public String toString(Context ctx) {
        String descr = null;
        switch (this) {
            case ID_CARD:
                descr = ctx.getString(R.string.member_certify_type_id_card);
                break;
            case PASSPORT:
                descr = ctx.getString(R.string.member_certify_type_passport);
                break;
            case MILITARY_CARD:
                descr = ctx.getString(R.string.member_certify_type_military_card);
                break;
            case MTP_TW:
                descr = ctx.getString(R.string.member_certify_type_mtp_tw);
                break;
            case HKSAR_MSAR:
                descr = ctx.getString(R.string.member_certify_type_hksar_msar);
                break;
            case BUSINESS_LICENSE:
                descr = ctx.getString(R.string.member_certify_type_business_license);
                break;
            case OTHER:
                descr = ctx.getString(R.string.member_certify_type_other);
                break;
            // Reached by DUMMY0, DUMMY7 and DUMMY8, which get their constant name, for example
            // "DUMMY7", instead of a localized string.
            default:
                descr = this.name();
                break;
        }
        return descr;
    }
}
