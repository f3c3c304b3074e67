/*
 * Lets a logged-in user write a short text post with up to three pictures and upload it. Picture
 * slots open the system picker after the storage permission is granted; the chosen image is
 * decoded into PhotoHolder and shown, and filling a slot reveals the next one. A long press
 * removes a slot's picture and redraws the slots from PhotoHolder's show count. Release saves the
 * held bitmaps as files and uploads them with the text, and on success returns result code 2 with
 * "hasChange" true to the list screen. onDestroy releases PhotoHolder and deletes the image folder
 * used for the upload files.
 */
package com.belrilix.raltafen.ui.activity.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilix.raltafen.RaltaFenApplication;
import com.belrilix.raltafen.R;
import com.belrilix.raltafen.config.ApiUrls;
import com.belrilix.raltafen.ui.activity.BaseActivity;
import com.belrilix.raltafen.ui.activity.home.utils.PhotoHolder;
import com.raltafen.util.BitmapUtils;
import com.raltafen.util.HttpHelper;
import com.raltafen.util.LoadingDialogManager;
import com.raltafen.util.StorageUtil;
import com.raltafen.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class ShowBillEditActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Extra key for the boolean result that ShowBillActivity reads under request code 2.
     */
    public static final String EDIT_REQ_KEY = "hasChange";
    public static final String TAG = "ShowBillEditActivity";
    private final int imageLimit = 1;

    private EditText contentEdit;
    private TextView countText;
    private TextView releaseView;
    /**
     * One-based number of the slot the next picked image goes into: 1 to 3, set by onClick and
     * read in showSelectedImage.
     */
    private int selectedIndex = 1;
    /**
     * The three picture slots in order; index i here matches PhotoHolder index i.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /**
     * Built in initData around the add-button bitmap, which findPhoto is paired with for empty
     * slots; released in onDestroy.
     */
    private PhotoHolder photoAdapter;
    private Handler mainHandler = RaltaFenApplication.getMainHandler();
    private boolean uploading = false;

    @Override
    protected void setupContentView(Bundle savedInstanceState) {
        setContentView(R.layout.h2_showbill_edit_layout);
        getWindow().setBackgroundDrawable(null);
        // The title bar and the slot list are set up here, before initViews and initData use them.
        initTitleBar();
        initImageViews();
    }

    private void initTitleBar() {
        ImageView backImage = (ImageView) findViewById(R.id.actionbar_back_image);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.actionbar_title_center_text);
        titleView.setText("发布动态");
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        contentEdit = (EditText) findViewById(R.id.h2_showbill_edit_edit);
        countText = (TextView) findViewById(R.id.h2_showbill_edit_count);
        releaseView = (TextView) findViewById(R.id.h2_showbill_edit_release);
    }

    private void initImageViews() {
        // The size check keeps the three slots from being added twice if this runs again.
        if(imageViews != null && imageViews.size() == 0){
            imageViews.add((ImageView) findViewById(R.id.h2_showbill_edit_img_frist));
            imageViews.add((ImageView) findViewById(R.id.h2_showbill_edit_img_second));
            imageViews.add((ImageView) findViewById(R.id.h2_showbill_edit_img_third));
        }
    }

    @Override
    protected void initData() {
        // initData needs releaseView, contentEdit and the slot list to be set before it runs.
        if(photoAdapter == null){
            photoAdapter = new PhotoHolder(BitmapFactory.decodeResource(getResources(), R.mipmap.h2_showbill_edit_add_nomal));
        }
        if(imageViews.size() > 0){
            for(ImageView child : imageViews){
                child.setOnClickListener(this);
                child.setOnLongClickListener(this);
            }
        }
        releaseView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against 150, so 12 characters give "12/150字".
                countText.setText(charSequence.length()+"/150"+"字");
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }

    @Override
    public boolean onLongClick(View view) {
        // Ids outside the three slots remove nothing but still redraw the slots.
        switch (view.getId()) {
            case R.id.h2_showbill_edit_img_frist:
                photoAdapter.removePhoto(0);
                break;
            case R.id.h2_showbill_edit_img_second:
                photoAdapter.removePhoto(1);
                break;
            case R.id.h2_showbill_edit_img_third:
                photoAdapter.removePhoto(2);
                break;
        }
        // Slots below the show count are visible and show the held photo, or the add bitmap when
        // findPhoto gives null; the rest are hidden. With a count of 2, slots 0 and 1 show and
        // slot 2 is hidden.
        int count = photoAdapter.getShowCount();
        for(int position = 0; position < imageViews.size(); position++){
            if(position < count){
                imageViews.get(position).setVisibility(View.VISIBLE);
                imageViews.get(position).setImageBitmap(
                        photoAdapter.findPhoto(position) == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.h2_showbill_edit_add_nomal)
                                : photoAdapter.findPhoto(position));
            }else{
                imageViews.get(position).setVisibility(View.INVISIBLE);
            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.h2_showbill_edit_img_frist:
                selectedIndex = 1;
                getBitMapForAlbum();
                break;
            case R.id.h2_showbill_edit_img_second:
                // Slots 2 and 3 ignore taps while hidden; slot 1 is always open.
                if(view.getVisibility() != View.INVISIBLE) {
                    selectedIndex = 2;
                    getBitMapForAlbum();
                }
                break;
            case R.id.h2_showbill_edit_img_third:
                if(view.getVisibility() != View.INVISIBLE) {
                    selectedIndex = 3;
                    getBitMapForAlbum();
                }
                break;
            case R.id.h2_showbill_edit_release:
                String content = contentEdit.getText().toString().trim();
                // Text is trimmed first, so whitespace alone counts as empty and is not sent.
                if(!TextUtils.isEmpty(content)){
                    releaseContent(content);
                }else{
                    ToastUtils.showShort("文本不能为空");
                }
                break;
            case R.id.actionbar_back_image:
                finishActivity();
                break;
        }
    }

    public void releaseContent(String content) {
        LoadingDialogManager.getInstance().showLoading(ShowBillEditActivity.this,"正在发布...");
        // Needs the current user's token; the list screen only opens this screen after checking
        // the user is logged in.
        String url = ApiUrls.billSaveUrl(RaltaFenApplication.getCurrentUser().getToken());
        // The HTTP callback may run off the main thread, so every toast in it goes through
        // toastRunOnUiThread.
        HttpHelper.getInstance().uploadFiles(url, performBitmap2File(), content, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                toastRunOnUiThread("提交失败，请检查网络设置!");
                LoadingDialogManager.getInstance().dismissLoading();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The loading dialog is closed before parsing, so it closes on every response,
                // whatever the error code.
                LoadingDialogManager.getInstance().dismissLoading();
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    int errcode = obj.getInt("errcode");
                    if(errcode == 0){
                        finishWithChange();
                    } else if(errcode == 320061) {
                        toastRunOnUiThread("请勿频繁发送消息!");
                    } else {
                        toastRunOnUiThread("输入的内容有误,请重新输入!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toastRunOnUiThread("输入的内容有误!");
                }
            }
        });
    }

    public void toastRunOnUiThread(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShort(message);
            }
        });
    }

    public List<File> performBitmap2File(){
        // Saves each held photo under the image folder with one timestamp prefix plus the index,
        // so two photos become "<millis>0" and "<millis>1"; with no photos the list is empty and
        // only text is sent.
        int count = photoAdapter.getPhotoCount();
        List<File> fileList = new ArrayList<>();
        String prefix = StorageUtil.getImageDir() + File.separator + System.currentTimeMillis();
        if(count > 0){
            for (int i = 0; i < count; i++) {
                File item = BitmapUtils.saveBitmap(prefix + i,photoAdapter.getPhoto(i));
                fileList.add(item);
            }
        }
        return fileList;
    }

    public void getBitMapForAlbum() {
        // Asks for the storage permission with request code 1; onRequestPermissionsResult opens
        // the picker once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            openAlbum();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        // Request code 1 here is the one onActivityResult handles; the permission request's code 1
        // comes back through a different callback.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled picks are ignored, so the current slot keeps its picture.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    LoadingDialogManager.getInstance().showLoading(this,"正在加载...");
                    // The image is decoded 200 ms later on mainHandler, after the loading dialog
                    // has been shown; both handlers close the dialog when done.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 19) { // 4.4及以上系统使用这个方法处理图片
                                handlePickedIntent(data);
                            } else { // 4.4以下系统使用这个方法处理图片
                                handleLegacyResult(data);
                            }
                        }
                    }, 200);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grant array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    /**
     * 在本地图片选择完毕以后显示图片
     */
    private void showSelectedImage(String path) {
        // Decodes the file into PhotoHolder at the zero-based index, then shows it in the slot and
        // reveals the next slot if hidden, so slots open in order: filling slot 1 shows slot 2,
        // filling slot 2 shows slot 3.
        photoAdapter.setPhoto(selectedIndex - 1,BitmapUtils.decodeFile(path));
        switch (selectedIndex) {
            case 1:
                imageViews.get(0).setImageBitmap(photoAdapter.getPhoto(selectedIndex - 1));
                if(imageViews.get(1).getVisibility() == View.INVISIBLE){
                    imageViews.get(1).setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                imageViews.get(1).setImageBitmap(photoAdapter.getPhoto(selectedIndex - 1));
                if(imageViews.get(2).getVisibility() == View.INVISIBLE){
                    imageViews.get(2).setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                imageViews.get(2).setImageBitmap(photoAdapter.getPhoto(selectedIndex - 1));
                break;
            default:
                ToastUtils.showShort("操作失败！");
                break;
        }
    }

    @TargetApi(19)
    private void handlePickedIntent(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Document URIs hold an id that must be resolved through a provider; other URIs are read
        // directly or queried.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "type:number", so "image:42" yields "42" and
                // the selection "_id=42" against external images.
                String id = docId.split(":")[1];
                String selections = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selections);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // For downloads, a document id that is a numeric row id is appended to the
                // public downloads URI.
                try {
                    // A download id that is not a number gives NumberFormatException, and the path
                    // stays null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
                    imagePath = queryFilePath(contentUri, null);
                } catch (NumberFormatException e) {
                    imagePath = null;
                }
            }
        } else {
            // A file URI already holds the path; content and any other scheme are queried for the
            // DATA column.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = queryFilePath(uri, null);
            } else {
                imagePath = queryFilePath(uri, null);
            }
        }
        showSelectedImage(imagePath);
        LoadingDialogManager.getInstance().dismissLoading();
    }

    /**
     * Returns null when the query gives no cursor, no rows or no DATA column.
     */
    private String queryFilePath(Uri uri, String select) {
        String path = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        // All columns are queried and DATA is looked up by name, so a provider without that column
        // gives -1 and the path stays null.
        Cursor cursor = getContentResolver().query(uri,null,select,null,null);
        if (cursor != null){
            if (cursor.moveToFirst()){
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    path = cursor.getString(column);
                }
            }
            // The cursor is closed whether or not a row or the column was found.
            cursor.close();
        }
        return path;
    }

    private void handleLegacyResult(Intent data) {
        // Before API 19 the picker's URI is queried straight for the DATA column.
        String imagePath = queryFilePath(data.getData(),null);
        showSelectedImage(imagePath);
        LoadingDialogManager.getInstance().dismissLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, since held-key repeats are ignored; back sends "hasChange"
        // false so the list screen keeps its data.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra(EDIT_REQ_KEY,false);
            setResult(2,intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithChange() {
        Intent intent = new Intent();
        // True makes ShowBillActivity clear its list and load again.
        intent.putExtra(EDIT_REQ_KEY,true);
        setResult(2,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        photoAdapter.release();
        // Deletes the whole image folder, removing the files that performBitmap2File wrote for the
        // upload.
        StorageUtil.deleteDir(StorageUtil.getImageDir());
        super.onDestroy();
    }
}
