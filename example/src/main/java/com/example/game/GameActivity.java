package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.InitListener;
import com.abc.def.ghi.PayResultListener;
import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.modle.UserReq;

import java.util.List;
import java.util.Map;

/** The host game's main Activity: forwards its lifecycle to the SDK and calls it as a game does. */
public class GameActivity extends Activity {
    public final StringBuilder log = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BadamSdk.getInstance().initActivity(this, 1, new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String msg) {
                print("initActivity -> success=" + success + " code=" + code + " msg=" + msg);
            }
        });
    }

    public void addRole(String roleId, String name, int level) {
        UserReq role = new UserReq();
        role.roleid = roleId;
        role.name = name;
        role.level = level;
        BadamSdk.getInstance().addRole(this, role, new InitListener() {
            @Override
            public void onInitResult(boolean success, int code, String msg) {
                print("addRole -> success=" + success + " code=" + code + " msg=" + msg);
            }
        });
    }

    /** Logs in with no UI: the SDK answers through onActivityResult. */
    public void quickLogin() {
        BadamSdk.getInstance().quickLoginBadamSdk(this);
    }

    /** Buys 100 gems for 6.00 with the game's own pay-way choice (the first way offered). */
    public void buyGems() {
        BadamSdk.getInstance().setSelectPayWayHandler(new ISelectPayWay() {
            @Override
            public void showSelectUi(Activity activity, int amount, String goodsName, List<PayWay> payWays,
                                     Map<PayWay, String> discounts, OnSelectResult selectResult) {
                print("pay ways -> " + payWays + " for " + goodsName + " " + amount);
                selectResult.startPay(payWays.get(0));
            }
        });
        BadamSdk.getInstance().pay(this, "7", 600, "100 gems", "gem pack", "hero", new PayResultListener() {
            @Override
            public void onPayResult(String orderId, int result, int errorCode, String msg) {
                print("pay -> order=" + orderId + " result=" + result + " error=" + errorCode + " msg=" + msg);
            }
        });
    }

    public synchronized void print(String line) {
        System.out.println("[example] " + line);
        log.append(line).append('\n');
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BadamSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        UserBean user = data == null ? null : (UserBean) data.getSerializableExtra("quick_login_sdk_result");
        if (user != null) {
            print("quickLogin -> result=" + resultCode + " openid=" + user.openid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BadamSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        BadamSdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BadamSdk.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
