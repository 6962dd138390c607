/*
 * Shows the settings page, which displays the app version and a two-option radio group bound to
 * the formal-API flag in GlobalVars. The group is preselected from the flag's current value, and
 * each later selection writes the flag back.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.util.Utils;

public class FragmentSettings extends BaseFragment {

	RadioGroup radioGroup;
	RadioButton radioButton1,radioButton2;
	TextView tvVersion;

	@Override
	public void initVars(Activity ctx) {

	}

	@Override
	public View bindViews(LayoutInflater inflater, ViewGroup container) {
		View ret = inflater.inflate(R.layout.fragment_settings, container, false);
		this.radioGroup = (RadioGroup) ret.findViewById(R.id.rg1);
		this.radioButton1 = (RadioButton) ret.findViewById(R.id.rb1);
		this.radioButton2 = (RadioButton) ret.findViewById(R.id.rb2);
		this.tvVersion = (TextView) ret.findViewById(R.id.tv_version);
		this.tvVersion.setText(String.format("Version %s", Utils.getAppVersionName(this.ctx)));
		
		// The saved flag is applied before bindEvents() attaches the listener, so this
		// programmatic check does not call setUseFormalAPI() again.
		if (GlobalVars.doesUseFormalAPI()){
			this.radioGroup.check(radioButton1.getId());
		}else{
			this.radioGroup.check(radioButton2.getId());
		}
		bindEvents();
		return ret;
	}

	private void bindEvents() {
		this.radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only rb1 stores true; selecting rb2 or any other id stores false.
				GlobalVars.setUseFormalAPI(checkedId == R.id.rb1);
			}
		});
	}

}
