/*
 * Routes navigation between the SDK's fragment pages through static state shared with
 * FragmentContainerActivity. Pages are registered under string tags, either as instances or as
 * class names that findFragment instantiates on first lookup. Without a registered transition
 * listener, startFragment stores tag, arguments and request code in the CURRENT_* fields and
 * launches the container activity; with one, it asks the listener to show the page.
 * startFragmentForResult pushes the requesting page onto a history stack, and setResult stores a
 * pending result. finish pops the stack and hands that result to the listener's popFragment, or
 * finishes the container when the stack is empty.
 */
package com.lorrelix.pay.sdk.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class UiManager implements FragmentResultListener {
    public final static String SDK_ENTRY = "sdk_entry";
    public final static String QUICK_LOGIN_SDK = "quick_login_sdk";
    public final static String ACCOUNT_LIST_LOGIN = "account_list_login";
    public final static String PHONE_LOGIN = "phone_login";
    public final static String PHONE_REGISTER = "phone_register";
    public final static String ACCOUNT_LOGIN = "account_login";
    public final static String ACCOUNT_REGISTER = "account_register";
    public final static String FIND_BACK_PWD = "find_back_pwd";
    public final static String BINDING_PHONE = "binding_phone";
    public final static String PERSONAL_CENTER = "personal_center";
    public final static String WEB_VIEW = "web_view";
    public final static String MODIFY_PWD = "modify_pwd";
    /**
     * Set by the container activity in create and cleared in its onDestroy; null means that no
     * container is currently showing.
     */
    private static UiTransitionListener transitionListener = null;
    /**
     * Marks a page that opened another page without expecting a result; finish pops such entries
     * without re-showing them.
     */
    final static int INVALID_REQUEST_CODE = -10000001;
    /**
     * Tag-to-instance cache; 189 holds tag-to-class-name entries used to create instances lazily.
     */
    private static Map<String, BaseFragment> fragments = new HashMap<>();
    private static Map<String, String> fragmentClasses = new HashMap<>();
    /**
     * Pages that opened another page, most recent on top; finish pops from here.
     */
    private static Stack<BaseFragment> history = new Stack<>();
    private static List<UiManageLifeCycle> lifeCycles = new ArrayList<>();
    /**
     * Pending result set by setResult; it is reset to RESULT_CANCELED with null data after each
     * delivery.
     */
    private static int currentResultCode = Activity.RESULT_CANCELED;
    private static Bundle currentData = null;

    static void registerTransitionListener(UiTransitionListener listener) {
        transitionListener = listener;
    }
    /**
     * FragmentContainerActivity.create reads these three fields, so they must be set before the
     * activity is started.
     */
    public static String CURRENT_TAG = SDK_ENTRY;
    static Bundle CURRENT_ARG = new Bundle();
    static int CURRENT_REQUEST_CODE = INVALID_REQUEST_CODE;

    public void startFragment(Context context, String tag, Bundle data) {
        CURRENT_TAG = tag;
        CURRENT_ARG = data;
        // Pages opened from outside always get request code 100.
        CURRENT_REQUEST_CODE = 100;
        if (transitionListener == null) {
            Intent intent = new Intent(context, FragmentContainerActivity.class);
            UiManager.clearHistory();
            context.startActivity(intent);
        }
        if (transitionListener != null) {

            BaseFragment fragment = findFragment(tag);

            if (fragment != null) {
                // A page that is already attached is left untouched: its arguments are not
                // replaced and no transition is requested.
                if (fragment.isAttach) return;
                fragment.setArguments(data);

                transitionListener.startFragment(fragment, tag, 100);
            }
        }
    }
    static void fullScreen(){
        if (transitionListener != null) {
            transitionListener.fullScreen();
        }
    }
    static void showProgress(boolean flag){
        if (transitionListener != null) {
            transitionListener.showProgress(flag);
        }
    }

    @Override
    public void startFragment(String tag, String requestTag, Bundle data) {
        // Passing INVALID_REQUEST_CODE means that when finish later pops the requester, it is
        // removed without being re-shown.
        startFragmentForResult(tag, requestTag, data, INVALID_REQUEST_CODE);

    }

    @Override
    public void startFragmentForResult(String tag, String requestTag, Bundle data, int requestCode) {
        // Example: startFragmentForResult(PHONE_LOGIN, FIND_BACK_PWD, args, 5) gives the
        // PHONE_LOGIN page code 5, shows FIND_BACK_PWD and pushes PHONE_LOGIN. When FIND_BACK_PWD
        // calls setResult and finish, PHONE_LOGIN is popped and re-shown with code 5 and the
        // stored result.
        if (transitionListener == null) return;

        BaseFragment request = findFragment(tag);
        if (request == null) return;

        // The requester's code is set before the requested page is looked up, so an unknown
        // requestTag still changes that code but pushes nothing.
        request.setRequestCode(requestCode);
        BaseFragment fragment = findFragment(requestTag);
        if (fragment == null) return;

        fragment.setArguments(data);
        transitionListener.startFragment(fragment, requestTag, requestCode);
        CURRENT_ARG = data;
        history.push(request);
    }
    
    static void addFragment(BaseFragment fragment, int requestCode) {
        fragment.setRequestCode(requestCode);
        history.push(fragment);
    }

    @Override
    public void finish() {
        Logger.debug("history len:"+history.size());
        // An empty history means the current page is the root, so the whole container activity is
        // finished.
        if (history.empty()) {

            if (transitionListener != null)
                transitionListener.finish();

            return;
        }

        BaseFragment fragment = history.pop();
        if (fragment == null) return;
        Logger.debug("request:"+fragment.getRequestCode()+", invalid:"+INVALID_REQUEST_CODE);

        // An entry with INVALID_REQUEST_CODE is dropped from the stack; the pending result stays
        // stored for a later delivery.
        if (fragment.getRequestCode() != INVALID_REQUEST_CODE) {
            if (transitionListener != null) {
                transitionListener.popFragment(fragment, currentResultCode, currentData);
                currentData = null;
                currentResultCode = Activity.RESULT_CANCELED;
            }
        }
    }

    @Override
    public void setResult(int result, Bundle data) {
        currentData = data;
        currentResultCode = result;
    }

    public static void register(String tag, BaseFragment fragment) {
        initIfNeed();
        // Every registered page gets its own new UiManager; because all navigation state is
        // static, each instance acts the same.
        fragment.registerResultListener(new UiManager());
        fragments.put(tag, fragment);
    }

    // 按类名登记页面, 第一次打开时才创建
    public static void register(String tag, String className) {
        fragmentClasses.put(tag, className);
    }

    private static BaseFragment findFragment(String tag) {
        initIfNeed();
        // Creation uses the class's no-argument constructor. Any failure, including a class that
        // is not a BaseFragment, is logged, and the lookup then returns null.
        if (!fragments.containsKey(tag) && fragmentClasses.containsKey(tag)) {
            try {
                register(tag, (BaseFragment) Class.forName(fragmentClasses.get(tag)).newInstance());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return fragments.get(tag);
    }

    static BaseFragment getFragment(String tag) throws FragmentNotFoundException {
        BaseFragment fragment = findFragment(tag);
        if (fragment != null) {
            return fragment;
        }
        throw new FragmentNotFoundException(tag);
    }

    /**
     * After clear, the next register or findFragment creates an empty map through initIfNeed;
     * fragmentClasses is kept, so class-registered pages are rebuilt on demand.
     */
    public static void clear() {
        fragments.clear();
        fragments = null;
    }

    private static void initIfNeed() {
        if (fragments == null){
            fragments = new HashMap<>();
        }
    }
    public static void registerListenerLifeCycle(UiManageLifeCycle listenerLifeCycle){
        if (listenerLifeCycle != null){
            lifeCycles.add(listenerLifeCycle);
        }
    }
    public static void unRegisterListenerLifeCycle(UiManageLifeCycle listenerLifeCycle){
        lifeCycles.remove(listenerLifeCycle);
    }
    static void activityResume(Activity activity){
        for(UiManageLifeCycle lifeCycle: lifeCycles){
            if (lifeCycle != null){
                lifeCycle.intoView(true, activity);
            }
        }
    }
    static void activityPause(Activity activity){
        for(UiManageLifeCycle lifeCycle: lifeCycles){
            if (lifeCycle != null){
                lifeCycle.intoView(false, activity);
            }
        }
    }
    public static void clearHistory() {
        history.clear();
    }
}
