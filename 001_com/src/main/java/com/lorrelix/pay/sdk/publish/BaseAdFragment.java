package com.lorrelix.pay.sdk.publish;

import android.app.Fragment;
import android.view.View;
import android.view.animation.Animation;

import com.abc.def.ghi.Res;

/**
 * 广告页面的基类: 按资源名取布局/控件/文字, 广告时长换算, 动画监听.
 */
public abstract class BaseAdFragment extends Fragment implements Animation.AnimationListener {
    private static final int DEFAULT_DURATION_MS = 5000;

    protected Res res;

    /**
     * @return 布局名对应的布局 id, 没有时为 0
     */
    protected int resolve(String layoutName) {
        return res.getLayout(layoutName);
    }

    /**
     * @param seconds 广告展示秒数
     * @return 展示时长 (毫秒), 未设置时取默认值
     */
    protected int resolve(int seconds) {
        return seconds > 0 ? seconds * 1000 : DEFAULT_DURATION_MS;
    }

    protected View findView(String idName) {
        View root = getView();
        int id = res.getId(idName);
        if (root == null || id <= 0) {
            return null;
        }
        return root.findViewById(id);
    }

    protected void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected String getResString(String name) {
        int id = res.getString(name);
        return id <= 0 ? name : getString(id);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
