/*
 * Edits the member's delivery address, company and contact person, then submits them. bindViews
 * finds the fields, onViewCreated then binds the submit button, and each onResume refills the
 * fields from the member in GlobalVars. Submit passes five strings, in a fixed order, to
 * TaskSaveContactInfo, which sends them to the server and, on success, copies them into the cached
 * member.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.Utils;

public class FragmentContactInfo extends BaseFragment {

    private static final String   TAG                      = FragmentContactInfo.class.getSimpleName();

    EditText etDeliveryAddress; // 收货地址
    EditText etZipCode;         // 邮政编码
    EditText etCompany;         // 单位
    EditText etContactName;     // 姓名
    EditText etContactMobile;   // 联系电话
    EditText etContactRelation; // 关系
    Button   btnSubmit;


    @Override
    public void initVars(Activity activity) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Safe to bind here because onCreateView, through bindViews, has already set btnSubmit.
        bindEvents();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {

        View v = inflater.inflate(R.layout.fragment_contact_info, container, false);

        etDeliveryAddress = (EditText) v.findViewById(R.id.etDeliveryAddress);
        etZipCode = (EditText) v.findViewById(R.id.etZipCode);
        etCompany = (EditText) v.findViewById(R.id.etCompany);
        etContactName = (EditText) v.findViewById(R.id.etContactName);
        etContactMobile = (EditText) v.findViewById(R.id.etContactMobile);
        etContactRelation = (EditText) v.findViewById(R.id.etContactRelation);

        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        return v;
    }

    private void bindEvents() {
        // 提交按钮
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskSaveContactInfo task = new TaskSaveContactInfo(FragmentContactInfo.this);

                // The order must match params[0] to params[4] in doInBackground: address, company,
                // contact name, mobile, relation. For example, swapping the first two would save
                // the company as the delivery address.
                task.execute(etDeliveryAddress.getText().toString(),
                        etCompany.getText().toString(),
                        etContactName.getText().toString(),
                        etContactMobile.getText().toString(),
                        etContactRelation.getText().toString());

                // The button is re-enabled and loading is hidden in onPostExecute, whatever the
                // result.
                btnSubmit.setEnabled(false);
                App.showLoading(true);
            } // end onClick()
        });
    }					// end bindEvents()

    @Override
    public void onResume() {
        // The fields are refilled on every resume, so text typed but not submitted is replaced by
        // the cached values when the page comes back.
        refreshMemberUI(GlobalVars.getMember());
        super.onResume();
    }

    private void refreshMemberUI(ModelMember member) {
        if(member != null) {
            // Null member fields are shown as empty text.
            etDeliveryAddress.setText(member.deliveryAddress == null ? "" : member.deliveryAddress);
            etCompany.setText(member.company == null ? "" : member.company);
            etContactName.setText(member.contactName == null ? "" : member.contactName);
            etContactMobile.setText(member.contactMobile == null ? "" : member.contactMobile);
            etContactRelation.setText(member.contactRelation == null ? "" : member.contactRelation);
        } else {
            Log.d(TAG, "Member info is NULL");
        }
    }

    /**
     * Submits the five contact strings off the main thread and reports success or failure with a
     * toast.
     */
    class TaskSaveContactInfo extends AsyncTask<String, Boolean, Boolean> {
        FragmentContactInfo fragmentContactInfo = null;

        TaskSaveContactInfo(FragmentContactInfo fragmentContactInfo) {
            this.fragmentContactInfo = fragmentContactInfo;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;

            // With no parameters the task reports failure without calling the server.
            if (params == null) {
                result = false;
            } else {
                // Null entries become empty strings before they are sent and cached.
                String deliverAddress = params[0] == null ? "" : params[0];
                String company = params[1] == null ? "" : params[1];
                String contactName = params[2] == null ? "" : params[2];
                String contactMobile = params[3] == null ? "" : params[3];
                String contactRelation = params[4] == null ? "" : params[4];

                result = Utils.submitMemberContactInfo(deliverAddress, company, contactName, contactMobile, contactRelation);

                // The cached member, if any, takes the values only once the server saved them.
                ModelMember member = GlobalVars.getMember();
                if (result && member != null) {
                    member.deliveryAddress = deliverAddress;
                    member.company = company;
                    member.contactName = contactName;
                    member.contactMobile = contactMobile;
                    member.contactRelation = contactRelation;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The fields are not refilled because they already show the submitted text.
            if (aBoolean) {
                Toast.makeText(ctx, ctx.getString(R.string.submit_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.submit_failed), Toast.LENGTH_LONG).show();
            }

            btnSubmit.setEnabled(true);
            App.showLoading(false);
        }

    }
}
