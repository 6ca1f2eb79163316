/*
 * Shows a payment-method picker as a centered dialog and reports the chosen method through
 * OnSelectResult. The caller calls showSelectUi, which saves the amount, goods name, pay ways and
 * per-way labels and then calls show. The first show triggers onCreate, which builds the views
 * from those saved fields. Layout, views, strings and drawables are all looked up by name through
 * Res. Tapping a grid item reports that PayWay and the close button reports null, and both then
 * dismiss the dialog. The grid's padding, column count and height are set from the number of pay
 * ways.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.abc.def.ghi.ISelectPayWay;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayChoiceDialog extends Dialog implements View.OnClickListener, ISelectPayWay {

    /**
     * The values are resource names, not ids; getDrawableResource turns each one into an id
     * through Res when an item is drawn.
     */
    private static final Map<PayWay, String> PAY_WAY_ICONS = new HashMap<PayWay, String>() {
        {
            put(PayWay.ALI_PAY, Rm.drawable.ali_pay);
            put(PayWay.SHORT_TERM_PAY, Rm.drawable.short_term_pay);
            put(PayWay.WE_CHAT_PAY, Rm.drawable.we_chat_pay);
            put(PayWay.UNION_PAY, Rm.drawable.union_pay);
            put(PayWay.QQ_PAY, Rm.drawable.qq_pay);
            put(PayWay.JD_PAY, Rm.drawable.jd_pay);
            put(PayWay.BAZAAR, Rm.drawable.bazaar_pay);
            put(PayWay.GOOGLE_PAY, Rm.drawable.google_pay);
        }
    };

    private static final Map<PayWay, String> PAY_WAY_LABELS = new HashMap<PayWay, String>() {
        {
            put(PayWay.ALI_PAY, Rm.string.ali_pay);
            put(PayWay.SHORT_TERM_PAY, Rm.string.short_term_name);
            put(PayWay.WE_CHAT_PAY, Rm.string.we_chat_pay);
            put(PayWay.UNION_PAY, Rm.string.union_pay);
            put(PayWay.QQ_PAY, Rm.string.qq_pay);
            put(PayWay.JD_PAY, Rm.string.jd_pay);
            put(PayWay.BAZAAR, Rm.string.bazaar_pay);
            put(PayWay.GOOGLE_PAY, Rm.string.google_pay);
        }
    };

    private int amountInCents;
    private List<PayWay> payWays;
    private String goodsName;
    private OnSelectResult selectResult;
    private Map<PayWay, String> payWayNames;

    private Res res;

    private View findViewByName(String name) {
        return findViewById(res.getId(name));
    }

    private int getLayoutId(String name) {
        return res.getLayout(name);
    }

    private String getLocalizedString(String name) {
        // If the name does not resolve to an id above zero, the name itself is returned as the
        // display text.
        int strId = res.getString(name);
        if (strId > 0) {
            return getContext().getString(strId);
        }
        return name;
    }

    private int getIdResource(String name) {
        return res.getId(name);
    }

    private int getDrawableResource(PayWay payWay) {
        return res.getDrawable(PAY_WAY_ICONS.get(payWay));
    }

    PayChoiceDialog(Context context) {
        // The theme is also looked up by name, because res is not yet set while the constructor
        // runs.
        super(context, Res.getInstance(context).getStyle(Rm.style.ChoiceDialog));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before any findViewByName or getLayoutId call below, since those
        // helpers read res.
        res = Res.getInstance(getContext());
        setContentView(getLayoutId(Rm.layout.dialog_default_choice));
        ImageView closeBtn = (ImageView) findViewByName(Rm.id.close_btn);
        TextView titleView =  (TextView) findViewByName(Rm.id.pay_title);
        TextView priceView =  (TextView) findViewByName(Rm.id.price);
        TextView goodsView = (TextView) findViewByName(Rm.id.goods);
        GridView gridView = (GridView) findViewByName(Rm.id.choices_container);
        ViewGroup root = (ViewGroup) findViewByName(Rm.id.root_container);
        closeBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        // Touching outside the dialog and the back key both leave it open, so the close button and
        // an item tap are the ways this class ends it, and each one calls startPay.
        setCancelable(false);
        priceView.setTextColor(0xFFFF00FF);
        goodsView.setTextColor(0xFFFF00FF);

        Window window = getWindow();
        // payWays comes from showSelectUi, which must run before show so that this is not null.
        int buttonCount = payWays.size();

        if (window != null) {
            window.setGravity(Gravity.CENTER);
            int orientation = getContext().getResources().getConfiguration().orientation;
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, two pay ways give 180 dp of side padding in landscape and 80 / 2 = 40
            // dp in portrait, and three give 100 dp and 80 / 3 = 26 dp, since the division is on
            // integers.
            int basePadding = buttonCount >= 3 ? 100 : (buttonCount == 2 ? 180 : 200);
            int extraPadding = 80 / buttonCount;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.getDecorView().setPadding(Utils.dp2px(getContext(), basePadding),
                        0, Utils.dp2px(getContext(), basePadding), 0);
            } else {
                window.getDecorView().setPadding(Utils.dp2px(getContext(), extraPadding),
                        0, Utils.dp2px(getContext(), extraPadding), 0);
            }
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // With one or two ways the grid gets exactly that many columns, so the buttons fill the
        // row; three or more keep the column count from the layout.
        if (buttonCount < 3) {
            gridView.setNumColumns(buttonCount);
            gridView.requestLayout();
        }
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        // More than three ways give 275 dp; three or fewer give 275 * 0.7 = 192.5 dp before
        // conversion to pixels.
        layoutParams.height = Utils.dp2px(getContext(),275 * (buttonCount > 3 ? 1 : 0.7f));
        root.setLayoutParams(layoutParams);

        titleView.setText(getLocalizedString(Rm.string.dialog_title));

        String factorStr = getLocalizedString(Rm.string.currency_factor);
        // The divisor defaults to 100 and stays there if the localized factor is missing or does
        // not parse as a float.
        float factor = 100;
        try {
            factor = Float.parseFloat(factorStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The localized label is a format string whose result may contain HTML, so it is passed
        // through Html.fromHtml.
        goodsView.setText(Html.fromHtml(logAndReturn(String.format(getLocalizedString(Rm.string.dialog_good_label), goodsName))));
        String priceFmt = getLocalizedString(Rm.string.dialog_price_fmt);

        // For example, 1999 cents with the factor 100 gives 19.99 before formatting; Locale.CHINA
        // keeps the decimal point as a period on every device.
        priceView.setText(Html.fromHtml(logAndReturn(String.format(getLocalizedString(Rm.string.dialog_price_label), String.format(Locale.CHINA, priceFmt, amountInCents / factor)))));
        PayWayAdapter adapter = new PayWayAdapter(getContext(), payWays, payWayNames);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps straight into the list saved by showSelectUi, because the
                // adapter was built from that same list.
                selectResult.startPay(payWays.get(position));
                dismiss();
            }
        });
    }

    private String logAndReturn(String s) {
        Logger.debug(s);
        return s;
    }

    @Override
    public void showSelectUi(Activity activity, int amountInCents, String goodsName, List<PayWay> payWays, Map<PayWay, String> payWayNames, OnSelectResult selectResult) {
        // With no pay ways the dialog is never shown and the caller gets null at once.
        if (payWays.size() < 1) {
            selectResult.startPay(null);
            return;
        }
        this.amountInCents = amountInCents;
        this.goodsName = goodsName;
        this.payWays = payWays;
        this.payWayNames = payWayNames;
        this.selectResult = selectResult;
        // Dialog.onCreate runs only on the first show of an instance, so the views are built from
        // the fields set here at that time.
        show();
    }

    private class PayWayAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PayWay> payWays;
        private Map<PayWay, String> payWayNames;

        PayWayAdapter(Context context, List<PayWay> payWays, Map<PayWay, String> payWayNames) {
            super();
            this.payWays = payWays;
            this.payWayNames = payWayNames;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid instead of failing.
            return payWays == null ? 0 : payWays.size();
        }

        public PayWay getPayWay(int position) {
            return payWays == null ? null : payWays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            if (cv == null) {
                cv = inflater.inflate(getLayoutId(Rm.layout.choice_item), parent, false);
            }
            PayWay payWay = getPayWay(position);
            // A new holder is built on every call, recycled views included, so the name and icon
            // are set again each time.
            PayWayViewHolder viewHolder = new PayWayViewHolder(payWay, cv);
            String label = payWayNames.get(payWay);
            // The text from payWayNames goes into the discount badge; a missing or empty entry
            // hides both the text and its background.
            if (TextUtils.isEmpty(label)) {
                viewHolder.discountView.setVisibility(View.GONE);
                viewHolder.discountBackground.setVisibility(View.GONE);
            } else {
                viewHolder.discountView.setVisibility(View.VISIBLE);
                viewHolder.discountBackground.setVisibility(View.VISIBLE);
                viewHolder.discountView.setText(label);
            }
            return cv;
        }

        @Override
        public Object getItem(int position) {
            return getPayWay(position);
        }
    }

    private class PayWayViewHolder {
        PayWay payWay;

        ImageView iconView;
        TextView nameView;
        TextView discountView;
        ImageView discountBackground;

        PayWayViewHolder(PayWay payWay, View convertView) {
            this.payWay = payWay;

            this.iconView = (ImageView) convertView.findViewById(getIdResource(Rm.id.img_btn));
            this.nameView = (TextView) convertView.findViewById(getIdResource(Rm.id.pay_way_name));
            this.discountView = (TextView) convertView.findViewById(getIdResource(Rm.id.discount));
            this.discountBackground = (ImageView) convertView.findViewById(getIdResource(Rm.id.discount_bg));
            // The display name goes through the same lookup as other strings, so a label name with
            // no resource is shown as raw text.
            nameView.setText(getLocalizedString(PAY_WAY_LABELS.get(this.payWay)));
            iconView.setImageResource(getDrawableResource(this.payWay));
        }
    }

    @Override
    public void onClick(View v) {
        // Closing reports null, the same value used when there are no pay ways, so callers treat
        // both as no selection.
        selectResult.startPay(null);
        dismiss();
    }
}
