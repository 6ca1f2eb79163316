/*
 * Base dialog fragment that builds its content from a layout name resolved at runtime through
 * mRes, wraps it in a padded full-width LinearLayout, and looks up strings, hints, colours,
 * dimensions and drawables by name. onAttach and onCreate store the application context and mRes,
 * and onCreate then reads the FragmentArguments (token and persist flag) from the arguments.
 * onCreateView then inflates the content and hands control to the subclass's initView.
 * loginSuccess and loginFailure dismiss the dialog and report to the listener that LoginHelper
 * returns for the stored token. toDialog chains to another dialog and carries over the same
 * arguments and life listener. The show and dismiss overrides log exceptions and do not rethrow
 * them.
 */
package com.lorrelix.pay.sdk.publish.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abc.def.ghi.BadamUserListener;
import com.abc.def.ghi.Res;
import com.abc.def.ghi.Rm;
import com.abc.def.ghi.Utils;
import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.modle.UserBean;
import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.LoginHelper;

/**
 * DialogFragment基类
 */
public abstract class BaseFragmentDialog extends DialogFragment {

    /**
     * Bundle key under which setArgument and toDialog store the FragmentArguments and from which
     * onCreate reads them back.
     */
    private static final String ARGUMENT = "arguments";
    /**
     * Set in onAttach and cleared in onDetach; the resource helpers check it together with
     * isAdded() before calling getResources(), and fall back to defaults otherwise.
     */
    protected boolean isAttach = false;
    protected Context mContext;
    /**
     * Read once when the instance is constructed, so a later language change does not update an
     * existing dialog.
     */
    protected String LANG = InnerConsts.getLang();
    /**
     * Holds the inflated content view if there is one, otherwise the wrapping LinearLayout;
     * findViewById searches under it, so onCreateView must have run first.
     */
    protected View contView;
    protected Res mRes;
    protected FragmentArguments args;
    protected final int MATCH_PARENT = LinearLayout.LayoutParams.MATCH_PARENT;
    protected final int WRAP_CONTENT = LinearLayout.LayoutParams.WRAP_CONTENT;

    protected DialogLifeListener mLifeListener;

    /**
     * Package-private, so only classes in this package can extend this class.
     */
    BaseFragmentDialog() {}

    /**
     * Returns a layout name that is resolved through mRes; returning null or an empty string makes
     * onCreateView use getContentViewSecondary instead.
     */
    protected abstract String getContentView();
    protected abstract void initView(View view, Bundle savedInstanceState);


    /**
     * Call before the dialog is shown: onCreate reads this bundle, and loginSuccess and
     * loginFailure use the token to find the listener.
     */
    public void setArgument(String token, boolean persist) {
        final Bundle bundle = new Bundle();
        final FragmentArguments fragmentArguments = new FragmentArguments();
        fragmentArguments.setToken(token);
        fragmentArguments.setPersisted(persist);
        bundle.putParcelable(ARGUMENT, fragmentArguments);
        setArguments(bundle);
    }


    /**
     * Only the first non-null activity sets the context; the application context is kept, so the
     * field does not hold a reference to the activity.
     */
    private void initContext(Activity context) {

        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
            mRes = Res.getInstance(mContext);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttach = true;

        initContext(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isAdded()) {
            isAttach = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        isAttach = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            initContext(getActivity());
        }

        // If the bundle or the key is missing, args becomes an empty FragmentArguments, so code
        // that runs after onCreate can read args without a null check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            args = bundle.getParcelable(ARGUMENT);
        }

        if (args == null) {
            args = new FragmentArguments();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any exception from the superclass call or from initContext is logged and swallowed.
        try {

            super.onActivityCreated(savedInstanceState);

            if (getActivity() != null) {
                initContext(getActivity());
            }


        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // make the dialog transparent
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The dialog's window feature must be requested before its content is set, and
        // onCreateView runs before DialogFragment attaches the returned view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // By default a touch outside closes the dialog; BindingPhoneDialog turns this off in its
        // initView.
        getDialog().setCanceledOnTouchOutside(true);

        getDialog().getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);




        LinearLayout linearLayout = new LinearLayout(getActivity());
        View view = null;

        // A non-empty name is inflated only if it resolves to a positive id, and an unknown name
        // leaves the wrapper empty. An empty name uses getContentViewSecondary, which returns null
        // unless a subclass overrides it.
        String contentView = getContentView();
        if (!TextUtils.isEmpty(contentView)) {
            int resId = mRes.getLayout(getContentView());
            if (resId > 0) {
                view = inflater.inflate(resId, container, false);
            }
        } else {
            view = getContentViewSecondary();
        }


        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        if (view != null) {
            linearLayout.addView(view);
        }

        int lrPadding = getPaddingLr();

        linearLayout.setPadding(lrPadding, 0, lrPadding, 0);

        // initView receives the arguments bundle, or an empty one, and not savedInstanceState,
        // even though its parameter has that name.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (view != null) {
            contView = view;
        } else {
            contView = linearLayout;
        }

        // Clicks that reach the wrapper dismiss the dialog; subclasses can remove this by calling
        // setOnClickListener(null) on the view they are given.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // initView receives the wrapper rather than the inflated view; findViewById still works
        // because it searches contView.
        this.initView(linearLayout, bundle);

        return linearLayout;
    }

    /**
     * Centres a dialog no wider than dialog_max_width. For example, a 1080px screen with a 900px
     * maximum gives (1080-900)/2 = 90px on each side. If the screen is not wider than the maximum,
     * dialog_margin_lr is used instead, falling back to 20dp.
     */
    protected int getPaddingLr(){

        int dialogMaxWidth = getDimen(Rm.dimen.dialog_max_width, 300);
        int lr = (getDeviceWidth() - dialogMaxWidth) / 2;
        if (lr <= 0) {
            lr = getDimen(Rm.dimen.dialog_margin_lr, 20);
        }
        return lr;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume sets full-width, wrap-height sizing again and reports intoView(true);
        // onDismiss reports intoView(false).
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(MATCH_PARENT, WRAP_CONTENT);
            }

            if (contView != null) {
                contView.getLayoutParams().width = MATCH_PARENT;
                contView.getLayoutParams().height = WRAP_CONTENT;
            }

            if (mLifeListener != null) {
                mLifeListener.intoView(true, getActivity());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mLifeListener != null) {
            mLifeListener.intoView(false, getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a root that already has layout params is resized; a root without params is left as
        // it is.
        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getLayoutParams() != null) {
                viewGroup.getLayoutParams().width = MATCH_PARENT;
                viewGroup.getLayoutParams().height = WRAP_CONTENT;
            }
        }
    }

    protected boolean isLandscape() {
        Resources resources = getResources();
        return resources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

    }

    /**
     * No-op hook for subclasses.
     */
    protected void showProgress(boolean show) {

    }

    /**
     * No-op hook for subclasses.
     */
    protected void fullScreen() {

    }

    /**
     * Dismisses first, then looks up the listener for this dialog's token. If none is found, the
     * user is neither saved nor reported; otherwise code 0 with an empty message signals success.
     */
    protected void loginSuccess(User user, boolean shouldSave) {
        dismiss();

        BadamUserListener listener = LoginHelper.popUserListener(args.getToken(), args.isPersisted());
        if (listener != null) {
            if (shouldSave) {
                AccountManager.getInstance().saveUser(user);
            }

            listener.onUserResult(new UserBean(user), 0, "");
        }
    }

    /**
     * Reports a null user with the given code and message, using the same listener lookup as
     * loginSuccess.
     */
    protected void loginFailure(int code, String message) {
        dismiss();

        BadamUserListener listener = LoginHelper.popUserListener(args.getToken(), args.isPersisted());
        if (listener != null) {
            listener.onUserResult(null, code, message);
        }
    }

    /**
     * Fallback content used when getContentView returns an empty name; returning null leaves the
     * wrapper empty.
     */
    protected View getContentViewSecondary() {

        return null;
    }

    /**
     * A null dialog does nothing and this dialog stays open. Otherwise this dialog closes and the
     * next one receives the same FragmentArguments, so its login result reaches the same listener.
     * Entries in bundle are copied in afterwards and overwrite keys with the same name, including
     * ARGUMENT.
     */
    protected void toDialog(BaseFragmentDialog dialog,Bundle bundle){
        if (dialog == null) return;
        dismiss();
        final Bundle args = new Bundle();
        args.putParcelable(ARGUMENT, this.args);

        if (bundle != null) {
            args.putAll(bundle);
        }

        dialog.setArguments(args);
        if (mLifeListener != null){
            dialog.setLifeListener(mLifeListener);
        }
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    protected void toDialog(BaseFragmentDialog dialog){
        Bundle bundle = new Bundle();
        toDialog(dialog,bundle);
    }

    /**
     * Uses the class's simple name as the fragment tag.
     */
    public final void show(FragmentTransaction transaction) {
        show(transaction, getClass().getSimpleName());
    }

    /**
     * Resolves the id name using the activity's context, searches under contView, and gives any
     * TextView it finds a typeface loaded from a font file in the app assets. The cast to T is
     * unchecked, so a wrong type fails at the caller.
     */
    public <T extends View> T findViewById(String name) {
        int resId = Res.getInstance(getActivity().getApplicationContext()).getId(name);
        View view = contView.findViewById(resId);
        if (view != null && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "badam/ALKATIP_Basma_Tom.TTF"));
        }
        return (T) view;
    }

    /**
     * A name that resolves to a positive string id shows that string; otherwise the name itself is
     * shown as literal text.
     */
    protected void setText(TextView v, String resName) {

        if (v != null) {
            int resId = mRes.getString(resName);

            if (resId > 0) {
                v.setText(resId);
            } else {
                v.setText(resName);
            }
        }
    }

    protected void setHint(TextView v, String resName) {
        if (v != null) {
            int resId = mRes.getString(resName);
            if (resId > 0) {
                v.setHint(resId);
            } else {
                v.setHint(resName);
            }
        }
    }

    /**
     * size is in dp (the span's dip flag is true) and applies to the whole hint; for example, 12
     * makes the hint 12dp whatever the field's own text size is.
     */
    protected void setHint(TextView v, String resName, int size) {
        if (v != null) {
            int resId = mRes.getString(resName);
            String hint = resName;
            if (resId > 0) {
                hint = getString(resId);
            }

            SpannableString ss = new SpannableString(hint);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            v.setHint(new SpannedString(ss));
        }
    }


    protected void setHint(String id, String resName, int size) {
        // The result is cast to TextView, so an id that names another kind of view throws
        // ClassCastException.
        TextView v = (TextView) findViewById(id);
        if (v != null) {
            setHint(v, resName, size);
        }
    }

    protected void setText(String id, String resName) {
        TextView v = (TextView) findViewById(id);
        setText(v, resName);
    }

    protected void setHint(String id, String resName) {
        TextView v = (TextView) findViewById(id);
        setHint(v, resName);
    }

    /**
     * Returns the name itself when the fragment is detached or the name does not resolve, so the
     * caller still gets text.
     */
    public String getString(String resName) {
        if (isAttach && isAdded()) {
            int resid = mRes.getString(resName);
            if (resid > 0) {
                return getString(resid);
            }
        }

        return resName;

    }

    public String getResString(String name) {
        return getString(name);
    }

    /**
     * Returns Color.BLACK unless the fragment is both attached and added.
     */
    public int getColor(String name) {
        if (isAttach && isAdded()) {
            int color = mRes.getColor(name);
            return getResources().getColor(color);
        }

        return Color.BLACK;
    }

    /**
     * defaultVal is in dp and is converted with dp2px; it is also used when the name does not
     * resolve.
     */
    protected int getDimen(String name, int defaultVal) {
        if (isAttach && isAdded()) {
            int resId = mRes.getDimen(name);
            if (resId > 0) {
                return (int) getResources().getDimension(resId);
            }
        }

        return dp2px(defaultVal);
    }


    /**
     * When the fragment is detached, the drawable named place_holder is looked up in place of
     * name.
     */
    protected int getDrawable(String name) {
        if (isAdded() && isAttach) {
            return mRes.getDrawable(name);
        }
        return mRes.getDrawable("place_holder");
    }

    /**
     * A null view, an empty name or an id that is not positive leaves the background unchanged.
     */
    protected void setBackgroundDrawable(View view, String resName) {
        if (view == null || TextUtils.isEmpty(resName)) return;
        int resid = getDrawable(resName);
        if (resid > 0) {
            view.setBackgroundResource(resid);
        }
    }

    /**
     * message is a resource name, or literal text if it does not resolve; nothing is shown once
     * the fragment is detached, so late callbacks produce no toast.
     */
    public void showLongToast(String message) {
        if (isAttach && isAdded()) {
            String msg = getString(message);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 获取container view, 主Activity中的View
     */
    protected LinearLayout getContainerView() {
        // Returns null when there is no activity; the cast requires root_layout to be a
        // LinearLayout.
        Activity activity = getActivity();
        if (activity == null) return null;

        return ((LinearLayout) activity.findViewById(mRes.getId(Rm.id.root_layout)));
    }

    /**
     * dp转像素
     */
    protected int dp2px(float dp) {
        // Uses mContext, so it is valid only after onAttach or onCreate has set the context.
        return Utils.dp2px(mContext, dp);
    }

    protected final int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }


    /**
     * toDialog passes this listener on to the next dialog.
     */
    public final void setLifeListener(DialogLifeListener lifeListener) {
        this.mLifeListener = lifeListener;
    }

    /*
    * **************************************************************************
    * Override
    * Implements
    * ***************************************************************************
    * */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception while showing is logged and dropped, so the dialog may simply not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }

    }


    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns -1 instead of a back-stack id when showing fails.
        try {
            return super.show(transaction, tag);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
            return -1;
        }
    }

    /**
     * Called by loginSuccess, loginFailure, toDialog and network callbacks; any exception from the
     * superclass is logged and not rethrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
