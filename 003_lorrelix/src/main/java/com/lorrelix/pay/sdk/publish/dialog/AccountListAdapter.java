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

import com.a.a.v;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.publish.image.ImageUrlBuilder;

public class AccountListAdapter extends LorrelixBaseAdapter<User> {

    public AccountListAdapter(Context cxt) {
        super(cxt);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (mContext == null){
            return convertView;
        }

        mContext = mContext.getApplicationContext();
        Res res = Res.getInstance(mContext.getApplicationContext());
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext.getApplicationContext()).
                    inflate(res.getLayout(Rm.layout.account_item_layout), null);
        }

        TextView tvAccount = (TextView) convertView.findViewById(res.getId(Rm.id.tv_account));
        CheckBox ckbChoose = (CheckBox) convertView.findViewById(res.getId(Rm.id.ckb_choose));
        ImageView ivHead = (ImageView) convertView.findViewById(res.getId(Rm.id.iv_head));

        User user = getItem(position);
        if (user != null) {
            tvAccount.setText(user.getDisplayName());
            ckbChoose.setChecked(user.isChecked());
            int imgId = Res.getInstance(mContext.getApplicationContext()).getDrawable(
                    Rm.drawable.place_holder);
            String avatarUrl = user.avatar;
            if (imgId > 0) {
                if (TextUtils.isEmpty(avatarUrl)) {
                    ivHead.setImageResource(imgId);
                } else {
                    String imageUrl = ImageUrlBuilder.buildUrl(avatarUrl);
                    v.a(mContext).a(imageUrl).b(imgId).a(Bitmap.Config.RGB_565)
                            .b(80, 80).a(ivHead);
                }
            }
        }

        return convertView;
    }
}
