/*
 * Shows a non-cancelable grid of payment methods with the price, the item name and optional
 * discount badges, and reports the user's choice through ISelectPayWay.OnSelectResult.
 * showSelectUi stores the amount, item name, method list, discount texts and callback, then calls
 * show(). The first show runs onCreate, which reads those fields to size the window and grid,
 * format the labels and attach PayWayAdapter. Tapping a cell passes that method to startPay and
 * dismisses the dialog, while the close button passes null. Icons and labels come from the two
 * static maps and are resolved by name through Res.
 */
package com.lorrelix.pay.sdk.publish.inner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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

public class PayWayDialog extends Dialog implements android.view.View.OnClickListener, ISelectPayWay {

  //新的支付方式需要在此处进行注册
  private static final Map<PayWay, String> drawableIds = new HashMap<PayWay, String>() {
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
  /**
   * Label names for each method, turned into text by getLocalizedString, which falls back to the
   * name itself when no string resource matches.
   */
  private static final Map<PayWay, String> labelIds = new HashMap<PayWay, String>() {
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

  /**
   * Set in onCreate, so the id helpers below work only after the dialog has been created.
   */
  private Res res;

  private int getDrawableId(PayWay way) {
    return res.getDrawable(drawableIds.get(way));
  }

  private int getLayoutId(String name) {
    return res.getLayout(name);
  }

  private int getIdByName(String name) {
    return res.getId(name);
  }

  /**
   * Finds the four child views of one grid cell and, when constructed, fills in the label and icon
   * for its method; getView sets the discount views.
   */
  private class PayWayViewHolder {
    TextView nameView;
    ImageView icon;
    TextView discountView;
    ImageView discountBgView;
    PayWay payWay;

    PayWayViewHolder(PayWay payWay, View convertView) {
      this.payWay = payWay;
      icon = convertView.findViewById(getIdByName(Rm.id.img_btn));
      nameView = convertView.findViewById(getIdByName(Rm.id.pay_way_name));
      discountView = convertView.findViewById(getIdByName(Rm.id.discount));
      discountBgView = convertView.findViewById(getIdByName(Rm.id.discount_bg));
      nameView.setText(getLocalizedString(labelIds.get(this.payWay)));
      icon.setImageResource(getDrawableId(this.payWay));
    }
  }

  /**
   * Feeds the methods to the grid in list order; getCount treats a null list as empty.
   */
  private class PayWayAdapter extends BaseAdapter {

    private List<PayWay> payWays;
    private LayoutInflater inflater;
    private Map<PayWay, String> discountMsgs;

    PayWayAdapter(Context context, List<PayWay> payWays,
                  Map<PayWay, String> msgs) {
      this.payWays = payWays;
      this.discountMsgs = msgs;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return payWays == null ? 0 : payWays.size();
    }

    public PayWay getPayWay(int position) {
      return payWays == null ? null : payWays.get(position);
    }

    @Override
    public Object getItem(int position) {
      return getPayWay(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled cell when one is given, but still rebinds the name, icon and discount
      // views, because that cell may have shown another method.
      if (convertView == null) {
        convertView = inflater.inflate(getLayoutId(Rm.layout.choice_item), parent, false);
      }
      final PayWay way = getPayWay(position);
      PayWayViewHolder holder = new PayWayViewHolder(way, convertView);
      String discountMsg = discountMsgs.get(way);
      // A missing or empty entry hides both the badge text and its background. Otherwise both are
      // made visible again, which matters for recycled cells that had them hidden.
      if (TextUtils.isEmpty(discountMsg)) {
        holder.discountView.setVisibility(View.GONE);
        holder.discountBgView.setVisibility(View.GONE);
      } else {
        holder.discountView.setVisibility(View.VISIBLE);
        holder.discountBgView.setVisibility(View.VISIBLE);
        holder.discountView.setText(discountMsg);
      }
      return convertView;
    }

  }

  private List<PayWay>  payWays;

  private Map<PayWay, String> discountMsgs;

  private int amount;

  private String goodsName;

  private View findViewByName(String name) {
    return findViewById(res.getId(name));
  }

  /**
   * Returns the localized text when Res finds a string id above zero, and otherwise returns the
   * key unchanged.
   */
  private String getLocalizedString(String key) {
    int resId = res.getString(key);
    if (resId > 0) {
      return getContext().getString(resId);
    }
    return key;
  }

  /**
   * Logs the text at debug level and returns it, so it can wrap an expression inline.
   */
  private String logMessage(String msg) {
    Logger.debug(msg);
    return msg;
  }

  private OnSelectResult selectResult;

  /**
   * Runs on the first show(), so showSelectUi must already have set payWays, amount, goodsName,
   * discountMsgs and selectResult. payWays is non-empty here because showSelectUi never shows an
   * empty list, which keeps 80 / payWaySize from dividing by zero.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    res = Res.getInstance(getContext().getApplicationContext());
    setContentView(getLayoutId(Rm.layout.dialog_default_choice));
    ImageView closeBtn = (ImageView) findViewByName(Rm.id.close_btn);
    TextView tvTitle = (TextView) findViewByName(Rm.id.pay_title);
    final TextView tvPrice = (TextView) findViewByName(Rm.id.price);
    TextView tvGoods = (TextView) findViewByName(Rm.id.goods);
    GridView gridView = (GridView) findViewByName(Rm.id.choices_container);
    final ViewGroup rootContainer = (ViewGroup) findViewByName(Rm.id.root_container);
    closeBtn.setOnClickListener(this);
    // Only the close button or a cell tap can end the dialog; the back key and outside touches do
    // nothing.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    tvPrice.setTextColor(Color.MAGENTA);
    tvGoods.setTextColor(Color.MAGENTA);
    Window window = getWindow();
    int payWaySize = payWays.size();
    if (window != null) {
      window.setGravity(Gravity.CENTER);
      int orientation = getContext().getResources().getConfiguration().orientation;
      WindowManager.LayoutParams lp = window.getAttributes();
      // Side padding shrinks as the number of methods grows. In landscape, one method gets 200dp,
      // two get 180dp, and three or more get 100dp. In portrait the padding is 80dp divided by the
      // count using integer division, so three methods get 26dp on each side.
      int scale = payWaySize >= 3 ? 100 : (payWaySize == 2 ? 180 : 200);
      int scale2 = 80 / payWaySize;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        window.getDecorView().setPadding(Utils.dp2px(getContext(), scale), 0, Utils.dp2px(getContext(), scale), 0);
      } else {
        window.getDecorView().setPadding(Utils.dp2px(getContext(), scale2), 0, Utils.dp2px(getContext(), scale2), 0);
      }
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(lp);
    }

    // With one or two methods the grid uses exactly that many columns, so the cells fill the
    // width; three or more keep the layout's own column count.
    if (payWaySize < 3) {
      gridView.setNumColumns(payWaySize);
      gridView.requestLayout();
    }

    ViewGroup.LayoutParams layoutParams = rootContainer.getLayoutParams();

    // More than three methods get the full 275dp height; up to three get 275 × 0.7 = 192.5dp.
    float ratio = payWaySize > 3 ? 1f : .7f;
    layoutParams.height = Utils.dp2px(getContext(), 275 * ratio);
    rootContainer.setLayoutParams(layoutParams);

    tvTitle.setText(getLocalizedString(Rm.string.dialog_title));
    // The amount is divided by this factor for display. If the string does not parse, the factor
    // stays 100, so 1999 is shown as 19.99 through priceFmt.
    String amountFactor = getLocalizedString(Rm.string.currency_factor);
    float amountFactorF = 100;
    try {
      amountFactorF = Float.parseFloat(amountFactor);
    } catch (Exception e) {
      e.printStackTrace();
    }
    tvGoods.setText(Html.fromHtml(logMessage(String.format(getLocalizedString(Rm.string.dialog_good_label), goodsName))));
    String priceFmt = getLocalizedString(Rm.string.dialog_price_fmt);
    // Locale.CHINA fixes the decimal mark as a dot whatever the device locale is.
    String label = String.format(getLocalizedString(Rm.string.dialog_price_label), String.format(Locale.CHINA, priceFmt, (float) amount / amountFactorF));
    tvPrice.setText(Html.fromHtml(logMessage(label)));
    gridView.setAdapter(new PayWayAdapter(getContext(), payWays, discountMsgs));
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // position indexes the same list the adapter shows, so the tapped cell maps to its method;
      // the callback runs before dismiss.
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectResult.startPay(payWays.get(position));
        dismiss();
      }
    });
  }

  /**
   * Takes its theme from the style name resolved through Res.
   */
  PayWayDialog(Context context) {
    super(context, Res.getInstance(context.getApplicationContext())
        .getStyle(Rm.style.ChoiceDialog));
  }



  @Override
  public void showSelectUi(Activity activity, int amount, String goodsName, List<PayWay> payWays, Map<PayWay, String> discountMsgs,
                           OnSelectResult result) {
    // An empty list never shows the dialog and reports no choice at once, as if the user had
    // closed it.
    if (payWays.size() < 1) {
      result.startPay(null);
      return;
    }
    this.amount = amount;
    this.goodsName = goodsName;
    this.payWays = payWays;
    this.discountMsgs = discountMsgs;
    this.selectResult = result;
    show();
  }

  /**
   * Only the close button has this listener, so any click here means no method was chosen.
   */
  @Override public void onClick(View v) {
    selectResult.startPay(null);
    dismiss();
  }
}
