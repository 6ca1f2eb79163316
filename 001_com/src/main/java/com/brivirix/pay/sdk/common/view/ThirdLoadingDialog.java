package com.brivirix.pay.sdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.brivirix.wa5.sdk.common.log.Logger;
import com.brivirix.wa5.sdk.common.log.LoggerFactory;

import java.util.Timer;

public class ThirdLoadingDialog extends Dialog {
    private static Logger logger = LoggerFactory.getInstance(ThirdLoadingDialog.class.getSimpleName());
    private Timer timer;

    @Override
    public void show() {
        super.show();
        if(timer == null){
            timer = new Timer();
        }
        // Each show schedules another DismissTask 10 000 ms out on the same timer.
        timer.schedule(new DismissTask(this), 10 * 1000);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A cancelled Timer drops pending tasks and cannot be reused, so it is cleared and show
        // creates a new one.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private ThirdLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setFeatureDrawable(Window.FEATURE_NO_TITLE, new ColorDrawable(0));
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        timer = new Timer();
    }

    ThirdLoadingDialog(Context context, byte marker) {
        this(context);
    }
}
