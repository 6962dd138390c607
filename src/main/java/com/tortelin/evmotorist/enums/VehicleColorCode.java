/*
 * Maps the integer vehicle colour codes 0 to 10 to constants and to localized colour names.
 * identifyValue decodes a received code, and toString(Context) switches on the stored code rather
 * than on the constant to pick the colour's string resource; both fall back to black.
 */
package com.tortelin.evmotorist.enums;

import android.content.Context;

import com.tortelin.evmotorist.R;

public enum VehicleColorCode {
    BLACK(0),
    WHITE(1),
    RED(2),
    GREEN(3),

    YELLOW(4),
    ORANGE(5),
    SILVER(6),
    BLUE(7),

    DEEPBLUE(8),
    DEEPGREY(9),
    DEEPRED(10),

    ;

    /**
     * Set by the constructor and equal to the ordinal for every current constant; toString reads
     * this field, so a constant given a code outside 0 to 10 would display as black.
     */
    int value;

    private VehicleColorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VehicleColorCode identifyValue(int value) {
        // Unknown codes, such as -1 or 11, become BLACK without any signal, so a result of BLACK
        // does not prove the received code was 0.
        VehicleColorCode ret = BLACK;

        switch (value) {
            case 0:
                ret = BLACK;
                break;
            case 1:
                ret = WHITE;
                break;
            case 2:
                ret = RED;
                break;
            case 3:
                ret = GREEN;
                break;
            case 4:
                ret = YELLOW;
                break;
            case 5:
                ret = ORANGE;
                break;
            case 6:
                ret = SILVER;
                break;
            case 7:
                ret = BLUE;
                break;
            case 8:
                ret = DEEPBLUE;
                break;
            case 9:
                ret = DEEPGREY;
                break;
            case 10:
                ret = DEEPRED;
                break;
        }

        return ret;
    }

    public String toString(Context ctx) {
        // The black name loaded here is what remains for any code without a case; for code 0 the
        // case loads the same resource again.
        String ret = ctx.getString(R.string.color_black);

        switch (value) {
            case 0:
                ret = ctx.getString(R.string.color_black);
                break;
            case 1:
                ret = ctx.getString(R.string.color_white);
                break;
            case 2:
                ret = ctx.getString(R.string.color_red);
                break;
            case 3:
                ret = ctx.getString(R.string.color_green);
                break;
            case 4:
                ret = ctx.getString(R.string.color_yellow);
                break;
            case 5:
                ret = ctx.getString(R.string.color_orange);
                break;
            case 6:
                ret = ctx.getString(R.string.color_silver);
                break;
            case 7:
                ret = ctx.getString(R.string.color_blue);
                break;
            case 8:
                ret = ctx.getString(R.string.color_deep_blue);
                break;
            case 9:
                ret = ctx.getString(R.string.color_deep_grey);
                break;
            case 10:
                ret = ctx.getString(R.string.color_deep_red);
                break;
        }

        return ret;
    }

}
