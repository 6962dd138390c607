/*
 * Two member genders numbered by their position in the declaration, FEMALE 0 and MALE 1, each
 * turned into a localized label; swapping the constants would swap their ids.
 */
package com.tortelin.evmotorist.enums;

import android.content.Context;

import com.tortelin.evmotorist.R;

public enum MemberGender {
    FEMALE, // 女性
    MALE; // 男性

    /**
     * 取出enum代表的數字值
     */
    public int getId() {
        return ordinal();
    }

    public String toString(Context ctx) {
        String descr = null;
        switch (this) {
            case FEMALE:
                descr = ctx.getString(R.string.GENDER_FEMALE);
                break;
            case MALE:
                descr = ctx.getString(R.string.GENDER_MALE);
                break;
            // Only a constant added without its own case lands here and shows its name.
            default:
                descr = this.name();
                break;
        }
        return descr;
    }
}
