/*
 * Robolectric tests of app behaviour around the main screen: the web page activity, saving an
 * image from a page, the share screens, the update offer, application start-up, the connectivity
 * receiver, holdings polling and Glide module registration. The page helper builds X5WebActivity
 * from four intent extras and advances the main looper 20 ms so that work posted at start-up runs.
 * Account and trading tests rely on MoneyJobsSupport helpers to open an account, move money and
 * reach a trade tab. Tests that change the test server's store undo the change in a finally block.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static com.belrilix.raltafen.AppTestSupport.waitFor;
import static com.belrilix.raltafen.AppTestSupport.waitForToast;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.mis;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.openAccount;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.store;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.tradeTab;
import static com.belrilix.raltafen.jobs.MoneyJobsSupport.transfer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.config.GlideCacheModule;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.X5WebActivity;
import com.belrilix.raltafen.ui.activity.share.ShareActivity;
import com.belrilix.raltafen.ui.activity.share.ShareSinaAcitivity;
import com.belrilix.raltafen.util.web.X5WebView;
import com.belrilix.raltafen.widget.dialog.UpdateDialog;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.raltafen.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Web pages, sharing, update, polling. */
@RunWith(RobolectricTestRunner.class)
public class WebShareUpdateJobsTest {

    /**
     * The extras "uri", "title", "back" and "isShare" are the whole input the activity reads here;
     * idleFor runs the main-looper tasks due within the first 20 ms.
     */
    private static X5WebActivity page(String uri, String title, int back, boolean share) {
        Intent intent = new Intent(RaltaFenApplication.getApplication(), X5WebActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("title", title);
        intent.putExtra("back", back);
        intent.putExtra("isShare", share);
        X5WebActivity web = Robolectric.buildActivity(X5WebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return web;
    }

    /** An H5 page opened with back=1 shows its title and loads its address; Back returns to the main screen. */
    @Test
    public void openH5PageAndGoBack() {
        X5WebActivity web = page("http://portal.example/?r=helpcenter", "帮助中心", 1, false);
        // back = 1 makes Back start RaltafenActivity and finish the page, and isShare = false
        // keeps the share icon hidden.
        assertEquals("帮助中心", text(web, R.id.actionbar_title_center_text));
        ViewGroup container = (ViewGroup) web.findViewById(R.id.h2_webview);
        // The web view is added at runtime as the container's first child, so it is reached
        // through getChildAt(0).
        X5WebView view = (X5WebView) container.getChildAt(0);
        assertEquals("http://portal.example/?r=helpcenter", view.getUrl());
        assertEquals(View.GONE, web.findViewById(R.id.actionbar_title_gift_img).getVisibility());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RaltafenActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
        // no or a bad address: the page falls back to the web home page
        X5WebActivity bad = page("not a url", "", 0, false);
        assertEquals("http://m.webhome.example/", ((X5WebView) ((ViewGroup) bad.findViewById(R.id.h2_webview)).getChildAt(0)).getUrl());
    }

    /** A long press on an image page offers 保存, which downloads the image into the save folder. */
    @Test
    public void saveImageFromPage() throws Exception {
        AppTestSupport.useServer();
        longPressAndSave("http://portal.example/img/ware_IN.png");
        final File dir = new File(StorageUtil.getSaveDirPath());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                File[] saved = dir.listFiles();
                // The wait ends only when the success toast is shown and the save folder holds
                // exactly one file.
                return "保存成功".equals(ShadowToast.getTextOfLatestToast()) && saved != null && saved.length == 1;
            }
        });
        // The expected bytes are downloaded straight from the test server at the same path, so the
        // saved file must match the server's content byte for byte.
        assertArrayEquals(new java.net.URL(AppTestSupport.SERVER.url() + "/img/ware_IN.png").openStream().readAllBytes(),
                Files.readAllBytes(dir.listFiles()[0].toPath()));
        // an image the server doesn't have is not saved
        longPressAndSave("http://portal.example/files/none.png");
        waitForToast("保存失败");
        // The failed save shows its toast and leaves the file count at one.
        assertEquals(1, dir.listFiles().length);
    }

    private static void longPressAndSave(String imageUrl) {
        X5WebActivity web = page(imageUrl, "", 0, false);
        ((ViewGroup) web.findViewById(R.id.h2_webview)).getChildAt(0).performLongClick();
        // The long press on the web view must show a popup, and clicking its save entry must
        // dismiss it.
        android.widget.PopupWindow popup = shadowOf(RaltaFenApplication.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.pw_webview_longclick_save_text).performClick();
        assertTrue(!popup.isShowing());
    }

    /** The share icon hands the page to ShareActivity; Weibo gets the same page, QQ reports no client. */
    @Test
    public void sharePage() {
        // isShare = true shows the share icon, whose click starts ShareActivity with this page.
        X5WebActivity web = page("http://portal.example/?r=show/about", "关于我们", 0, true);
        web.findViewById(R.id.actionbar_title_gift_img).performClick();
        ShareActivity share = AppTestSupport.follow(web, ShareActivity.class);
        share.findViewById(R.id.share_qq).performClick();
        // the QQ stand-in reports that no QQ client is there
        assertEquals("QQ分享错误", ShadowToast.getTextOfLatestToast());
        // The Weibo choice starts ShareSinaAcitivity with the page's url and title, and the share
        // screen finishes itself.
        share.findViewById(R.id.share_sina).performClick();
        Intent sina = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareSinaAcitivity.class.getName(), sina.getComponent().getClassName());
        assertEquals("http://portal.example/?r=show/about", sina.getStringExtra("url"));
        assertEquals("关于我们", sina.getStringExtra("title"));
        assertTrue(share.isFinishing());
        // the Weibo screen sends the text the user edited
        ShareSinaAcitivity sinaScreen = AppTestSupport.open(ShareSinaAcitivity.class, sina);
        final List<com.sina.weibo.sdk.api.share.i> sent = new java.util.ArrayList<>();
        // The private weiboApi field is swapped by reflection for a subclass whose no-argument a()
        // returns true and whose five-argument a records each request in sent and returns true, so
        // the send can be checked without the library's own client.
        ReflectionHelpers.setField(sinaScreen, "weiboApi", new com.sina.weibo.sdk.api.share.f() {
            public boolean a() {
                return true;
            }

            public boolean a(android.app.Activity a, com.sina.weibo.sdk.api.share.i request,
                    com.sina.weibo.sdk.a.a auth, String token, com.sina.weibo.sdk.a.c listener) {
                return sent.add(request);
            }

            public boolean a(Intent intent, com.sina.weibo.sdk.api.share.e.a handler) {
                return false;
            }
        });
        ((android.widget.EditText) sinaScreen.findViewById(R.id.share_sina_edit)).setText("这篇值得一看");
        sinaScreen.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        // The text found through the recorded request's c.a.g chain is the edited text followed by
        // a fixed suffix.
        assertEquals("这篇值得一看@示例平台", sent.get(0).c.a.g);
    }

    /**
     * A published release is offered 1 s after the main screen opens; after the storage
     * permission the package is downloaded, and the signer check refuses a package that is not
     * signed like the installed app. An up-to-date version shows no dialog.
     */
    @Test
    public void automaticUpdate() throws Exception {
        AppTestSupport.useServer();
        // Run first with no release published: after the 1 s offer delay and further settling, no
        // UpdateDialog may be showing.
        RaltafenActivity quiet = AppTestSupport.open(RaltafenActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AppTestSupport.settle(1500);
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        byte[] apk = "stand-in release package".getBytes(StandardCharsets.UTF_8);
        // The published release's name and notes appear in the dialog, and its bytes are what the
        // download must write.
        store().publishRelease(99, "2.1.0", "修复若干问题", apk);
        try {
            final RaltafenActivity main = AppTestSupport.open(RaltafenActivity.class, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
                }
            });
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("版本:2.1.0", text(dialog.getWindow().getDecorView(), R.id.update_rocket_vname));
            assertEquals("修复若干问题", text(dialog.getWindow().getDecorView(), R.id.update_rocket_content));
            // Agreeing asks for WRITE_EXTERNAL_STORAGE before any download, and the grant is then
            // fed back to main by hand.
            dialog.findViewById(R.id.update_rocket_agress).performClick();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
            main.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // The failure toast follows the download, since these bytes cannot pass the signer
            // check.
            waitForToast("更新失败");
            File file = new File(StorageUtil.getDownloadPath(), "raltafen.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            Intent next = shadowOf(main).getNextStartedActivity();
            // Either no activity is started, or what is started is not an ACTION_VIEW, so the
            // refused package is never handed to an installer.
            assertTrue("no installer for an unsigned package", next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
        } finally {
            // An empty release is published again so later tests see no update offer.
            store().publishRelease(0, "", "", new byte[0]);
        }
    }

    /**
     * The application's start restores the saved login ("infokey") and caches the bank list
     * of app/ybankinfo.
     */
    @Test
    public void appStartInit() {
        String mobile = openAccount(0);
        // The current user and the cached bank list are cleared before onCreate runs again, so
        // both must be rebuilt by the start-up code.
        RaltaFenApplication.setUser(null);
        com.raltafen.util.SharedPrefsUtils.putValue(com.raltafen.util.SharedPrefsUtils.BANK_NAME, "");
        RaltaFenApplication.getApplication().onCreate();
        // The login is checked right after onCreate, so it is restored synchronously; the bank
        // list arrives later and is waited for.
        assertEquals(mobile, RaltaFenApplication.getCurrentUser().getMobile());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.raltafen.util.SharedPrefsUtils.getValue(com.raltafen.util.SharedPrefsUtils.BANK_NAME)
                        .contains("工商银行");
            }
        });
    }

    /** The receiver registered at start tells of a lost connection. */
    @Test
    public void networkLostToast() {
        ConnectivityManager cm = (ConnectivityManager) RaltaFenApplication.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The first broadcast goes out while the shadow still reports the default active network;
        // only the second, after it is set to null, must produce the toast.
        RaltaFenApplication.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.settle(50);
        shadowOf(cm).setActiveNetworkInfo(null);
        RaltaFenApplication.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.settle(50);
        assertEquals("网络已断开，请检查网络设置！", ShadowToast.getTextOfLatestToast());
    }

    /** The holdings page polls ADP 011007 every 3 s, so a new position shows up without a tap. */
    @Test
    public void holdingsPolling() {
        openAccount(0);
        transfer(true, "500000");
        // The holdings page is opened before the order is placed through mis, with no tap on the
        // page, so the single row can only appear through the page's own polling.
        final RaltafenActivity main = tradeTab(R.id.radio_button_2);
        mis("011014&BUYORSAL=B&WAREID=AG&PRICE=0&NUM=1&IPADDRESS=&SUBNO=");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.hold_keep_listview);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
    }

    /** The manifest registers GlideCacheModule, so Glide builds its 250 MB cache through it. */
    @Test
    public void glideCacheModuleRegistered() {
        // ManifestParser reads the GlideModule entries from the manifest's metadata; exactly one
        // must be declared, and it must be GlideCacheModule.
        List<GlideModule> modules = new ManifestParser(RaltaFenApplication.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideCacheModule);
    }
}
