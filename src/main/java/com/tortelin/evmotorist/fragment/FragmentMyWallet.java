/*
 * Shows the member's wallet balances. bindViews caches the text views, onViewCreated wires the
 * recharge button to the recharge page, and each onResume copies the wallet fields of the member
 * held in GlobalVars into those views. Because the copy happens on resume, balances refreshed
 * elsewhere, such as after a recharge, appear when the user comes back. If there is no member or
 * no wallet, the views keep whatever they showed before.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;

public class FragmentMyWallet extends BaseFragment {
    TextView tvAvailableCredit;
    TextView tvFrozenFunds;
    TextView tvCashTickets;
    TextView tvRechargeCredit;
    TextView tvCurrentScore;
    TextView tvFreeHours;
    TextView tvBJGreengoToken;
    TextView tvHZGreengoToken;
    TextView tvCZGreengoToken;
    TextView tvGYGreengoToken;
    Button btnRecharge;

    @Override
    public void initVars(Activity activity) {

    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the fragment machinery attaches the
        // returned view.
        View v = inflater.inflate(R.layout.fragment_my_wallet, container, false);

        tvAvailableCredit = (TextView) v.findViewById(R.id.tvAvailableCredit);
        tvFrozenFunds = (TextView) v.findViewById(R.id.tvFrozenFunds);
        tvFreeHours = (TextView) v.findViewById(R.id.tvFreeHours);
        tvCashTickets = (TextView) v.findViewById(R.id.tvCashTickets);
        tvRechargeCredit = (TextView) v.findViewById(R.id.tvRechargeCredit);
        tvCurrentScore = (TextView) v.findViewById(R.id.tvCurrentScore);
        tvFreeHours = (TextView) v.findViewById(R.id.tvFreeHours);
        tvBJGreengoToken = (TextView) v.findViewById(R.id.tvBJGreengoToken);
        tvHZGreengoToken = (TextView) v.findViewById(R.id.tvHZGreengoToken);
        tvCZGreengoToken = (TextView) v.findViewById(R.id.tvCZGreengoToken);
        tvGYGreengoToken = (TextView) v.findViewById(R.id.tvGYGreengoToken);

        btnRecharge = (Button) v.findViewById(R.id.btnRecharge);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindEvents uses btnRecharge, which bindViews sets, so it must follow bindViews.
        bindEvents();
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindEvents() {
        // The only listener on this page; the balance views are display-only.
        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page PAGE_MY_WALLET_RECHARGE is the recharge page, the same id the recharge
                // screen stores as its last page.
                PageManager.getInstance().switchPage(PageManager.PAGE_MY_WALLET_RECHARGE);
            }
        });
    }

    @Override
    public void onResume() {
        // The member is read once into a local, so all ten views are filled from the same object
        // even if GlobalVars changes meanwhile.
        final ModelMember member = GlobalVars.getMember();
        // Both checks are needed because each line below reads through member.wallet; without a
        // wallet nothing is written.
        if (member != null && member.wallet != null) {
            tvAvailableCredit.setText(member.wallet.availableCredit);
            tvFrozenFunds.setText(member.wallet.frozenFunds);
            tvCashTickets.setText(member.wallet.cashTickets);
            tvRechargeCredit.setText(member.wallet.rechargeCredit);
            tvCurrentScore.setText(member.wallet.currentScore);
            tvFreeHours.setText(member.wallet.freeHours);
            tvBJGreengoToken.setText(member.wallet.bjGreengoToken);
            tvHZGreengoToken.setText(member.wallet.hzGreengoToken);
            tvCZGreengoToken.setText(member.wallet.czGreengoToken);
            tvGYGreengoToken.setText(member.wallet.gyGreengoToken);
        }
        // The views are filled before super.onResume runs.
        super.onResume();
    }
}
