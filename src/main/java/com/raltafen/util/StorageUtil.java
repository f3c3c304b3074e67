package com.raltafen.util;

import android.content.Context;
import android.os.Environment;

import com.belrilix.raltafen.RaltaFenApplication;

import java.io.File;

/**
 * 类说明：存储目录工具类。外部存储可用时放在 <外部存储>/raltafen 下，否则放在应用私有目录下。
 */
public class StorageUtil {
    private static final String ROOT_NAME = "raltafen";

    private static File root() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
        }
        Context context = RaltaFenApplication.getApplication();
        return new File(context.getFilesDir(), ROOT_NAME);
    }

    /**
     * 返回子目录路径（不存在时创建），创建失败返回""
     */
    private static String dir(String name) {
        File dir = new File(root(), name);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getAbsolutePath();
        }
        return "";
    }

    /**
     * 上传前临时存放图片的目录，用完后由调用者删除
     */
    public static String getImageDir() {
        return dir("image");
    }

    /**
     * 安装包下载目录
     */
    public static String getDownloadPath() {
        return dir("download");
    }

    /**
     * 保存网页图片的目录
     */
    public static String getSaveDirPath() {
        return dir("save");
    }

    /**
     * 删除目录及其中所有文件
     */
    public static void deleteDir(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
