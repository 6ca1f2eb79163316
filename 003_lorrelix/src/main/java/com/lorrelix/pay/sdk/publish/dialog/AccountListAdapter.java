package com.lorrelix.pay.sdk.publish.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.account.BaseListAdapter;
import com.lorrelix.pay.sdk.publish.image.ImageUrlBuilder;
import com.lorrelix.pay.sdk.publish.util.ImageLoader;

public class AccountListAdapter extends BaseListAdapter<User> {

    public AccountListAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (context == null){
            return convertView;
        }

        context = context.getApplicationContext();
        Res res = Res.getInstance(context.getApplicationContext());
        if (convertView == null) {
            convertView = LayoutInflater.from(context.getApplicationContext()).
                    inflate(res.getLayout(Rm.layout.account_item_layout), null);
        }

        TextView tvAccount = (TextView) convertView.findViewById(res.getId(Rm.id.tv_account));
        CheckBox ckbChoose = (CheckBox) convertView.findViewById(res.getId(Rm.id.ckb_choose));
        ImageView ivHead = (ImageView) convertView.findViewById(res.getId(Rm.id.iv_head));

        User user = getItem(position);
        if (user != null) {
            tvAccount.setText(user.getDisplayName());
            ckbChoose.setChecked(user.isChecked());
            int imgId = Res.getInstance(context.getApplicationContext()).getDrawable(
                    Rm.drawable.place_holder);
            String avatarUrl = user.avatar;
            if (imgId > 0) {
                if (TextUtils.isEmpty(avatarUrl)) {
                    ivHead.setImageResource(imgId);
                } else {
                    String imageUrl = ImageUrlBuilder.buildUrl(avatarUrl);
                    ivHead.setImageResource(imgId);
                    ImageLoader.load(ivHead, imageUrl);
                }
            }
        }

        return convertView;
    }
}
