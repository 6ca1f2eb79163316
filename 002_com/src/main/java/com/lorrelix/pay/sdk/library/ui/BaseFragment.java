package com.lorrelix.pay.sdk.library.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.utils.Logger;

public abstract class BaseFragment extends Fragment {

    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCEL = 0;

    public View contView;
    protected Context mContext;
    protected Res mRes;
    //从外部传进来的默认语种，因为外部只知道传进来的默认语种
    public static String LANG = "";
    private int requestCode = -10000001;
    protected boolean isAttach = false;
    protected FragmentResultListener resultListener;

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
        // getActivity() maybe null
        if (isAdded()) { // isAttach = getActivity() != null is not enough
            isAttach = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mRes = Res.getInstance(mContext);
        //默认语种从BaseActivity的mLang获取
        if (mContext instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) mContext;
            if (baseActivity.mLang != null) {
                LANG = baseActivity.mLang.getLang();
            }
        }
        mRes.setLang(LANG);

        Logger.debug(getClass().getSimpleName() + " create with lang:" + LANG);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        int dialogMinimumHeight;
        final LinearLayout container_view = getContainerView();
        if (container_view != null) {
            final ViewGroup.LayoutParams layoutParams = container_view.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogMinimumHeight = (int) getActivity().getResources().getDimension(mRes.getDimen(Rm.dimen.dialog_min_height));
            container_view.setMinimumHeight(dialogMinimumHeight);
            container_view.setLayoutParams(layoutParams);
        }

        String content = getContentView();
        if (TextUtils.isEmpty(content)) {
            contView = getContentViewSecondary();
        } else {
            int layout = getLayout(content);
            contView = inflater.inflate(layout, container, false);
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        initView(contView, bundle);
        return contView;
    }

    public int getLayout(String layout) {
        return Res.getInstance(getActivity()).getLayout(layout);
    }

    public String getString(String key) {
        if (isAttach && isAdded()) {
            int stringId = mRes.getString(key);
            if (stringId > 0) {
                return getString(stringId);
            }
        }
        return key;
    }
    public String getResString(String key) {
        return getString(key);
    }

    public int getColor(String key) {
        if (isAttach && isAdded()) {
            int color = mRes.getColor(key);
            return getResources().getColor(color);
        }
        return Color.BLACK;
    }

    public void setBackgroundResourse(View view, String key) {
        if (isAttach && isAdded()) {
            int bk = mRes.getDrawable(key);
            if (bk > 0) {
                view.setBackgroundResource(bk);
            }
        }
    }

    public int getDrawable(String key) {
        if (isAttach && isAdded()) {
            return mRes.getDrawable(key);
        }
        return 0;
    }

    public View findViewById(String id) {
        int rid = Res.getInstance(mContext).getId(id);
        return contView.findViewById(rid);
    }

    public void showLongToast(String text) {
        // getString(...), getResources(),
        // getResString(...), getDrawable(...) maybe refer to null object
        if (isAttach && isAdded()) {
            text = getString(text);
            Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void initView(View content, Bundle saved);

    protected abstract String getContentView();

    protected View getContentViewSecondary() {
        return null;
    }

    public void startFragment(String fragmentName, Bundle bundle) {
        if (resultListener != null) {
            resultListener.startFragment(getTag(), fragmentName, bundle);
        }
    }

    public void startFragmentForResult(String fragmentName, Bundle bundle, int requestCode) {
        if (resultListener != null) {
            resultListener.startFragmentForResult(getTag(), fragmentName, bundle, requestCode);
        }
    }

    /**
     * Keep as it, use result listener to forward result
     */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        setResult(resultCode, data);
        finish();
    }

    public void setResult(int resultCode, Bundle data) {
        if (resultListener != null) {
            resultListener.setResult(resultCode, data);
        }
    }

    protected void finish() {
        if (resultListener != null) {
            resultListener.finish();
        }
    }

    protected void setRequestCode(int code) {
        requestCode = code;
    }

    public int getRequestCode() {
        return requestCode;
    }

    protected void showProgress(boolean show) {
        UiManager.showProgress(show);
    }

    protected void fullScreen() {
        UiManager.fullScreen();
    }

    protected LinearLayout getContainerView() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        View view = activity.findViewById(mRes.getId(Rm.id.root_layout));
        return (LinearLayout) view;
    }

    protected int dp2px(float dp) {
        return Utils.dp2px(mContext, dp);
    }

    protected void setText(TextView tv, String key) {
        if (tv != null) {
            int res = mRes.getString(key);
            if (res > 0) {
                tv.setText(res);
            } else {
                tv.setText(key);
            }
        }
    }

    protected void setHint(TextView tv, String key) {
        if (tv != null) {
            int res = mRes.getString(key);
            if (res > 0) {
                tv.setHint(res);
            } else {
                tv.setHint(key);
            }
        }
    }

    protected void setText(String id, String key) {
        TextView tv = (TextView) findViewById(id);
        setText(tv, key);
    }

    protected void setHint(String id, String key) {
        TextView tv = (TextView) findViewById(id);
        setHint(tv, key);
    }

    /**
     * 是否横屏
     */
    protected boolean isLandscape() {
        if (getActivity() instanceof BaseUiActivity) return ((BaseUiActivity) getActivity()).isLandscape();

        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected int WIDTH_IN_DP = 200;
    /**
     * 获取 dp 单位的内容宽度
     */
    protected int getWidthInDp() {
        // 需要区分，容器可能并非 MAX_WIDTH
        if (getActivity() instanceof BaseUiActivity) return ((BaseUiActivity) getActivity()).WIDTH_IN_DP;

        return WIDTH_IN_DP;
    }

    protected void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }
}
