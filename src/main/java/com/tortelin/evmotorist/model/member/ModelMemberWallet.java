package com.tortelin.evmotorist.model.member;

import com.tortelin.evmotorist.model.ModelBase;

/**
 * All amounts are kept as strings as received; nothing here parses or checks them.
 */
public class ModelMemberWallet implements ModelBase {
    public String availableCredit; // Available amount (balance of account)
    public String frozenFunds; // Frozen amount
    public String freeHours; // Free usable time
    public String cashTickets; // Cash tickets
    public String currentScore; // Current available points

    public String rechargeCredit;   // 充值额度

    public String hzGreengoToken;
    public String gyGreengoToken;
    public String bjGreengoToken;
    public String czGreengoToken;

    @Override
    public String dump() {
        // Only the two balance fields are printed.
        String ret = String.format("[ModelMemberWalllet %s, %s]", availableCredit, frozenFunds);
        return ret;
    }
}
