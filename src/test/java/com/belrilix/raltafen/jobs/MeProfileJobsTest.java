/*
 * Runs the Me header and account screen flows with native graphics, so drawn pixels can be read
 * and compared with the stub server's Store. Avatar checks take a pixel from the server's picture
 * and poll the ImageView's centre colour through centreColour and near until they match, which
 * waits out image loading and cross-fades. Permission flows are driven by hand: the test reads the
 * requested permissions from the shadow activity, then calls onRequestPermissionsResult with
 * chosen grant results. Gallery and crop results are fed back with receiveResult in the order the
 * app started them.
 */
package com.belrilix.raltafen.jobs;

import static com.belrilix.raltafen.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.raltafen.AppTestSupport;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.ui.activity.RaltafenActivity;
import com.belrilix.raltafen.ui.activity.person.PersonAccountActivity;
import com.belrilix.raltafen.ui.activity.person.PersonNickActivity;
import com.belrilix.raltafen.ui.activity.person.login.LoginActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.Store;

/** The Me header, changing the avatar and changing the nickname. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeProfileJobsTest {

    @Before
    public void setUp() {
        // Runs before every test.
        MeSetup.before();
    }

    /** Logged out the header offers 登录/注册; logged in it shows the nickname. */
    @Test
    public void meHeader() throws Exception {
        // Clears the user, so the header shows its logged-out state.
        RaltaFenApplication.setUser(null);
        RaltafenActivity main = MeSetup.meTab();
        TextView login = (TextView) main.findViewById(R.id.person_content_login);
        assertEquals("登录/注册", login.getText().toString());
        // Logged out, the avatar is not clickable; only the login text leads on.
        assertFalse(main.findViewById(R.id.person_head).isClickable());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), MeSetup.nextStarted(main).getComponent().getClassName());

        String mobile = MeSetup.registerMember();
        // Nickname and picture are set in the store before login, so the login answer carries
        // them.
        Store.Member member = MeSetup.store().member(mobile);
        member.nickname = "稀土老张" + mobile.substring(7);
        member.pic = "/img/avatar_" + mobile + ".png";
        UserBean user = MeSetup.login(mobile);
        main = MeSetup.meTab();
        login = (TextView) main.findViewById(R.id.person_content_login);
        assertEquals(member.nickname, login.getText().toString());
        // The reference colour is pixel (10, 10) of the picture served at the user's address; near
        // allows for decode rounding.
        final int avatar = BitmapFactory.decodeStream(new URL(user.getPic()).openStream()).getPixel(10, 10);
        final ImageView head = (ImageView) main.findViewById(R.id.person_head);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return near(centreColour(head.getDrawable()), avatar);
            }
        });
        // Logged in, the avatar becomes clickable and opens the account screen.
        main.findViewById(R.id.person_head).performClick();
        assertEquals(PersonAccountActivity.class.getName(), MeSetup.nextStarted(main).getComponent().getClassName());
    }

    /** A member without a nickname sees the placeholder, and the open-account entry until signed. */
    @Test
    public void meHeaderWithoutNickname() {
        // loggedInMember leaves the nickname empty, so the header shows its placeholder.
        MeSetup.loggedInMember();
        RaltafenActivity main = MeSetup.meTab();
        assertEquals("暂无昵称", text(main, R.id.person_content_login));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.person_content_item_njs_kaihu).getVisibility());
    }

    /**
     * Avatar -> PictureDialog -> gallery (storage permission) -> crop -> upload to
     * member/savepic; the server keeps the picture and the app shows the URL it returned.
     */
    @Test
    public void changeAvatar() throws Exception {
        UserBean user = MeSetup.loggedInMember();
        PersonAccountActivity account = openAccountScreen();

        account.findViewById(R.id.pserson_account_icon).performClick();
        Dialog dialog = MeSetup.latestDialog();
        assertTrue(dialog.isShowing());
        // Choosing the gallery closes the dialog before the permission request.
        dialog.findViewById(R.id.person_picture_galery).performClick();
        assertFalse(dialog.isShowing());

        ShadowActivity shadow = shadowOf(account);
        // The storage request uses code 4.
        ShadowActivity.PermissionsRequest ask = shadow.getLastRequestedPermission();
        assertEquals(4, ask.requestCode);
        // The permission is granted on the application shadow before the result is delivered, so
        // any later permission check by the app also passes.
        shadowOf(RaltaFenApplication.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        account.onRequestPermissionsResult(4, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 320 by 240 PNG filled with the colour isPicked looks for.
        File picked = picture(new File(account.getCacheDir(), "picked.png"), 320, 240);
        // Hands the gallery's result back as a file URI; the app answers by starting the crop.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The crop screen is the device's: run the stand-in and hand its result back.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup() runs the crop activity through its lifecycle, and its result code and intent are
        // delivered back as the app's crop result.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        AppTestSupport.waitForToast("头像上传成功");
        String pic = MeSetup.store().member(user.getMobile()).pic;
        // The server stores uploads under "/files/", and the user's picture must point at the same
        // address.
        assertTrue(pic, pic.contains("/files/"));
        assertEquals(pic, user.getPic());
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(pic).openStream());
        // The 320 by 240 picture comes back 200 by 200 after cropping and upload.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // the screen shows the picture loaded back from that address
        final ImageView head = (ImageView) account.findViewById(R.id.account_head);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches once the account head shows the picked colour loaded from the uploaded
                // address.
                return isPicked(centreColour(head.getDrawable()));
            }
        });
    }

    /** Camera path: both permissions asked with code 5; refused -> toast, granted -> the camera opens. */
    @Test
    public void avatarCameraNeedsPermissions() {
        MeSetup.loggedInMember();
        PersonAccountActivity account = openAccountScreen();
        // Calls the dialog's camera choice directly instead of tapping through the dialog.
        account.onDialogPhoto();
        ShadowActivity.PermissionsRequest ask = shadowOf(account).getLastRequestedPermission();
        assertEquals(5, ask.requestCode);
        // The camera path asks for two permissions together, with code 5.
        assertEquals(2, ask.requestedPermissions.length);
        shadowOf(account).getNextStartedActivityForResult(); // the system's permission prompt
        // With one of the two denied, the app shows a toast and must not start the camera.
        account.onRequestPermissionsResult(5, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请先设置权限", MeSetup.toast());
        ShadowActivity.IntentForResult none = shadowOf(account).getNextStartedActivityForResult();
        // Passes whether nothing was started or something other than a capture intent was started.
        assertTrue(none == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(none.intent.getAction()));

        account.onRequestPermissionsResult(5, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both granted, the camera starts for result with code 1 and an output location.
        ShadowActivity.IntentForResult camera = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** 我的账号 -> 昵称 -> PersonNickActivity, save a new nickname via member/savenickname. */
    @Test
    public void changeNickname() {
        UserBean user = MeSetup.loggedInMember();
        // The controller is kept so the account screen can be paused and resumed later.
        ActivityController<PersonAccountActivity> accountCtl = accountController();
        PersonAccountActivity account = accountCtl.get();
        account.findViewById(R.id.account_nick_show).performClick();
        PersonNickActivity nick = AppTestSupport.follow(account, PersonNickActivity.class);

        String name = "白银猎手" + user.getMobile().substring(7);
        ((EditText) nick.findViewById(R.id.nick_edit)).setText(name);
        nick.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        AppTestSupport.waitForToast("修改昵称成功");
        // A successful save closes the nickname screen, and both the store and the in-memory user
        // hold the new name.
        assertTrue(nick.isFinishing());
        assertEquals(name, MeSetup.store().member(user.getMobile()).nickname);
        assertEquals(name, user.getMember());

        // Pausing and resuming makes the account screen rebind and show the new nickname.
        accountCtl.pause().resume();
        assertEquals(name, text(account, R.id.account_nick));
    }

    /**
     * Nickname rules: "*" is refused before any request; a name another member has gets
     * 修改昵称失败; saving the unchanged name (15052) counts as success.
     */
    @Test
    public void nicknameRules() {
        UserBean user = MeSetup.loggedInMember();
        String mobile = user.getMobile();
        PersonNickActivity nick = AppTestSupport.open(PersonNickActivity.class, null);
        EditText edit = (EditText) nick.findViewById(R.id.nick_edit);

        edit.setText("a*b");
        // "*" is refused in the app; after a short settle the store's nickname is still empty, so
        // no save reached it.
        nick.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        assertEquals("不能包含*号", MeSetup.toast());
        AppTestSupport.settle(200);
        assertEquals("", MeSetup.store().member(mobile).nickname);

        // A name another member already has is refused by the server; the screen stays open and
        // nothing changes.
        String taken = "银河交易员"; // a seeded member's nickname
        edit.setText(taken);
        nick.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        AppTestSupport.waitForToast("修改昵称失败");
        assertFalse(nick.isFinishing());
        assertEquals("", MeSetup.store().member(mobile).nickname);

        // Store and user are set to the same name, so saving "老张" leaves it unchanged, and this
        // must still count as success.
        MeSetup.store().member(mobile).nickname = "老张";
        user.setMember("老张");
        edit.setText("老张");
        nick.findViewById(R.id.actionbar_title_optional_add_tv).performClick();
        AppTestSupport.waitForToast("修改昵称成功");
        assertTrue(nick.isFinishing());
    }

    private static PersonAccountActivity openAccountScreen() {
        // Returns the account activity from a controller that has already been set up.
        return accountController().get();
    }

    /** Me tab -> avatar -> 我的账号, as a user reaches it. */
    private static ActivityController<PersonAccountActivity> accountController() {
        RaltafenActivity main = MeSetup.meTab();
        // Reaches the account screen the way a user does, through the avatar tap.
        main.findViewById(R.id.person_head).performClick();
        Intent next = MeSetup.nextStarted(main);
        assertEquals(PersonAccountActivity.class.getName(), next.getComponent().getClassName());
        // Builds the activity from the intent the tap started, rather than from a fresh one.
        return Robolectric.buildActivity(PersonAccountActivity.class, next).setup();
    }

    private static boolean isPicked(int colour) {
        // The colour picture() fills the picked file with.
        return near(colour, Color.rgb(200, 120, 40));
    }

    /** Two colours alike but for the rounding of a 16-bit decode. */
    private static boolean near(int a, int b) {
        // Requires full opacity and every channel within 11. For example, red 200 against 206
        // passes, but 200 against 212 fails. The alpha test means the 0 that centreColour returns
        // for no drawable never matches.
        return Color.alpha(a) == 255 && Math.abs(Color.red(a) - Color.red(b)) < 12
                && Math.abs(Color.green(a) - Color.green(b)) < 12 && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /** The colour in the middle of what a drawable shows (the last layer of a cross-fade). */
    private static int centreColour(Drawable d) {
        // No drawable yet gives 0, which near rejects, so polls keep waiting.
        if (d == null) {
            return 0;
        }
        // In a cross-fade the last layer is the incoming image, so that layer is drawn.
        if (d instanceof TransitionDrawable) {
            TransitionDrawable t = (TransitionDrawable) d;
            d = t.getDrawable(t.getNumberOfLayers() - 1);
        }
        // Draws the drawable into a 100 by 100 bitmap and reads its centre pixel at (50, 50).
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 100, 100);
        d.draw(new Canvas(b));
        return b.getPixel(50, 50);
    }

    private static File picture(File file, int width, int height) throws Exception {
        // The bitmap is filled with the single colour isPicked checks and written as a PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
