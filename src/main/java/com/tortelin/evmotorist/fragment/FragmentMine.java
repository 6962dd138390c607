/*
 * Shows the signed-in member's photo, grade picture, name, masked mobile and credit, above a fixed
 * menu. On each resume the cached member from GlobalVars is shown at once. A background task then
 * fetches fresh member info, and a listener registered with GlobalVars redraws the screen on later
 * info changes until onPause removes it. Menu taps open the account, order and wallet pages, or
 * confirm a logout that clears the token and member and goes to the home page.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.MenuAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.config.OnMemberChangedListener;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelMenu;
import com.tortelin.evmotorist.model.member.ModelMember;
import com.tortelin.evmotorist.util.Utils;
import com.tortelin.evmotorist.view_components.MaskImageView;

import java.util.ArrayList;
import java.util.List;

public class FragmentMine extends BaseFragment {
    private static final String TAG = FragmentMine.class.getSimpleName();
    //加载自定义的项
    static List<ModelMenu> menus = new ArrayList<>();
    /**
     * The entry order fixes the positions handled in bindEvents: 0 account, 1 orders, 2 wallet, 3
     * logout. The list is static, so it is filled once per class load and shared by every
     * instance.
     */
    static
    {
        menus.add(new ModelMenu(R.drawable.ic_my_account_2x, R.string.my_account));
        menus.add(new ModelMenu(R.drawable.ic_my_order_2x, R.string.my_order));
        menus.add(new ModelMenu(R.drawable.ic_my_wallet_2x, R.string.my_wallet));
        menus.add(new ModelMenu(R.drawable.ic_logout_2x, R.string.logout));
    }


    MaskImageView mivPhoto;
    private ImageView ivBeanImg;
    TextView tvAccountTitle;
    TextView tvAccountSubTitle;
    TextView tvCredit;
    ListView lvMenu;

    MenuAdapter menuAdapter;
    // The photo and the grade picture of a reloaded member arrive after it, and are shown when they do.
    OnMemberChangedListener memberListener = new OnMemberChangedListener() {
        @Override
        public void onInfoChanged() {
            // The refresh is posted to the UI thread, so it runs there whichever thread calls
            // onInfoChanged.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshMemberUI(GlobalVars.getMember());
                }
            });
        }
    };

    @Override
    public void initVars(Activity activity) {
        // The adapter wraps the shared static menu list.
        menuAdapter = new MenuAdapter(ctx, menus, false);
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {

        View v;
        v = inflater.inflate(R.layout.fragment_mine, container, false);
        mivPhoto=(MaskImageView)v.findViewById(R.id.mivIDImg);
        ivBeanImg=(ImageView)v.findViewById(R.id.ivBeanImg);
        tvAccountTitle=(TextView) v.findViewById(R.id.tvAccountTitle);
        tvAccountSubTitle=(TextView)v.findViewById(R.id.tvAccountSubTitle);
        tvCredit=(TextView)v.findViewById(R.id.tvCredit);
        lvMenu = (ListView)v.findViewById(R.id.listMenu);
        lvMenu.setAdapter(menuAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after bindViews, so the views the listeners attach to are already assigned.
        bindEvents( );
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindEvents( ) {
        ivBeanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the grade picture opens the grade remark page.
                pageManager.switchPage(PageManager.PAGE_GRADE_REMARK);
            }
        });
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        pageManager.switchPage(PageManager.PAGE_MY_ACCOUNT);
                        break;
                    case 1:
                        // Page PAGE_USE_CAR takes an Object[] of {-1, title string id}.
                        pageManager.switchPage(PageManager.PAGE_USE_CAR, new Object[]{-1, R.string.my_order});
                        break;
                    case 2:
                        pageManager.switchPage(PageManager.PAGE_MY_WALLET);
                        break;
                    case 3:
                        // Logout asks for confirmation first. Cancel does nothing beyond closing
                        // the dialog.
                        AlertDialog.Builder builder= new AlertDialog.Builder(ctx);
                        builder.setMessage(String.format("%s?", ctx.getString(R.string.confirm_logout)));
                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                GlobalVars.setToken(null);
                                GlobalVars.setMember(null);
                                pageManager.switchPage(PageManager.PAGE_HOME);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows whatever member is cached (when it is null, every field is cleared), then reloads it.
        Utils.loginIfNecessary(ctx);
        ModelMember member = GlobalVars.getMember();
        refreshMemberUI(member);
        // A new task starts on every resume, since an AsyncTask can run only once.
        new UpdateMemberTask().execute();
        // Registered here and removed in onPause, so the listener is only active while the page is
        // resumed.
        GlobalVars.addListener(memberListener);

    }

    @Override
    public void onPause() {
        GlobalVars.removeListener(memberListener);
        super.onPause();
    }

    /**
     * A null member clears every field. For a non-null member, the grade picture and credit change
     * only when bean and wallet are present, so otherwise their old values stay.
     */
    private void refreshMemberUI(ModelMember member) {
        if(member!=null) {
            mivPhoto.setImageBmp(member.getPhoto());
            if(member.bean!=null)
                ivBeanImg.setImageBitmap(member.bean.getGradePic());
            tvAccountTitle.setText(member.nickName==null?"":member.nickName);
            tvAccountSubTitle.setText(member.getMaskMobile()==null?"":member.getMaskMobile());
            if(member.wallet != null)
                tvCredit.setText(member.wallet.availableCredit);
        } else {
            tvAccountTitle.setText("");
            tvAccountSubTitle.setText("");
            tvCredit.setText("");
            mivPhoto.setImageBmp(null);
            ivBeanImg.setImageBitmap( null);

            Log.d(TAG, "Member info is NULL");
        }
    }

    /**
     * The fetched member is kept in a field, because doInBackground returns null and onPostExecute
     * reads the field.
     */
    private class UpdateMemberTask extends AsyncTask {
        ModelMember member = null;

    /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
    @Override
    protected Object doInBackground(Object[] params) {
        member = Utils.getMemberInfo();
        return null;
    }

    /** The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground() */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A member that is null or has no id is ignored, so a failed fetch keeps the cached member
        // and what is on screen.
        if (member != null && member.id!=null) {
            GlobalVars.setMember(member);
            refreshMemberUI(member);
        }

    }
    }
}
