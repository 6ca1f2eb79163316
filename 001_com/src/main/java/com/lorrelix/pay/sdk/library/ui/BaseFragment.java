/*
 * Hosts one screen of a dialog-style UI inside a BaseUiActivity-like container and resolves its
 * texts, colours, drawables and view ids by string key through mRes. onCreate captures the
 * activity and the resource lookup, then the final onCreateView sizes the activity's root_layout,
 * builds the content view and passes it to initView with a never-null Bundle. Key-based helpers
 * fall back to the key itself, black or 0 while the fragment is detached or a key is unresolved.
 * Navigation and results do nothing until registerResultListener supplies a
 * FragmentResultListener, which then receives this fragment's tag as the source.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseFragment extends Fragment {
    /**
     * These equal the platform's Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0).
     */
    public static final int RESULT_OK     = -1;
    public static final int RESULT_CANCEL =  0;
    public View          contView;

    protected Context   mContext;
    protected Res       mRes;
    /**
     * Static, so it is shared by every fragment; each onCreate refreshes it.
     */
    public static String LANG = InnerConsts.getLang();
    /**
     * Sentinel for "no request code"; FragmentContainerActivity compares
     * UiManager.CURRENT_REQUEST_CODE against the same number.
     */
    private int     requestCode = -10000001;
    /**
     * Gates every resource helper below; true between onAttach (or onStart while added) and
     * onDetach.
     */
    protected boolean isAttach  = false;
    protected FragmentResultListener resultListener;
    /**
     * Fallback for getWidthInDp when the host is not a BaseUiActivity; FragmentContainerActivity
     * overwrites it with the activity's computed width.
     */
    protected int WIDTH_IN_DP = 200;

    public void registerResultListener(FragmentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttach = true;
        Logger.debug(getClass().getSimpleName() + " attach");
    }

    @Override
    public void onDetach() {
        isAttach = false;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {
            // Sets the flag again on start, so the helpers work after a restart as long as the
            // fragment is still added.
            isAttach = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext and mRes are assigned only here, so every helper that uses them needs onCreate
        // to have run.
        mContext = getActivity();
        mRes = Res.getInstance(mContext);
        LANG = InnerConsts.getLang();
        Logger.debug(getClass().getSimpleName() + " create with lang:" + LANG);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootLayout = getContainerView();
        if (rootLayout != null) {
            ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The root layout fills the width and wraps its height, but never drops below the
            // dialog_min_height dimension.
            rootLayout.setMinimumHeight((int) getActivity().getResources().getDimension(mRes.getDimen(Rm.dimen.dialog_min_height)));
            rootLayout.setLayoutParams(lp);
        }
        String layoutName = getContentView();
        // A null or empty layout name selects the code-built view, which defaults to null.
        if (TextUtils.isEmpty(layoutName)) {
            contView = getContentViewSecondary();
        } else {
            int resId = getLayout(layoutName);
            contView = inflater.inflate(resId, container, false);
        }
        Bundle bundle = getArguments();
        // Substitutes an empty Bundle so initView never receives null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        initView(contView, bundle);
        return contView;
    }

    public int getLayout(String layoutName) {
        // Resolves the name to a layout id; the parse and timing around it only log and do not
        // change the returned id.
        int layoutResource = Res.getInstance(getActivity()).getLayout(layoutName);
        long start = System.currentTimeMillis();
        parseLayout(layoutResource);
        long end = System.currentTimeMillis();
        Logger.debug("spent time:%d,%d, %d", end, start, (end - start));
        return layoutResource;
    }

    void parseLayout(int id) {
        Resources resources = getResources();
        XmlResourceParser parser = resources.getXml(id);
        AttributeSet set = Xml.asAttributeSet(parser);
        logAttrs(set);
        int type;
        try {
            // Advances to the root element's start tag, logging any text met on the way; parse
            // errors are printed and the attribute logging still runs.
            while ((type = parser.next()) != XmlResourceParser.START_TAG && type != XmlResourceParser.END_DOCUMENT) {
                Logger.debug(parser.getText());
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int attributeCount = parser.getAttributeCount();
        resources = getResources();
        for (int i = 0; i < attributeCount; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            Logger.debug("%s=%s, %d", name, value, parser.getStyleAttribute());
        }
    }

    private void logAttrs(AttributeSet set) {
        int count = set.getAttributeCount();
        if (set.getStyleAttribute() > 0);
        for (int i = 0; i < count; i++) {
            Logger.debug("%s=%s", set.getAttributeName(i), set.getAttributeValue(i));
        }
    }

    /**
     * Returns the localized text when attached and the key resolves to an id above 0; otherwise it
     * returns the key itself, so an unknown key shows as its own text.
     */
    public String getString(String key) {
        if (isAttach && isAdded()) {
            int index = mRes.getString(key);
            if (index > 0) {
                return getString(index);
            }else{
                return key;
            }
        }else{
            return key;
        }
    }

    public String getResString(String key) {
        return getString(key);
    }

    public int getColor(String key) {
        if (isAttach && isAdded()) {
            // While attached, an unresolved key still goes to getColor; Color.BLACK is returned
            // only while detached.
            return getResources().getColor(mRes.getColor(key));
        }
        return Color.BLACK;
    }

    public void setBackgroundResourse(View view, String key) {
        if (isAttach && isAdded()) {
            int res = mRes.getDrawable(key);
            if (res > 0) {
                view.setBackgroundResource(res);
            }
        }
    }

    /**
     * Returns 0 while detached, the same value callers see for an unknown key in
     * setBackgroundResourse.
     */
    public int getDrawable(String key) {
        if (isAttach && isAdded()) {
            return mRes.getDrawable(key);
        }
        return 0;
    }

    /**
     * Searches only contView, so it must be called after onCreateView has set it.
     */
    public View findViewById(String key) {
        int id = Res.getInstance(mContext).getId(key);
        return contView.findViewById(id);
    }


    public void showLongToast(String key) {
        if (isAttach && isAdded()) {
            String string = getString(key);
            Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The bundle is the fragment's arguments, not saved state, and is never null.
     */
    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract String getContentView();

    protected View getContentViewSecondary() {
        return null;
    }


    /**
     * The target fragment is named by tag; the listener decides how to show it.
     */
    public void startFragment(String tag, Bundle arg) {
        if (resultListener != null) {
            resultListener.startFragment(getTag(), tag, arg);
        }
    }

    public void startFragmentForResult(String tag, Bundle arg, int requestCode) {
        if (resultListener != null) {
            resultListener.startFragmentForResult(getTag(), tag, arg, requestCode);
        }
    }

    /**
     * Forwards the received result code and bundle as this fragment's own result, then closes it,
     * so results propagate up the chain.
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle bundle) {
        setResult(resultCode, bundle);
        finish();
    }

    public void setResult(int resultCode, Bundle bundle) {
        if (resultListener != null) {
            resultListener.setResult(resultCode, bundle);
        }
    }

    protected void finish() {
        if (resultListener != null) {
            resultListener.finish();
        }
    }

    protected void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    protected void showProgress(boolean visible) {
        UiManager.showProgress(visible);
    }

    protected void fullScreen() {
        UiManager.fullScreen();
    }

    protected LinearLayout getContainerView() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // Looks the container up in the host activity, not in this fragment's view, and casts it
        // to LinearLayout.
        return (LinearLayout) activity.findViewById(mRes.getId(Rm.id.root_layout));
    }

    protected int dp2px(float dp) {
        return Utils.dp2px(mContext, dp);
    }

    /**
     * Falls back to showing the key itself when it does not resolve to a string id.
     */
    protected void setText(TextView textView, String key) {
        if (textView != null) {
            int id = mRes.getString(key);
            if (id > 0) {
                textView.setText(id);
            } else {
                textView.setText(key);
            }
        }
    }

    protected void setHint(TextView textView, String key) {
        if (textView != null) {
            int id = mRes.getString(key);
            if (id > 0) {
                textView.setHint(id);
            } else {
                textView.setHint(key);
            }
        }
    }

    protected void setHint(TextView textView, String key, int size) {
        if (textView != null) {
            int id = mRes.getString(key);
            String hint = key;
            if (id > 0) {
                hint = getString(id);
            }
            SpannableString ss = new SpannableString(hint);
            // The true flag makes size a dp value, so the hint text scales with screen density.
            AbsoluteSizeSpan spend = new AbsoluteSizeSpan(size, true);
            ss.setSpan(spend, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The span covers the whole hint; SpannedString makes an immutable copy before it is
            // set.
            SpannedString hintText = new SpannedString(ss);
            textView.setHint(hintText);
        }
    }

    protected void setHint(String id, String key, int size) {
        TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            setHint(textView, key, size);
        }
    }

    protected void setText(String id, String key) {
        TextView textView = (TextView) findViewById(id);
        setText(textView, key);
    }

    protected void setHint(String id, String key) {
        TextView textView = (TextView) findViewById(id);
        setHint(textView, key);
    }

    protected boolean isLandscape(){
        // Inside a BaseUiActivity this uses its width-greater-than-height test; elsewhere it uses
        // the configuration orientation.
        if (getActivity() instanceof BaseUiActivity) {
            return ((BaseUiActivity) getActivity()).isLandscape();
        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected int getWidthInDp(){
        // Prefers the host activity's computed content width over this fragment's own field.
        if (getActivity() instanceof BaseUiActivity) {
            return ((BaseUiActivity) getActivity()).WIDTH_IN_DP;
        }
        return WIDTH_IN_DP;
    }

    protected void finishActivity() {
        if (null == getActivity()) {
            return;
        }
        getActivity().finish();
    }
}
