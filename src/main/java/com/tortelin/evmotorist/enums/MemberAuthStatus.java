/*
 * Lists a member's authentication states and turns each into a localized label read from the app's
 * string resources through a Context; getId exposes each state's position in the declaration as
 * its numeric id.
 */
package com.tortelin.evmotorist.enums;

import android.content.Context;

import com.tortelin.evmotorist.R;

public enum MemberAuthStatus {
    NOT_YET, // 尚未進行認證
    AUTHENTICATED, // 認證完成
    WAITING, // 認證中
    FAILED; // 認證失敗

    /**
     * The id is the ordinal, so NOT_YET is 0 and FAILED is 3; reordering or inserting constants
     * changes every id after that point.
     */
    public int getId() {
        return ordinal();
    }

    public String toString(Context ctx) {
        String descr = null;
        switch (this) {
            case NOT_YET:
                descr = ctx.getString(R.string.member_auth_status_not_yet);
                break;
            case AUTHENTICATED:
                descr = ctx.getString(R.string.member_auth_status_authenticated);
                break;
            case WAITING:
                descr = ctx.getString(R.string.member_auth_status_waiting);
                break;
            case FAILED:
                descr = ctx.getString(R.string.member_auth_status_failed);
                break;
            default:
                descr = this.name();
                break;
        }
        return descr;
    }
}
