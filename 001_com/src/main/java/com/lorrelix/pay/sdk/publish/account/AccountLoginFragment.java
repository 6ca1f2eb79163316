package com.lorrelix.pay.sdk.publish.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.modle.UserRsp;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.EncryptUtil;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.widget.BadamEditText;
import com.lorrelix.pay.sdk.publish.api.UserApi;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;

import retrofit2.Call;
import retrofit2.Callback;

public class AccountLoginFragment extends BaseFragment {

	private TextView registerView;
	private TextView phoneLoginView;
	private TextView findPwdView;
	private LinearLayout backLayout;
	private BadamEditText accountInput;// 输入账号
	private EditText pwdInput;// 输入密码
	private Button loginButton;
	private ProgressDialog progressDialog;

	private String presetAccount = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			presetAccount = bundle.getString("account");
		}
	}

	@Override
	protected void initView(View rootView, final Bundle savedInstanceState) {
		registerView = (TextView) findViewById(Rm.id.tv_register);
		phoneLoginView = (TextView) findViewById(Rm.id.tv_phone_login);
		findPwdView = (TextView) findViewById(Rm.id.tv_find_pwd);
		backLayout = (LinearLayout) findViewById(Rm.id.ll_back);
		accountInput = (BadamEditText) findViewById(Rm.id.edt_account);
		pwdInput = (EditText) findViewById(Rm.id.edt_pwd);
		loginButton = (Button) findViewById(Rm.id.btn_login_game);
		
		setupTexts();

		initProgressDialog();
	}

	private void setupTexts() {
		setText(Rm.id.tv_badam_game, Rm.string.badam_game);
		setText(Rm.id.tv_account_login, Rm.string.account_login);
		setHint(Rm.id.edt_account, Rm.string.input_account_hint);
		setHint(Rm.id.edt_pwd, Rm.string.input_pwd_hint, 12);
		setText(Rm.id.tv_find_pwd, Rm.string.find_back_pwd);
		setText(Rm.id.tv_phone_login, Rm.string.phone_login);
		setText(loginButton, Rm.string.login_game);
		setText(Rm.id.tv_register, Rm.string.go_register);
	}

	@Override
	protected String getContentView() {
		return Rm.layout.account_login_layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (presetAccount != null) {
			accountInput.setText(presetAccount);
		}

		registerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFragmentForResult("phone_register", new Bundle(), 110);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startFragment("account_list_login", new Bundle());
			}
		});

		phoneLoginView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startFragmentForResult("phone_login", new Bundle(), 110);
			}
		});

		accountInput.setDrawableRightListener(new BadamEditText.onDrawableRightListener() {

			@Override
			public void onDrawableRightClick(View v) {
				accountInput.setText("");
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String account = accountInput.getText().toString().trim();
				String pwd = pwdInput.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					showLongToast(Rm.string.input_account_hint);
				} else if (TextUtils.isEmpty(pwd)) {
					showLongToast(Rm.string.input_pwd_hint);
				} else {
					UserReq req = new UserReq(mContext);
					req.account = account;
					req.password = EncryptUtil.MD5(pwd);
					login(req);
					// 显示请求服务器提示框
					progressDialog.show();
				}
			}
		});

		findPwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFragment("find_back_pwd", new Bundle());
			}
		});
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading。。。");

	}

	private void login(final UserReq req) {
		int timeStamp = AccountManager.getInstance().currentTimestamp();

		UserApi.switchService().login(timeStamp, req).enqueue(new Callback<ServerResponse<UserRsp>>() {
			@Override
			public void onResponse(Call<ServerResponse<UserRsp>> call, retrofit2.Response<ServerResponse<UserRsp>> response) {
				int code = response.code();
				if (code != 200) {
					Logger.error("request  server fail. http %d", code);
					progressDialog.dismiss();
					showLongToast(Rm.string.service_error);
					return;
				}

				ServerResponse<UserRsp> svrRsp = response.body();
				if (svrRsp.result == 0) {
					UserRsp userRsp = svrRsp.data;
					showLongToast(Rm.string.login_success);
					// 上报SDK登录成功
					UserReq bean = new UserReq(mContext);
					bean.openid = userRsp.openid;
					bean.token = userRsp.token;
					PaySdkFacade.reportRole(bean);

					User user = new User();
					user.appid = PaySdkFacade.appId;
					user.openid = userRsp.openid;
					user.token = userRsp.token;
					user.account = userRsp.account;
					user.mobile = userRsp.mobile;
					AccountManager.getInstance().saveUser2PrefList(user);
					AccountManager.getInstance().setIntentForResult(getActivity(), userRsp,
							"account_login_result", 141);

					progressDialog.dismiss();
					finishActivity();
				} else {
					progressDialog.dismiss();
					showLongToast(svrRsp.message);
				}
			}

			@Override
			public void onFailure(Call<ServerResponse<UserRsp>> call, Throwable t) {
				Logger.error("request  server fail. %s", String.valueOf(t.getMessage()));
				progressDialog.dismiss();
				showLongToast(String.valueOf(t.getMessage()));
			}
		});
	}
}
