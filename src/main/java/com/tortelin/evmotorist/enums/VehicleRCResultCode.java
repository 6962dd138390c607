/*
 * Decodes the result codes of a vehicle operation request into constants and localized messages,
 * with its own numbering: 1 for success, 100 to 106 for specific outcomes, 9999 for a system
 * fault. The same number means different things here and in TransactionResultCode; 101 is
 * TRANSACTION_IS_NOT_EXISTED here but START_TIME_IS_NOT_EXISTED there, so each response must be
 * decoded with its own enum.
 */
package com.tortelin.evmotorist.enums;

import android.content.Context;

import com.tortelin.evmotorist.R;

public enum VehicleRCResultCode {
    SUCCESS(1),
    USER_HAS_NOT_LOG_IN(100),
    TRANSACTION_IS_NOT_EXISTED(101),
    USER_DOSE_NOT_MATCH_MEMBER(102),
    BOOKED_TIME_HAS_NOT_BEEN_ACTIVATED(103),
    INVALID_TRANSACTION_STATE(104),
    CAR_MODE_DOSE_NOT_SUPPORT_OPERATION(105),
    ILLEAGLE_OPERATION(106),

    SYSTEM_MALFUNCTION(9999)
    ;

    int value;

    private VehicleRCResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VehicleRCResultCode identifyValue(int value) {
        // Any code without a case, including 0 and 9999, yields SYSTEM_MALFUNCTION.
        VehicleRCResultCode ret = SYSTEM_MALFUNCTION;

        switch (value) {
            case 1:
                ret = SUCCESS;
                break;
            case 100:
                ret = USER_HAS_NOT_LOG_IN;
                break;
            case 101:
                ret = TRANSACTION_IS_NOT_EXISTED;
                break;
            case 102:
                ret = USER_DOSE_NOT_MATCH_MEMBER;
                break;
            case 103:
                ret = BOOKED_TIME_HAS_NOT_BEEN_ACTIVATED;
                break;
            case 104:
                ret = INVALID_TRANSACTION_STATE;
                break;
            case 105:
                ret = CAR_MODE_DOSE_NOT_SUPPORT_OPERATION;
                break;
            case 106:
                ret = ILLEAGLE_OPERATION;
                break;
        }

        return ret;
    }

    /**
     * Switches on the stored code rather than on the constant, so the message depends on getValue;
     * the case numbers must stay in step with both the constructor arguments and identifyValue.
     */
    public String toString(Context ctx) {
        // SYSTEM_MALFUNCTION, code 9999, has no case and keeps this preloaded message.
        String ret = ctx.getString(R.string.vehicle_rc_result_system_malfunction);

        switch (value) {
            case 1:
                ret = ctx.getString(R.string.vehicle_rc_result_success);
                break;
            case 100:
                ret = ctx.getString(R.string.vehicle_rc_result_user_has_not_log_in);
                break;
            case 101:
                ret = ctx.getString(R.string.vehicle_rc_result_transaction_is_not_existed);
                break;
            case 102:
                ret = ctx.getString(R.string.vehicle_rc_result_user_dose_not_match_member);
                break;
            case 103:
                ret = ctx.getString(R.string.vehicle_rc_result_booked_time_has_not_been_activated);
                break;
            case 104:
                ret = ctx.getString(R.string.vehicle_rc_result_invalid_transaction_state);
                break;
            case 105:
                ret = ctx.getString(R.string.vehicle_rc_result_car_mode_dose_not_support_operation);
                break;
            case 106:
                ret = ctx.getString(R.string.vehicle_rc_result_illeagle_operation);
                break;
        }

        return ret;
    }
}
