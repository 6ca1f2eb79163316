package com.lorrelix.pay.sdk.publish.image;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.api.AccountApi;
import com.lorrelix.pay.sdk.publish.api.ApiCallback;
import com.lorrelix.pay.sdk.publish.api.TimeCallback;
import com.lorrelix.pay.sdk.publish.api.model.NoneRspMsg;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.dialog.SecondBaseDialog;
import com.lorrelix.pay.sdk.publish.util.ImageLoader;

import java.io.File;

/**
 * 修改昵称和头像，头像由 PickPictureDialog 拍照或相册裁剪得到（参数 crop_path、edit_name）
 */
public class NameEditDialog extends SecondBaseDialog {
    private ImageView headIv;
    private EditText nameEdt;
    private Button okBtn;
    private String cropPath;
    private User user;

    @Override
    protected String getContentView() {
        return null;
    }

    @Override
    protected View getContentViewSecondary() {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(16));
        root.setBackgroundColor(Color.WHITE);
        headIv = new ImageView(getActivity());
        root.addView(headIv, new LinearLayout.LayoutParams(dp2px(60), dp2px(60)));
        nameEdt = new EditText(getActivity());
        root.addView(nameEdt, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        okBtn = new Button(getActivity());
        root.addView(okBtn, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        return root;
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        user = AccountManager.getInstance().getUser();
        cropPath = bundle.getString("crop_path");
        String editName = bundle.getString("edit_name");
        if (editName == null && user != null) {
            editName = user.nickName;
        }
        nameEdt.setText(editName);
        setHint(nameEdt, Rm.string.nickname);
        setText(okBtn, Rm.string.ok);

        if (!TextUtils.isEmpty(cropPath)) {
            headIv.setImageBitmap(BitmapFactory.decodeFile(cropPath));
        } else {
            int placeHolder = getDrawable(Rm.drawable.place_holder);
            if (placeHolder > 0) {
                headIv.setImageResource(placeHolder);
            }
            if (user != null && !TextUtils.isEmpty(user.avatar)) {
                ImageLoader.load(headIv, ImageUrlBuilder.buildUrl(user.avatar));
            }
        }
        headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("edit_name", nameEdt.getText().toString());
                toDialog(new PickPictureDialog(), args);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(nameEdt.getText().toString().trim());
            }
        });
    }

    private void save(final String name) {
        if (user == null) {
            showLongToast(Rm.string.not_login);
        } else if (TextUtils.isEmpty(name)) {
            showLongToast(Rm.string.nickname);
        } else if (TextUtils.isEmpty(cropPath)) {
            updateInfo(name, null);
        } else {
            AccountApi.swapServices().uploadIcon(user.openid, user.token, new File(cropPath))
                    .enqueue(new ApiCallback<Object>(mContext, "uploadIcon") {
                        @Override
                        public void success(Object data) {
                            updateInfo(name, data instanceof String ? (String) data : null);
                        }
                    });
        }
    }

    private void updateInfo(final String name, final String icon) {
        AccountApi.swapServices().fetchServerTime(new TimeCallback() {
            @Override
            public void onSuccess(int serverTime) {
                AccountApi.swapServices().updateAccountInfo(mContext, serverTime, user.openid, user.token, icon, name)
                        .enqueue(new ApiCallback<NoneRspMsg>(mContext, "updateAccountInfo") {
                            @Override
                            public void success(NoneRspMsg data) {
                                showLongToast(Rm.string.update_info_success);
                                getAccountInfo(user);
                                dismiss();
                            }
                        });
            }
        });
    }
}
