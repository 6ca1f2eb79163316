package com.abc.def.ghi;

import android.app.Activity;

import java.util.List;
import java.util.Map;

// 选择支付方式, 游戏可替换默认的选择界面
public interface ISelectPayWay {
    void showSelectUi(Activity activity, int amount, String goodsName, List<PayWay> payWays, Map<PayWay, String> discounts, OnSelectResult selectResult);

    interface OnSelectResult {
        // selectWay 为 null 表示用户关闭了选择界面
        void startPay(PayWay selectWay);
    }

    enum PayWay {
        ALI_PAY(1), SHORT_TERM_PAY(2), WE_CHAT_PAY(3), UNION_PAY(4), QQ_PAY(5), JD_PAY(6), BAZAAR(7), GOOGLE_PAY(8);

        private final int type;

        PayWay(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static PayWay get(int type) {
            for (PayWay way : values()) {
                if (way.type == type) {
                    return way;
                }
            }
            return null;
        }
    }
}
