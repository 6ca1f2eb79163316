package com.lorrelix.pay.sdk.publish.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.view.View;
import android.view.WindowManager;

import com.lorrelix.pay.sdk.library.common.InnerConsts;
import com.lorrelix.pay.sdk.library.modle.User;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.common.AccountManager;
import com.lorrelix.pay.sdk.publish.inner.PaySdkFacade;
import com.lorrelix.pay.sdk.publish.jsbridge.SdkJsBridge;
import com.lorrelix.pay.sdk.publish.model.IconLink;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class FloatingWindowTest extends DialogTestCase {

    /** The floating icon when it is in a window (read from the facade's window manager: WindowManagerGlobal is renewed per test). */
    private static View icon() {
        Object manager = ReflectionHelpers.getStaticField(PaySdkFacade.class, "loadingWindow");
        View icon = manager == null ? null : (View) ReflectionHelpers.getField(manager, "floatingView");
        return icon != null && icon.getParent() != null ? icon : null;
    }

    /** Robolectric renders no frames: draw the activity's window as the system would. */
    private void drawFrame() {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    @Before
    public void noIcon() {
        sdk.hideWindow(activity);
        idle();
    }

    private View showIcon() throws Exception {
        sdk.showWindow(activity);
        waitFor(() -> {
            drawFrame();
            return icon() != null;
        });
        return icon();
    }

    @Test
    public void showWindowShowsADraggableIconThatKeepsItsPlace() throws Exception {
        View icon = showIcon();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params.type);
        assertEquals(activity.getWindow().getDecorView().getWindowToken(), params.token);
        int x = params.x;
        int y = params.y;
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 60, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 110, 60, 0));
        assertEquals(x + 100, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertNull(shown(PhoneLoginDialog.class)); // a drag is no tap
        assertNull(shown(PersonalCenterDialog.class));

        sdk.hideWindow(activity);
        idle();
        assertNull(icon());

        params = (WindowManager.LayoutParams) showIcon().getLayoutParams();
        assertEquals(x + 100, params.x);
        assertEquals(y + 50, params.y);
        sdk.hideWindow(activity);
    }

    @Test
    public void tappingTheIconLoggedOutOpensPhoneLoginWhoseLoginTheNextTapShows() throws Exception {
        showIcon().performClick();
        PhoneLoginDialog login = shown(PhoneLoginDialog.class);
        assertNotNull(login);
        assertNull(icon());
        type(login, "edt_verification_code", getCode(login, "13900000003"));
        click(login, "btn_login_game");
        waitFor(() -> AccountManager.getInstance().getUser() != null); // kept as the current user
        showIcon().performClick();
        assertNotNull(shown(PersonalCenterDialog.class));
    }

    private static boolean navListed;

    private static void addNavList() {
        if (!navListed) {
            navListed = true;
            server.addNavItem("profile", "/icon/profile.png", server.baseUrl() + "h5/profile.html");
            server.addNavItem("gift", "/icon/gift.png", server.baseUrl() + "h5/gift.html?from=nav");
        }
    }

    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingTheIconLoggedInOpensThePersonalCentreWhoseItemsOpenTheirPages() throws Exception {
        User user = loginByPhone("13900000001");
        addNavList();
        SharedPreferencesUtil.putListData("nav_list_" + APP_ID, new ArrayList<IconLink>());
        showIcon().performClick();
        PersonalCenterDialog centre = shown(PersonalCenterDialog.class);
        final GridView grid = centre.findViewById("gv_h5");
        waitFor(() -> grid.getAdapter().getCount() == 2);
        StandInServer.Call nav = server.calls("/api/nav/get_nav_list/").get(server.calls("/api/nav/get_nav_list/").size() - 1);
        assertEquals(user.openid, nav.data.get("openid").getAsString());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("gift", ((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString());

        grid.performItemClick(cell, 1, 1);
        WebDialog page = shown(WebDialog.class);
        android.webkit.WebView webView = findWebView(page.getView());
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(server.baseUrl() + "h5/gift.html", url.buildUpon().clearQuery().build().toString());
        assertEquals("nav", url.getQueryParameter("from"));
        assertEquals(InnerConsts.getLang(), url.getQueryParameter("lang"));
        assertEquals("311u0", url.getQueryParameter("sdk_version"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        SdkJsBridge bridge = (SdkJsBridge) shadowOf(webView).getJavascriptInterface("android");
        assertEquals(user.openid, bridge.getUser().getOpenid());
        assertEquals(user.token, bridge.getUser().getToken());
        assertEquals(server.baseUrl(), bridge.host());
        final int checks = server.calls("/api/account/check_token/").size();
        bridge.login(); // the enter dialog checks the saved user's token
        waitFor(() -> server.calls("/api/account/check_token/").size() > checks);
        bridge.register();
        assertNotNull(shown(PhoneRegisterDialog.class));
    }

    /** Follows one link of a web page opened (without url) through LoginHelper. */
    private void followLink(String link) {
        WebDialog page = open(new WebDialog());
        android.webkit.WebView webView = findWebView(page.getView());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        idle();
    }

    @Test
    public void webPageLinksOpenTheirScreensAndLogoutBroadcasts() throws Exception {
        followLink("zp://mod/13900000002");
        ModifyPwdDialog modify = shown(ModifyPwdDialog.class);
        assertEquals("13900000002", ((TextView) modify.findViewById("tv_account")).getText().toString());
        followLink("zp://bin/");
        assertNotNull(shown(BindingPhoneDialog.class));
        followLink("zp://close");
        assertNull(shown(WebDialog.class));

        followLink("zp://acc/");
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.lorrelix.badam.sdk.logout", logout.getAction());
        assertTrue(logout.getBooleanExtra("logout_sdk_result", false));
        assertNull(shown(WebDialog.class));
    }
}
