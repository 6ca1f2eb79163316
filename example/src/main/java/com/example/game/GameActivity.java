package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.abc.def.ghi.InitListener;
import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.modle.UserReq;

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

    public synchronized void print(String line) {
        System.out.println("[example] " + line);
        log.append(line).append('\n');
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BadamSdk.getInstance().onActivityResult(requestCode, resultCode, data);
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
