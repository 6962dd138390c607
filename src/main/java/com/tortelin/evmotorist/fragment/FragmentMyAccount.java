/*
 * Shows the signed-in member's account page. bindViews inflates the layout and caches its views,
 * then onViewCreated wires click listeners that switch pages through pageManager. Each onResume
 * refills the photo, titles and verification text from the member held in GlobalVars. The logout
 * button asks for confirmation before it clears the session and returns to the home page. Every
 * listener is set on a field that bindViews fills, so bindViews must have run before bindEvents.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.enums.MemberAuthStatus;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.view_components.MaskImageView;

public class FragmentMyAccount extends BaseFragment {
    private static final String TAG = FragmentMyAccount.class.getSimpleName();

    /**
     * These rows are found in bindViews and, except llResetPassword, get click handlers in
     * bindEvents that each switch to one page.
     */
    LinearLayout llAccountInfo;
    LinearLayout llContactInfo;
    LinearLayout llAuthenticate;
    LinearLayout llResetPassword;
    TextView tvMobilePhone;
    TextView tvIDVerify;
    MaskImageView mivPhoto;
    TextView tvAccountTitle;
    TextView tvAccountSubTitle;
    Button btnLogout;

    @Override
    public void initVars(Activity activity) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // bindEvents runs before super.onViewCreated and dereferences the fields that bindViews
        // filled, so it depends on bindViews having returned this same view.
        bindEvents();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false: the container only supplies layout params, and the returned view
        // is attached by the fragment machinery.
        View v = inflater.inflate(R.layout.fragment_my_account, container, false);
        llAccountInfo = (LinearLayout) v.findViewById(R.id.llAccountInfo);
        llContactInfo = (LinearLayout) v.findViewById(R.id.llContactInfo);
        llAuthenticate = (LinearLayout) v.findViewById(R.id.LinearLayoutId);
        llResetPassword = (LinearLayout) v.findViewById(R.id.llResetPassword);

        // mivPhoto is looked up by R.id.mivIDImg and receives the member photo in refreshMemberUI.
        mivPhoto = (MaskImageView) v.findViewById(R.id.mivIDImg);
        tvAccountTitle = (TextView) v.findViewById(R.id.tvAccountTitle);
        tvAccountSubTitle = (TextView) v.findViewById(R.id.tvAccountSubTitle);
        tvMobilePhone = (TextView) v.findViewById(R.id.tvMobilePhone);
        tvIDVerify = (TextView) v.findViewById(R.id.tvIDVerify);
        btnLogout = (Button) v.findViewById(R.id.btnLogout);

        return v;
    }

    private void bindEvents() {
        llAccountInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageManager.switchPage(PageManager.PAGE_ACCOUNT_INFO);
                    }

                }
        );

        llContactInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageManager.switchPage(PageManager.PAGE_CONTACT_INFO);
                    }
                }
        );

        llAuthenticate.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageManager.switchPage(PageManager.PAGE_AUTHENTICATE);
                    }
                }
        );

        // setListener logout button
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The builder uses ctx from the base fragment. The message is the confirm_logout
                // string with "?" appended, so a string X is shown as "X?".
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setMessage(String.format("%s?", ctx.getString(R.string.confirm_logout)));
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clearing both token and member before switching to page PAGE_HOME means
                        // the next screen sees a logged-out state; cancelling leaves both
                        // untouched.
                        GlobalVars.setToken(null);
                        GlobalVars.setMember(null);
                        pageManager.switchPage(PageManager.PAGE_HOME);
                    }
                });
                // The empty handler leaves the dialog's own dismissal as the only effect of this
                // button.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

    }

    @Override
    public void onResume() {
        // The member is read from GlobalVars on every resume, so a member stored by another page,
        // such as the reload after a recharge, shows when the user returns here.
        refreshMemberUI(GlobalVars.getMember());
        super.onResume();
    }

    /**
     * A null member is only logged, and every view keeps its previous content.
     */
    private void refreshMemberUI(ModelMember member) {
        if (member != null) {
            mivPhoto.setImageBmp(member.getPhoto());
            // A null nickname or masked mobile is written as an empty string. The same masked
            // mobile fills both the subtitle and the phone row.
            tvAccountTitle.setText(member.nickName == null ? "" : member.nickName);
            tvAccountSubTitle.setText(member.getMaskMobile() == null ? "" : member.getMaskMobile());
            tvMobilePhone.setText(member.getMaskMobile() == null ? "" : member.getMaskMobile());

            // The order of checks picks the label. A failed driver check wins first, then WAITING
            // on either status, then NOT_YET on either, then AUTHENTICATED on either. For example,
            // driver AUTHENTICATED with real name WAITING shows ma_id_wait. If no branch matches,
            // for instance when both statuses are null, tvIDVerify keeps its old text.
            if (member.driverAuthStatus == MemberAuthStatus.FAILED) {
                tvIDVerify.setText(getResources().getString(R.string.ma_id_failed));
            } else if (member.driverAuthStatus == MemberAuthStatus.WAITING ||
                    member.realNameAuthStatus == MemberAuthStatus.WAITING) {
                tvIDVerify.setText(getResources().getString(R.string.ma_id_wait));
            } else if (member.driverAuthStatus == MemberAuthStatus.NOT_YET ||
                    member.realNameAuthStatus == MemberAuthStatus.NOT_YET) {
                tvIDVerify.setText(getResources().getString(R.string.ma_id_none));
            } else if (member.driverAuthStatus == MemberAuthStatus.AUTHENTICATED ||
                    member.realNameAuthStatus == MemberAuthStatus.AUTHENTICATED) {
                tvIDVerify.setText(getResources().getString(R.string.ma_id_success));
            }
        } else {
            // Only logged; nothing on screen is cleared.
            Log.d(TAG, "Member info is NULL");
        }
    }
}
