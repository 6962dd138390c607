/*
 * Translates the numeric result codes of a transaction request into constants and then into
 * localized messages. Each constant carries an explicit code rather than using its ordinal: 1 for
 * success, the 100s and 200s for specific failures, and 9999 for a system fault. identifyValue
 * turns a received int into a constant, and toString(Context) turns that constant into user-facing
 * text. Both fall back to the system-fault entry, so any unknown code ends up shown as the
 * system-fault message.
 */
package com.tortelin.evmotorist.enums;

import android.content.Context;

import com.tortelin.evmotorist.R;

public enum TransactionResultCode {
    /**
     * Codes are sparse: 1, then 101 to 115, then 201 to 209, then 9999; no other number maps to a
     * constant of its own.
     */
    SUCCESS(1),

    START_TIME_IS_NOT_EXISTED(101),
    FINISH_TIME_IS_NOT_EXISTED(102),
    START_TIME_CAN_NOT_EARLIER_THAN_SYSTEM_TIME_TWO_HOURS(103),
    START_TIME_CAN_NOT_LATE_IN_FINISH_TIME(104),
    RENTAL_TIME_MORE_THAN_ONE_HOUR(105),
    AN_INTEGER_MULTIPLE_OF_TWENTY_MINUTES(106),
    BOOK_7_DAYS_OR_LESS(107),
    THIRTY_DAYS_OF_RESERVATION(108),
    MISSING_VEHICLE_PARAMS(109),
    INVALID_VEHICLE_PARAMS(110),
    THE_TIME_PERIOD_HAS_BEEN_BOOKED(111),
    CAR_MODEL_CAN_BOOK_WITHIN_TWO_HOURS(112),
    TRANSACTION_TIME_IS_LESS_THAN_MINIMUM(113),
    MISSING_RETURN_OUTLETS(114),
    LACK_OF_PARKING_SPACE_AVAILABLE(115),

    MEMBER_NO_LOGIN(201),
    NO_TRANSACTION(202),
    MEMBER_DO_NOT_UPLOAD_DRIVER_LICENSE(203),
    NOT_ENOUGH_REMAIN(204),
    DRIVER_LICENSE_WAITING_FOR_AUTH(205),
    MEMBER_REFUND(206),
    NO_EV_CARD(207),
    RENTAL_TIME_HAS_BEEN_BOOKED(208),
    INVALID_MEMBER_PARAMS(209),

    SYSTEM_MALFUNCTION(9999)
    ;

    /**
     * Holds the code set by the constructor; identifyValue keeps its own literal copy of every
     * number, so changing a value here also needs the matching case there.
     */
    int value;

    private TransactionResultCode(int value) {
        this.value = value;
    }

    /**
     * Returns the explicit code, not the ordinal; for example MEMBER_NO_LOGIN gives 201 while its
     * ordinal is 16.
     */
    public int getValue() {
        return value;
    }

    /**
     * Maps a received int back to its constant through one explicit case per code, with no search
     * over values(), so a new constant is not recognized here until its case is added.
     */
    public static TransactionResultCode identifyValue(int value) {
        // The starting value is the fallback: any code without a case, such as 0, 116 or 300,
        // returns SYSTEM_MALFUNCTION, and 9999 has no case of its own and reaches
        // SYSTEM_MALFUNCTION the same way.
        TransactionResultCode ret = SYSTEM_MALFUNCTION;

        // Every case breaks, so exactly one constant is chosen; for example 205 gives
        // DRIVER_LICENSE_WAITING_FOR_AUTH.
        switch (value) {
            case 1:
                ret = SUCCESS;
                break;
            case 101:
                ret = START_TIME_IS_NOT_EXISTED;
                break;
            case 102:
                ret = FINISH_TIME_IS_NOT_EXISTED;
                break;
            case 103:
                ret = START_TIME_CAN_NOT_EARLIER_THAN_SYSTEM_TIME_TWO_HOURS;
                break;
            case 104:
                ret = START_TIME_CAN_NOT_LATE_IN_FINISH_TIME;
                break;
            case 105:
                ret = RENTAL_TIME_MORE_THAN_ONE_HOUR;
                break;
            case 106:
                ret = AN_INTEGER_MULTIPLE_OF_TWENTY_MINUTES;
                break;
            case 107:
                ret = BOOK_7_DAYS_OR_LESS;
                break;
            case 108:
                ret = THIRTY_DAYS_OF_RESERVATION;
                break;
            case 109:
                ret = MISSING_VEHICLE_PARAMS;
                break;
            case 110:
                ret = INVALID_VEHICLE_PARAMS;
                break;
            case 111:
                ret = THE_TIME_PERIOD_HAS_BEEN_BOOKED;
                break;
            case 112:
                ret = CAR_MODEL_CAN_BOOK_WITHIN_TWO_HOURS;
                break;
            case 113:
                ret = TRANSACTION_TIME_IS_LESS_THAN_MINIMUM;
                break;
            case 114:
                ret = MISSING_RETURN_OUTLETS;
                break;
            case 115:
                ret = LACK_OF_PARKING_SPACE_AVAILABLE;
                break;
            case 201:
                ret = MEMBER_NO_LOGIN;
                break;
            case 202:
                ret = NO_TRANSACTION;
                break;
            case 203:
                ret = MEMBER_DO_NOT_UPLOAD_DRIVER_LICENSE;
                break;
            case 204:
                ret = NOT_ENOUGH_REMAIN;
                break;
            case 205:
                ret = DRIVER_LICENSE_WAITING_FOR_AUTH;
                break;
            case 206:
                ret = MEMBER_REFUND;
                break;
            case 207:
                ret = NO_EV_CARD;
                break;
            case 208:
                ret = RENTAL_TIME_HAS_BEEN_BOOKED;
                break;
            case 209:
                ret = INVALID_MEMBER_PARAMS;
                break;
        }

        return ret;
    }

    /**
     * Resolves the constant to a message from the given Context's string resources, choosing the
     * resource by constant rather than by its numeric code.
     */
    public String toString(Context ctx) {
        // The system-fault message is loaded first and kept whenever no case matches, which covers
        // SYSTEM_MALFUNCTION itself and any constant added later without a case.
        String ret = ctx.getString(R.string.transaction_result_system_malfunction);

        switch (this) {
            case SUCCESS:
                ret = ctx.getString(R.string.transaction_result_success);
                break;
            case START_TIME_IS_NOT_EXISTED:
                ret = ctx.getString(R.string.transaction_result_start_time_is_not_existed);
                break;
            case FINISH_TIME_IS_NOT_EXISTED:
                ret = ctx.getString(R.string.transaction_result_finish_time_is_not_existed);
                break;
            // This code uses a resource whose key comes from the car time selection screen rather
            // than the transaction_result_ prefix shared by the other cases.
            case START_TIME_CAN_NOT_EARLIER_THAN_SYSTEM_TIME_TWO_HOURS:
                ret = ctx.getString(R.string.car_time_select_less_than_now_title);
                break;
            // Cases are listed by meaning, not strictly by code; 105 comes before 104 here, which
            // does not change the result because each case breaks.
            case RENTAL_TIME_MORE_THAN_ONE_HOUR:
                ret = ctx.getString(R.string.transaction_result_rental_time_more_than_one_hour);
                break;
            case START_TIME_CAN_NOT_LATE_IN_FINISH_TIME:
                ret = ctx.getString(R.string.transaction_result_start_time_can_not_late_in_finish_time);
                break;
            case AN_INTEGER_MULTIPLE_OF_TWENTY_MINUTES:
                ret = ctx.getString(R.string.transaction_result_an_integer_multiple_of_twenty_minutes);
                break;
            case BOOK_7_DAYS_OR_LESS:
                ret = ctx.getString(R.string.transaction_result_book_7_days_or_less);
                break;
            case THIRTY_DAYS_OF_RESERVATION:
                ret = ctx.getString(R.string.transaction_result_thirty_days_of_reservation);
                break;
            case MISSING_VEHICLE_PARAMS:
                ret = ctx.getString(R.string.transaction_result_missing_vehicle_params);
                break;
            case INVALID_VEHICLE_PARAMS:
                ret = ctx.getString(R.string.transaction_result_invalid_vehicle_params);
                break;
            case THE_TIME_PERIOD_HAS_BEEN_BOOKED:
                ret = ctx.getString(R.string.transaction_result_the_time_period_has_been_booked);
                break;
            case CAR_MODEL_CAN_BOOK_WITHIN_TWO_HOURS:
                ret = ctx.getString(R.string.transaction_result_car_model_can_book_within_two_hours);
                break;
            case TRANSACTION_TIME_IS_LESS_THAN_MINIMUM:
                ret = ctx.getString(R.string.transaction_result_transaction_time_is_less_than_minimum);
                break;
            case MISSING_RETURN_OUTLETS:
                ret = ctx.getString(R.string.transaction_result_missing_return_outlets);
                break;
            case LACK_OF_PARKING_SPACE_AVAILABLE:
                ret = ctx.getString(R.string.transaction_result_lack_of_parking_space_available);
                break;

            // The 200-series constants follow, and like the 100 series each maps to its own
            // transaction_result_ message.
            case MEMBER_NO_LOGIN:
                ret = ctx.getString(R.string.transaction_result_member_no_login);
                break;
            case NO_TRANSACTION:
                ret = ctx.getString(R.string.transaction_result_no_transaction);
                break;
            case MEMBER_DO_NOT_UPLOAD_DRIVER_LICENSE:
                ret = ctx.getString(R.string.transaction_result_member_do_not_upload_driver_license);
                break;
            case NOT_ENOUGH_REMAIN:
                ret = ctx.getString(R.string.transaction_result_not_enough_remain);
                break;
            case DRIVER_LICENSE_WAITING_FOR_AUTH:
                ret = ctx.getString(R.string.transaction_result_driver_license_waiting_for_auth);
                break;
            case MEMBER_REFUND:
                ret = ctx.getString(R.string.transaction_result_member_refund);
                break;
            case NO_EV_CARD:
                ret = ctx.getString(R.string.transaction_result_no_ev_card);
                break;
            case RENTAL_TIME_HAS_BEEN_BOOKED:
                ret = ctx.getString(R.string.transaction_result_rental_time_has_been_booked);
                break;
            case INVALID_MEMBER_PARAMS:
                ret = ctx.getString(R.string.transaction_result_invalid_member_params);
                break;
        }

        return ret;
    }
}
