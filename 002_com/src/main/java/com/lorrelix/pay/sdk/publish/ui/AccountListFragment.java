/*
 * Shows the saved accounts for the current app as a selectable list and logs in again with the
 * saved token of the account the user picks. On view creation it reads the stored user list from
 * preferences and keeps those whose appid matches PaySdk.appId. It then drops repeated accounts
 * and sizes the ListView to fit its rows, up to a cap. Item clicks set chosenUser and the checked
 * flag the adapter shows, and the login button turns chosenUser into a UserReq for verifyToken. On
 * success the user is saved again and a result is set on the activity before it closes; on a
 * server rejection the account_login screen opens with the account filled in.
 */
package com.lorrelix.pay.sdk.publish.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;
import com.lorrelix.pay.sdk.library.ui.BaseFragment;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.account.AccountAdapter;
import com.lorrelix.pay.sdk.publish.api.SdkApiClient;
import com.lorrelix.pay.sdk.publish.api.model.ServerResponse;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号列表登录界面
 */

public class AccountListFragment extends BaseFragment {

    private TextView registerText;
    private LinearLayout backLayout, otherLoginLayout;
    private ListView accountList;
    private Button loginButton;

    /**
     * Cap on the summed row height, in the same pixel units that the measured item heights use;
     * dividers are added on top of it.
     */
    private  static final int MAX_LIST_HEIGHT = 370; //accountList的最大高度

    private ProgressDialog progressDialog;

    /**
     * Account picked in the list. It stays null until the first item click, and the login button
     * checks that before sending anything.
     */
    private User chosenUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        registerText = (TextView) findViewById(Rm.id.tv_register);
        backLayout = (LinearLayout) findViewById(Rm.id.ll_back);
        otherLoginLayout = (LinearLayout) findViewById(Rm.id.ll_other_login);
        accountList = (ListView) findViewById(Rm.id.lv_account);
        loginButton = (Button) findViewById(Rm.id.btn_login_game);

        bindTexts();
        initDialog();
    }

    private void bindTexts(){
        setText(Rm.id.tv_badam_game, Rm.string.badam_game);
        setText(Rm.id.tv_account_login, Rm.string.account_login);
        setText(Rm.id.tv_other_account_login, Rm.string.other_account_login);
        setText(loginButton, Rm.string.login_game);
        setText(Rm.id.tv_register, Rm.string.go_register);
    }

    @Override
    protected String getContentView() {
        return Rm.layout.account_list_login_layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<User> localUsers = SharedPreferencesUtil.getListData("pref_user_list_key", User.class);

        // 用户列表为空，跳转去输入用户名密码
        if (localUsers.size() == 0){
            // Execution continues after this call, so the rest of the setup still runs with zero
            // users and binds an empty list.
            startFragmentForResult("account_login", new Bundle(), 140);
        }

        List<User> curAppUsers = new ArrayList<>();
        //取出当前appId的账号列表
        for (int i = 0; i < localUsers.size(); i++){
            // Calls equals on the stored appid, so each saved User needs a non-null appid. Entries
            // saved for other apps are skipped.
            if (localUsers.get(i).appid.equals(PaySdk.appId)){
                curAppUsers.add(localUsers.get(i));
            }
        }
        //去重
        for (int i = 0; i <= curAppUsers.size(); i++) {
            // Keeps the first occurrence of each account. j walks from the end down to i+1, so a
            // removal never shifts an index still waiting to be checked. For accounts [a,b,a,c,b],
            // i=0 removes the a at index 2, giving [a,b,c,b]; then i=1 removes the last b, giving
            // [a,b,c].
            for (int j = curAppUsers.size() - 1; j > i; j--) {
                if(curAppUsers.get(j).account.equals(curAppUsers.get(i).account)) {
                    curAppUsers.remove(j);
                }
            }
        }
        final AccountAdapter adapter = new AccountAdapter(mContext);
        accountList.setAdapter(adapter);
        adapter.clear();
        // The rows must be in the adapter before fitListHeight runs, because it measures each
        // adapter view to size the list.
        adapter.addAll(curAppUsers);
        //得到一个正确的ListView高度
        fitListHeight(accountList);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.getTag(position);
                // 设置所有的账号item为未选中
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((User) adapter.getItem(i)).isChecked = false;
                }
                // 设置当前的账号item为选中标记
                chosenUser = (User) adapter.getItem(position);
                chosenUser.isChecked = true;
                // Only one User is flagged at a time: every flag is cleared, then the tapped one
                // is set. This call redraws the rows so the new flags show, and chosenUser points
                // at the same object the adapter holds.
                adapter.notifyDataSetChanged();

            }
        });
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentForResult("phone_register", new Bundle(), 110);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back uses startFragment, so unlike the register and other-login links it asks
                // for no result.
                startFragment("sdk_entry", new Bundle());
            }
        });

        otherLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragmentForResult("account_login", new Bundle(), 140);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("verifyToken   mChooseUser = " + chosenUser);
                if(chosenUser != null){
                    // The re-login request carries the saved openid, token, account and mobile; no
                    // password is set on this path.
                    UserReq req = new UserReq(mContext);
                    req.openid = chosenUser.openid;
                    req.token = chosenUser.token;
                    req.account = chosenUser.account;
                    req.mobile = chosenUser.mobile;
                    AccountListFragment.this.login(req);
                }else {
                    showLongToast(Rm.string.please_choose_account_to_login);
                }
            }
        });
    }

    private void initDialog(){
        // 准备loading的dialog
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading。。。");
    }

    /**
     * 设置正确的ListView高度
     * @param listView 需设置的列表
     */
    private void fitListHeight(ListView listView) {

        // Without an adapter there is nothing to measure, so the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Each row view is built fresh and measured with UNSPECIFIED specs, so it reports its
            // natural height rather than one limited by the list.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        // For example, three 100-pixel rows sum to 300 and stay as they are, while five rows sum
        // to 500 and are capped to 370.
        if (totalHeight > MAX_LIST_HEIGHT) {
            totalHeight = MAX_LIST_HEIGHT;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Divider space is added after the cap, one divider between each pair of rows. Five rows
        // with 2-pixel dividers give 370 + 2*4 = 378.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void login(final UserReq req){
        // The timestamp from AccountManager goes to the server alongside the UserReq.
        int timestamp = AccountManager.getInstance().currentTimestamp();
        SdkApiClient.switchService().verifyToken(timestamp, req).enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A non-200 HTTP status only logs the code and returns, leaving the screen as it
                // is.
                if (response.code() != 200){
                    Logger.error("request  server fail. http %d", response.code());
                    return;
                }
                ServerResponse<Object> svrRsp = response.body();
                Logger.debug("AccountLogin svrRsp.result = " + svrRsp.result);
                // A nonzero result means the server rejected the saved token. The server message
                // is shown, and the account screen opens with the account in its arguments, which
                // AccountLoginFragment reads in onCreate to fill in its input.
                if (svrRsp.result != 0){
                    showLongToast(svrRsp.message);
                    Bundle bundle = new Bundle();
                    bundle.putString("account", req.account);
                    startFragment("account_login", bundle);
                }else {
                    //登录成功，返回上一页
                    showLongToast(Rm.string.login_success);

                    // set User info
                    PaySdk.submitUserInfo(req);

                    // The cached User is rebuilt from the request and tagged with the current
                    // appId, so the appid filter in onViewCreated lists it next time.
                    User user = new User();
                    user.appid = PaySdk.appId;
                    user.openid = req.openid;
                    user.token = req.token;
                    user.account = req.account;
                    user.mobile = req.mobile;
                    AccountManager.getInstance().saveUser2PrefList(user);//加到缓存列表
                    // return result
                    UserBean bean = new UserBean();
                    bean.openid = req.openid;
                    bean.token = req.token;
                    // Only openid and token go back in the result, under the key
                    // account_list_login_result with code 161, before the hosting activity closes.
                    AccountManager.getInstance().setIntentForResult(getActivity(),bean, "account_list_login_result", 161);
                    finishActivity();
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }
}
