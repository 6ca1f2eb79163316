package com.lorrelix.pay.sdk.publish.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;

public class AccountAdapter extends BaseListAdapter<User> {

	public AccountAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Res res = Res.getInstance(context);
		if (convertView == null) {
			int resId = res.getLayout(Rm.layout.account_item_layout);
			convertView = LayoutInflater.from(context).inflate(resId, null);
		}
		
		TextView accountView = (TextView) convertView.findViewById(res.getId(Rm.id.tv_account));
		CheckBox chooseCkBox = (CheckBox) convertView.findViewById(res.getId(Rm.id.ckb_choose));
		User uesr = getItem(position);
		if (uesr != null) {
			String account = uesr.account;
			String mobile = uesr.mobile;
			if (!TextUtils.isEmpty(account)) {
				accountView.setText(account);
			} else {
				accountView.setText(mobile);
			}
			
			boolean isChosen = uesr.isChecked;
			chooseCkBox.setChecked(isChosen);
		}

		return convertView;
	}
}
