package com.lorrelix.pay.sdk.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrelix.apkmanager.db.AppStore;
import com.lorrelix.apkmanager.db.DefaultAppStore;
import com.lorrelix.apkmanager.download.DownloadManager;
import com.lorrelix.apkmanager.download.Request;
import com.lorrelix.pay.sdk.SdkTestCase;
import com.lorrelix.pay.sdk.library.R;
import com.lorrelix.pay.sdk.library.ui.BadamAdActivity;
import com.lorrelix.pay.sdk.library.utils.SharedPreferencesUtil;
import com.lorrelix.pay.sdk.publish.api.AdApi;
import com.lorrelix.pay.sdk.publish.api.event.EventManager;
import com.lorrelix.pay.sdk.publish.v2.TimeService;
import com.lorrelix.pay.sdk.stub.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsTest extends SdkTestCase {

    public static class GameActivity extends Activity {
    }

    private static BadamAdActivity openSplash() {
        return Robolectric.buildActivity(BadamAdActivity.class).setup().get();
    }

    private static void passTime(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The first launch: the splash that the stand-in offers is fetched, cached and shown. */
    private BadamAdActivity splashWithAd() throws Exception {
        return splashWithAd(Robolectric.buildActivity(BadamAdActivity.class)).get();
    }

    private ActivityController<BadamAdActivity> splashWithAd(ActivityController<BadamAdActivity> splash) throws Exception {
        server.setAdCount(3);
        sdk.splashTo(GameActivity.class);
        ImageView image = splash.setup().get().findViewById(R.id.img_btn);
        waitFor(() -> image.getDrawable() != null);
        return splash;
    }

    @Test
    public void splashShowsTheAdCountsDownAndGoesToTheGameAndNextTimeShowsTheCachedAd() throws Exception {
        BadamAdActivity first = splashWithAd();
        TextView countdown = first.findViewById(R.id.textView);
        passTime(6);
        assertEquals("跳过", countdown.getText().toString());
        assertEquals(GameActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        int fetches = server.calls("/api/ad/get_splash/").size();
        server.setAdCount(0); // the ad is withdrawn: its cached image shows once more, then no more
        BadamAdActivity second = openSplash();
        ImageView cached = second.findViewById(R.id.img_btn);
        assertNotNull(cached.getDrawable()); // the cached image, before the next one arrives
        waitFor(() -> server.calls("/api/ad/get_splash/").size() > fetches);
        passTime(6);
        assertEquals(GameActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertNull(openSplash().findViewById(R.id.img_btn)); // no splash at all
        server.setAdCount(3);
    }

    @Test
    public void withoutAnAdTheSplashGoesStraightToTheGame() throws Exception {
        server.setAdCount(0);
        sdk.splashTo(GameActivity.class);
        BadamAdActivity first = openSplash();
        waitFor(() -> !server.calls("/api/ad/get_splash/").isEmpty());
        passTime(6);
        assertNotNull(shadowOf(first).getNextStartedActivity());

        BadamAdActivity second = openSplash(); // no cached ad: no splash at all
        assertTrue(second.isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        server.setAdCount(3);
    }

    @Test
    public void tappingTheSplashDownloadsTheApkOffersTheInstallOpensTheInstalledAppAndUploadsTheAdEvents() throws Exception {
        ActivityController<BadamAdActivity> controller = splashWithAd(Robolectric.buildActivity(BadamAdActivity.class));
        BadamAdActivity splash = controller.get();
        int uploads = server.calls("/api/event/junior_event_count/").size();
        String apkName = server.adPackage(0) + "_1.apk";
        splash.findViewById(R.id.img_btn).performClick();

        Intent install = waitForStarted(app(), Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(server.file(apkName), Files.readAllBytes(apk.toPath()));
        assertTrue(server.calls("/files/" + apkName).get(0).form.get("range").startsWith("bytes=0-"));
        AppStore store = store();
        assertEquals(64, store.getStatus(9000).getStatus());
        assertTrue(store.getRecord(9000).getFinishDownloadTime() > 0);
        List<Notification> notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(100, notes.get(0).extras.getInt(Notification.EXTRA_PROGRESS));

        installed(server.adPackage(0)); // the user installs it: the package receiver reports it, the app is opened
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + server.adPackage(0))));
        Intent open = waitForStarted(app(), Intent.ACTION_MAIN);
        assertEquals(server.adPackage(0), open.getComponent().getPackageName());
        waitFor(() -> store.getStatus(9000).getStatus() == 128);

        controller.pause().stop().destroy(); // the splash uploads the events still stored
        waitFor(() -> { // events stored while an upload was on its way go with the next one (the next splash)
            new EventManager().upload(AdApi.switchService(), app(), true, 0);
            return uploaded(uploads).containsAll(Arrays.asList("download_start", "download_end", "install_open"))
                    && SharedPreferencesUtil.getListData("events_items", Object.class).isEmpty();
        });
        StandInServer.Call upload = server.calls("/api/event/junior_event_count/").get(uploads);
        assertEquals("download_btn", upload.form.get("project"));
        assertEquals(APP_ID, upload.form.get("appkey"));
        JsonObject event = upload.data.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("9000", event.getAsJsonObject("event_map").get("app_id").getAsString());
        assertEquals(server.adPackage(0), event.getAsJsonObject("event_map").get("pkg_name").getAsString());
    }

    /** The event ids that reached the stand-in in the uploads after the first {@code from}. */
    private static List<String> uploaded(int from) {
        List<String> ids = new ArrayList<>();
        List<StandInServer.Call> uploads = server.calls("/api/event/junior_event_count/");
        for (StandInServer.Call upload : uploads.subList(from, uploads.size())) {
            for (JsonElement event : upload.data.getAsJsonArray("events")) {
                ids.add(event.getAsJsonObject().get("event_id").getAsString());
            }
        }
        return ids;
    }

    @Test
    public void aPausedDownloadResumesWithARangedGetAndACancelDeletesThePart() throws Exception {
        DownloadManager manager = new DownloadManager.Builder(app()).setDatabase(store())
                .setNetStrategy((context, request) -> true).build();
        String apkName = server.adPackage(1) + "_1.apk";
        byte[] bytes = server.file(apkName);
        ApkModel model = model(1, bytes.length);
        File file = new File(app().getFilesDir(), apkName);
        server.setApkDelay(1500); // the answer comes late: the download is still running
        try {
            manager.newCall(new Request(model, 1, file.getPath(), null)).enqueue(null);
            waitFor(() -> manager.getStorage().isRunning(9001));
            manager.newCall(new Request(model, 16, file.getPath(), null)).enqueue(null);
            waitFor(() -> store().getStatus(9001).getStatus() == 16);
            assertFalse(manager.getStorage().isTracked(9001));
            assertTrue(file.exists());
            server.setApkDelay(0);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes, 0, 20000); // the part received before the pause
            }
            manager.newCall(new Request(model, 32, file.getPath(), null)).enqueue(null);
            waitFor(() -> store().getStatus(9001).getStatus() == 64);
            assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
            List<StandInServer.Call> gets = server.calls("/files/" + apkName);
            assertTrue(gets.get(gets.size() - 1).form.get("range").startsWith("bytes=20000-"));

            assertTrue(file.delete());
            server.setApkDelay(1500);
            manager.newCall(new Request(model, 1, file.getPath(), null)).enqueue(null);
            waitFor(() -> manager.getStorage().isRunning(9001));
            manager.newCall(new Request(model, 8, file.getPath(), null)).enqueue(null);
            waitFor(() -> store().getStatus(9001).getStatus() == -1);
            assertFalse(file.exists());
        } finally {
            server.setApkDelay(0);
        }
    }

    @Test
    public void theTimeTickShowsTheAdPopUpWhoseItemsOpenTheDownloadAndWhichCloses() throws Exception {
        Activity game = newActivity();
        sdk.initActivity(game, 1, (ok, code, msg) -> { });
        sdk.onResume(game);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(TimeService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TimeService.class, service).create(); // the system starts the service

        int banners = server.calls("/api/ad/get_banner/").size();
        server.setAdCount(2); // less than a row of the grid
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        drawFrame(game); // the system draws the game's window: the pop-up has no ads yet
        waitFor(() -> server.calls("/api/ad/get_banner/").size() > banners);
        waitFor(() -> SharedPreferencesUtil.getListData("ad_list_key_" + APP_ID, Object.class).size() == 2);
        server.setAdCount(3);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // the next minute
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        waitFor(() -> popUp(windows) != null);
        View pop = popUp(windows);
        GridView grid = pop.findViewById(R.id.grid_view);
        assertEquals(2, grid.getCount());
        waitFor(() -> grid.getChildCount() == 2); // every ad laid out
        assertEquals("Ad Game 0", ((TextView) grid.getChildAt(0).findViewById(R.id.textView)).getText().toString());

        String apkUrl = server.baseUrl() + "files/" + server.adPackage(0) + "_1.apk";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)), browser);
        grid.getChildAt(0).performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(apkUrl, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        pop.findViewById(R.id.imageView).performClick();
        assertNull(popUp(windows));
        sdk.onPause(game);
    }

    private static void drawFrame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().draw(new Canvas());
    }

    private static View popUp(ShadowWindowManagerImpl windows) {
        for (View view : windows.getViews()) {
            if (view instanceof ViewGroup && view.findViewById(R.id.grid_view) != null) {
                return view;
            }
        }
        return null;
    }

    private static Intent waitForStarted(Context context, String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf((Application) context).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static AppStore store() {
        return new DefaultAppStore.DefaultAppStoreBuilder(app()).setAppModelTable(new ApkCreator()).build();
    }

    private ApkModel model(int i, long size) {
        ApkModel model = new ApkModel();
        model.appid = 9000 + i;
        model.pkgName = server.adPackage(i);
        model.appName = "Ad Game " + i;
        model.downloadUrl = server.baseUrl() + "files/" + model.pkgName + "_1.apk";
        model.size = size;
        model.md5 = "md5-" + i;
        model.versionCode = 1;
        return model;
    }

    private static void installed(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }
}
