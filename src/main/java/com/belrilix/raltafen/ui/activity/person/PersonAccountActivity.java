/*
 * Account screen for the logged-in user: it shows the nickname, mobile number and avatar, toggles
 * and changes the gesture password, replaces the avatar and logs out. The avatar flow runs across
 * several callbacks. The picture dialog chooses camera or album, permission results lead to
 * openCamera or openGallery, onActivityResult passes the image to cropImage, and the crop result
 * is decoded and sent by uploadHeadImage. The gesture checkbox starts other activities rather than
 * changing state itself. onResume resyncs the checkbox from the user object while
 * isUpdatingGestureState is set, so those programmatic changes do not start the activities again.
 */
package com.belrilix.raltafen.ui.activity.person;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.kf5sdk.init.KF5SDKConfig;
import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.bean.UserBean;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.person.login.GestureVertifyActivity;
import com.belrilix.raltafen.ui.activity.person.login.IdentityActivity;
import com.raltafen.util.AppUtil;
import com.raltafen.util.StorageUtil;
import com.raltafen.util.ImageLoader;
import com.raltafen.util.HttpHelper;
import com.raltafen.util.PrefsHelper;
import com.raltafen.util.ToastUtils;
import com.raltafen.util.BitmapUtils;
import com.belrilix.raltafen.widget.LoadingDialog2;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class PersonAccountActivity extends BaseActivity implements View.OnClickListener, PictureDialog.PictureDialogListener {

    private CheckBox gestureCheckBox;
    private View changeGestureView;
    private ImageView headImageView;
    private TextView nickTextView;
    /**
     * Read once in initViews and read again at upload time. If it is null, no checkbox listener is
     * installed and onResume skips its refresh.
     */
    private UserBean currentUser;

    private Uri cameraImageUri; // 拍照所得照片的Uri
    /**
     * Opened for request code 3 in onActivityResult.
     */
    private Uri galleryUri;
    private Uri croppedImageUri; // 裁剪后的照片uri

    /**
     * A new dialog is created for each upload. The HTTP callback dismisses it on both failure and
     * response.
     */
    private LoadingDialog2 loadingDialog;

    // 页面名称。主用于页面统计
    private static final String pageName = PersonAssetsActivity.class.getSimpleName();

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.person_account_layout);
        // Runs right after the layout is set, because the action bar views are found in that
        // layout.
        initActionBar();
    }

    @Override
    protected void initViews() {
        View headIconView = (View) findViewById(R.id.pserson_account_icon);
        View changeNickView = (View) findViewById(R.id.account_nick_show);
        View logoutView = (View) findViewById(R.id.account_logout);
        headImageView = (ImageView) findViewById(R.id.account_head);

        nickTextView = (TextView) findViewById(R.id.account_nick);
        TextView mobileTextView = (TextView) findViewById(R.id.account_moblie);
        gestureCheckBox = (CheckBox) findViewById(R.id.account_cb_pass);
        changeGestureView = (View) findViewById(R.id.account_change_gesture);

        headIconView.setOnClickListener(this);
        changeNickView.setOnClickListener(this);
        changeGestureView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        currentUser = RaltaFenApplication.getLoginUser();
        if (currentUser != null) {
            currentUser = RaltaFenApplication.getLoginUser();
            nickTextView.setText(currentUser.getMember());
            mobileTextView.setText(currentUser.getMobile());
            ImageLoader.getInstance().loadAvatar(this, currentUser.getPic(), headImageView);

            gestureEnabled = currentUser.isGesture();
            gestureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is true only while onResume calls setChecked. The check keeps that
                    // programmatic change from launching an activity as if the user had tapped.
                    if (isUpdatingGestureState == false) {
                        // The checkbox is not reverted here. On return, onResume sets it back from
                        // currentUser.isGesture(), so the box ends up showing whatever the started
                        // activity saved.
                        if (isChecked) {
                            Intent intent = new Intent(PersonAccountActivity.this,
                                    IdentityActivity.class);
                            intent.putExtra("constant", 5);
                            startActivity(intent);
                        } else {
                            // Turning the switch off starts the gesture check with no extras,
                            // unlike the change-gesture row, which passes constant 2 and isChange.
                            Intent intent = new Intent(PersonAccountActivity.this,
                                    GestureVertifyActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_image: // Click back button.
                finishActivity();
                break;
            case R.id.pserson_account_icon:// 点击头像
                PictureDialog pictureDialog = new PictureDialog(this, this);
                pictureDialog.show();
                break;
            case R.id.account_nick_show: // change nick
                startActivity(new Intent(PersonAccountActivity.this, PersonNickActivity.class));
                break;
            case R.id.account_change_gesture: // 修改手势密码
                Intent changeGestureIntent = new Intent(PersonAccountActivity.this, GestureVertifyActivity.class);
                changeGestureIntent.putExtra("constant", 2);
                changeGestureIntent.putExtra("isChange", true);
                startActivity(changeGestureIntent);
                break;
            case R.id.account_logout: // logout
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonAccountActivity.this);
        builder.setTitle("退出登录");
        builder.setMessage("确定退出登录?");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The gesture flags are cleared on the login user before logout() is
                        // called, while getLoginUser() still returns the object being logged out.
                        RaltaFenApplication.getLoginUser().setGesture(false);
                        RaltaFenApplication.getLoginUser().setIsLoginGestures(false);
                        RaltaFenApplication.logout();

                        // Empty strings are stored for the two keys and "fristgesture" is set to
                        // true, so the next login reads preference values from a known starting
                        // point.
                        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_key", "");
                        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putString("tran_pass_key", "");
                        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putBoolean("fristgesture", true);

                        // Re-initialised so that the customer-service SDK gets user info created
                        // after logout.
                        initCustomerService();

                        finishActivity();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    // 客服模块初始化
    private void initCustomerService() {
        KF5SDKConfig.INSTANCE.init(RaltaFenApplication.getApplication(), AppUtil.createUserInfo(), null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored in every case, so the avatar stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:// 拍照
                    // The photo was written to cameraImageUri, which openCamera set before
                    // starting the camera, so data is not read here.
                    cropImage(cameraImageUri); //裁剪
                    break;
                case 2: // 调用相册-图片选取
                    // SDK_INT > 19 means API 20 and up. Those results go through
                    // handleDocumentResult, and lower levels use the returned Uri directly.
                    if (Build.VERSION.SDK_INT > 19) { //4.4以上
                        handleDocumentResult(data);
                    } else { //4.4及以下
                        handleOldGalleryResult(data);
                    }
                    break;
                case 3:
                    try {
                        // If the stream cannot be opened, the code falls back to a thumbnail
                        // bitmap carried in the result intent.
                        uploadHeadImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(galleryUri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        handleDataIntent(data); // 处理intent的数据信息
                    }
                    break;
                case 6709:  // 处理裁剪返回的结果
                    try {
                        // croppedImageUri is the file that cropImage named as the crop output. The
                        // stream is closed in the finally block whether or not decoding succeeds.
                        InputStream croppedStream = getContentResolver().openInputStream(croppedImageUri);
                        try {
                            uploadHeadImage(BitmapFactory.decodeStream(croppedStream));
                        } finally {
                            try {
                                croppedStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the cropped file cannot be opened, the code falls back to the
                        // intent's "data" extra. No upload happens when the intent has no extras.
                        handleDataIntent(data); // 处理intent的数据信息
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 处理intent的数据信息
    private void handleDataIntent(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            uploadHeadImage((Bitmap) extras.getParcelable("data"));
        }
    }

    // 上传头像
    private void uploadHeadImage(Bitmap bp) {
        // The login user is re-read, because the session may have ended since initViews. If it
        // has, nothing is shown or uploaded.
        currentUser = RaltaFenApplication.getLoginUser();
        if (currentUser == null) {
            return;
        }

        loadingDialog = new LoadingDialog2(PersonAccountActivity.this);
        loadingDialog.show();

        String url = ApiUrls.savePicUrl(currentUser.getToken());
        // The bitmap is saved into the image directory under a name made of the current time in
        // milliseconds, so repeated uploads do not overwrite each other's files.
        String picPath = StorageUtil.getImageDir() + File.separator + System.currentTimeMillis();
        final File file = BitmapUtils.saveBitmap(picPath, bp);

        // The same upload callback serves every image source: camera, album or intent thumbnail.
        HttpHelper.getInstance().uploadFile(url, file, "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure leaves the temporary file in place. The file is deleted only after a
                // successful response.
                loadingDialog.dismiss();
                ToastUtils.showShort("网络连接异常");
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // OkHttp calls onResponse off the main thread, so the body is read here and view
                // and dialog work is posted to the UI thread.
                String readBody = null;
                try {
                    readBody = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String responseBody = readBody;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        try {
                            JSONObject jsonObj = new JSONObject(responseBody);
                            // errcode arrives as a string. A non-numeric value throws, and the
                            // catch below reports the upload as failed.
                            switch (Integer.parseInt(jsonObj.getString("errcode"))) {
                                case 0: //成功
                                    // The server returns the picture address URL-encoded, so "%2F"
                                    // becomes "/" before it is stored on the user.
                                    String pic = URLDecoder.decode(jsonObj.getString("pic"), "utf-8");
                                    currentUser.setPic(pic);
                                    // Persists the updated user under "infokey", so the new avatar
                                    // address survives a restart, then redraws the avatar from it.
                                    AppUtil.saveObject(currentUser, "infokey");
                                    ImageLoader.getInstance().loadAvatar(PersonAccountActivity.this, currentUser.getPic(), headImageView);
                                    ToastUtils.showShort("头像上传成功");
                                    if (file != null) {
                                        file.delete();
                                    }
                                    break;
                                default:
                                    // Any errcode other than 0 counts as a failure, and the
                                    // temporary file is kept.
                                    ToastUtils.showShort("头像上传失败");
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showShort("头像上传失败");
                        }
                    }
                });
            }
        });
    }

    // 权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes match those sent by onDialogAlbum (4) and onDialogPhoto (5 for both
        // permissions, 6 for either single one).
        switch (requestCode) {
            case 4: //打开相册权限请求
                // Code 4 asks only for storage, so index 0 holds that permission's result.
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 5: //相机和存储权限请求
                // Code 5 asks for camera and storage in that order, so both indices must be
                // granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6: //打开相机权限请求
                // Code 6 is used for either single missing permission. Index 0 holds whichever one
                // was requested, and the other was already granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    // >4.4处理调用相册返回的结果
    @TargetApi(19)
    private void handleDocumentResult(Intent data) {
        Uri uri = data.getData();
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "type:number". For example, "image:42" yields
                // the selection "_id=42" against external images.
                String id = docId.split(":")[1]; // 解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The download document id is parsed as a long. A non-numeric id falls back to
                // querying the document Uri itself.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    imagePath = getDataColumn(uri, null);
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getDataColumn(uri, null);
        } else {
            imagePath = getDataColumn(uri, null);
        }
        // 根据图片路径进行裁剪
        if (imagePath == null) {
            // If no file path could be found, the content Uri is passed to the crop step as it is.
            cropImage(uri);
            return;
        }
        cropImage(Uri.fromFile(new File(imagePath)));
    }

    // 4.4及以下直接使用返回的Uri
    private void handleOldGalleryResult(Intent data) {
        Uri selectedImage = data.getData();
        cropImage(selectedImage);
    }

    // 查询数据源的数据
    private String getDataColumn(Uri uri, String selection) {
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // Queries all columns (null projection) with the given selection, and reads the image data
        // column from the first row.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            // Only the first row is read. The result is null if the cursor is null or empty,
            // or has no data column.
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return path;
    }

    // 裁剪图片
    private void cropImage(Uri sourceUri) {
        // The crop output is always the same cache file, overwritten on each crop. It is read back
        // for the crop result in onActivityResult.
        croppedImageUri = Uri.fromFile(new File(getCacheDir(), "cropped.png"));
        Crop.of(sourceUri, croppedImageUri)
                .a(200, 200)
                .asSquare()
                .a(PersonAccountActivity.this);
    }

    @Override
    protected void onResume() {
        StatService.onResume(this);
        StatService.onPageStart(this, pageName);
        super.onResume();

        // Guarded for the same null case as initViews, where no listener was set.
        if (currentUser != null) {
            // The flag is raised around setChecked so the checkbox listener ignores this resync.
            isUpdatingGestureState = true;
            nickTextView.setText(currentUser.getMember());
            boolean isGesture = currentUser.isGesture();
            gestureCheckBox.setChecked(isGesture);
            // The change-gesture row is shown only while a gesture password is enabled.
            changeGestureView.setVisibility(isGesture ? View.VISIBLE : View.GONE);
            isUpdatingGestureState = false;
        }
    }

    private boolean gestureEnabled = false;
    private boolean isUpdatingGestureState = false;// 正在更新手势开关的状态

    @Override
    public void onDialogPhoto() {
        //获取相机相应权限和手机存储相应权限
        boolean hasCameraPermission = (ContextCompat.checkSelfPermission(PersonAccountActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        boolean hasStoragePermission = (ContextCompat.checkSelfPermission(PersonAccountActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        // The four branches cover every combination of the two permissions. Only when both are
        // held is the camera opened at once. Otherwise the request result leads there through
        // onRequestPermissionsResult.
        if (!hasCameraPermission && !hasStoragePermission) { // 两个权限都没有赋予。去请求权限
            ActivityCompat.requestPermissions(PersonAccountActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        } else if (hasCameraPermission && !hasStoragePermission) { // 请求存储权限
            ActivityCompat.requestPermissions(PersonAccountActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
        } else if (!hasCameraPermission && hasStoragePermission) { // 请求拍照权限
            ActivityCompat.requestPermissions(PersonAccountActivity.this, new String[]{Manifest.permission.CAMERA}, 6);
        } else if (hasCameraPermission && hasStoragePermission) { // 两个权限都有了，执行打开相机
            openCamera();
        }
    }

    // 打开系统相机并保存所拍图片
    private void openCamera() {
        // Any previous temporary photo is deleted and an empty file is created, so the camera
        // writes to a fresh file at a fixed path.
        File outputImage = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 7.0及以上
            // 把文件地址转换为Uri格式
            cameraImageUri = FileProvider.getUriForFile(PersonAccountActivity.this, "com.belrilix.raltafen.fileprovider", outputImage);
        } else {
            cameraImageUri = Uri.fromFile(outputImage);
        }

        if (cameraImageUri != null) { // 启动相机程序
            // The camera writes the full image to EXTRA_OUTPUT, and request code 1 sends it to
            // cropImage.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDialogAlbum() {
        // SDK_INT > 22 means API 23 and up, where runtime permissions and checkSelfPermission
        // exist. Lower levels grant storage access at install time.
        if (Build.VERSION.SDK_INT > 22) { //android6.0以上需要申请运行时权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PersonAccountActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    // 从系统图库选择图片
    private void openGallery() {
        File outputImage = new File(Environment.getExternalStorageDirectory(), "output_image.jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cameraImageUri is reassigned here as well, so it points at this file after the album is
        // opened.
        cameraImageUri = Uri.fromFile(outputImage);

        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        //设置输出文件为cameraImageUri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // The album result arrives as request code 2, and the picked image is read from the
        // intent's data Uri.
        startActivityForResult(intent, 2);
    }

    private void initActionBar() {
        ImageView back = (ImageView) this.findViewById(R.id.actionbar_back_image);
        TextView title = (TextView) this.findViewById(R.id.actionbar_title_center_text);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("我的账号");
        back.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // Ends the page statistics begun in onResume, using the same page name.
        StatService.onPause(this);
        StatService.onPageEnd(this, pageName);
        super.onPause();
    }
}
