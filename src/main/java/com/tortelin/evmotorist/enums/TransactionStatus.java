/*
 * Models the lifecycle states of a transaction, parsed from an int code and mapped to a string
 * resource id rather than to a resolved string, so callers load the text themselves.
 */
package com.tortelin.evmotorist.enums;

import com.tortelin.evmotorist.R;

public enum TransactionStatus {

    BOOKED, // 預約(booked)
    ACTIVATED, // 開始(Activated)
    CAR_RETURNED, // 車輛歸還(CAR_RETURNED)
    CANCELLED, // 取消(CANCELLED)
    FINISHED, // 已結算(FINISHED)
    GOT_TO_DEAL_WITH, // 待處理(GOT_TO_DEAL_WITH)
    REFOUNDED, // 已退款(REFOUNDED)
    ABANDONED, // 訂單 廢棄(未付款、未處理) (ABANDONED)
    NOT_PAID, // 未付款(NOT_PAID)

    /**
     * UNDEFINED is what parse returns for any unknown code, and it has no string resource.
     */
    UNDEFINED; // 狀態不明

    /**
     * Codes 0 to 8 match the declaration order of the first nine constants, so parse(4) gives
     * FINISHED; negative codes and anything from 9 up, including 9, which is UNDEFINED's own
     * ordinal, give UNDEFINED.
     */
    public static TransactionStatus parse(int value) {
        TransactionStatus ret = UNDEFINED;

        switch (value) {
            case 0:
                ret = BOOKED;
                break;
            case 1:
                ret = ACTIVATED;
                break;
            case 2:
                ret = CAR_RETURNED;
                break;
            case 3:
                ret = CANCELLED;
                break;
            case 4:
                ret = FINISHED;
                break;
            case 5:
                ret = GOT_TO_DEAL_WITH;
                break;
            case 6:
                ret = REFOUNDED;
                break;
            case 7:
                ret = ABANDONED;
                break;
            case 8:
                ret = NOT_PAID;
                break;
        }

        return ret;
    }

    /**
     * Returns the R.string id for the status, or -1 for UNDEFINED; callers must check for -1
     * before handing the id to a resource lookup, since -1 names no resource.
     */
    public int getStringResId() {
        int ret = -1;

        if (this == BOOKED) {
            ret = R.string.transaction_status_booked;
        } else if (this == ACTIVATED) {
            ret = R.string.transaction_status_activated;
        } else if (this == CAR_RETURNED) {
            ret = R.string.transaction_status_returned;
        } else if (this == CANCELLED) {
            ret = R.string.transaction_status_cancelled;
        } else if (this == FINISHED) {
            ret = R.string.transaction_status_finished;
        } else if (this == GOT_TO_DEAL_WITH) {
            ret = R.string.transaction_status_got_2_dealwith;
        } else if (this == REFOUNDED) {
            ret = R.string.transaction_status_refounded;
        } else if (this == ABANDONED) {
            ret = R.string.transaction_status_abandoned;
        } else if (this == NOT_PAID) {
            ret = R.string.transaction_status_not_paid;
        }

        return ret;
    }
}
