/*
 * Full-screen activity that shows a fragment supplied by the SDK instance, or hands off to the
 * SDK's splash activity when no fragment is available.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lorrelix.pay.sdk.library.BadamSdk;
import com.lorrelix.pay.sdk.library.PayListener;
import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.utils.Logger;

public class BadamAdActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate and setContentView, so it is in place before the
        // content view is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        Fragment fragment = getFragmentFromDelegate();
        // Without a fragment, the activity starts the splash class held by the SDK and finishes,
        // returning early so no transaction runs.
        if (fragment == null) {
            BadamSdk sdk = (BadamSdk) BadamSdk.getInstance();
            startActivity(new Intent(this, sdk.splash));
            finish();
            return;
        }
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.fragment, fragment, tag);
        // Lets the replace go through even after the activity state is saved, at the cost of
        // losing it on restore.
        transaction.commitAllowingStateLoss();
        View close = findViewById(R.id.close_btn);
        if (close != null)
            close.setOnClickListener(this);
    }

    /**
     * Logs both version codes at error level, then asks the PayListener for the fragment that
     * matches its adFragment() value.
     */
    private Fragment getFragmentFromDelegate() {
        PayListener listener = BadamSdk.getInstance();
        Logger.error("version:" + listener.getMainVersionCode() + "," + listener.getUpdateVersionCode());
        return listener.getFragment(listener.adFragment());
    }

    @Override
    public void onClick(View v) {

    }
}
