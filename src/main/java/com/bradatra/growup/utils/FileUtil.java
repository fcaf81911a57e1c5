/*
 * Gathers file helpers: reading a stream into a string, choosing a cache directory, writing a
 * bitmap to a path, and creating files, directories and temporary files. The cache directory is on
 * external storage when it is mounted and on internal storage otherwise. bitmapWriteToCacheDir
 * relies on CreateFile to clear any old file and make missing parent directories first, and
 * createTempFile relies on createDir for a missing directory. Failures are printed and reported as
 * false or null rather than thrown.
 */
package com.bradatra.growup.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * 将输入流转换为字符串
     *
     * @param inputStream
     * @return
     */
    public static String inputStream2String(InputStream inputStream) {
        // Copies one byte at a time and decodes with the platform default charset. The stream is
        // left open, and an IOException returns whatever was read up to that point.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int temp = 0;
        try {
            while ((temp = inputStream.read()) != (-1)) {
                byteArrayOutputStream.write(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return byteArrayOutputStream.toString();
    }

    /**
     * 判断存储卡是否可以用
     *
     * @return
     */
    public static boolean hasExternalStorage() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取缓存路径
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDirForFile(Context context, String uniqueName) {
        // Makes the same directory choice as getDiskCacheDirForPath, but returns a File with
        // uniqueName appended and no trailing separator.
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * 获取缓存路径
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static String getDiskCacheDirForPath(Context context, String uniqueName) {
        String cachePath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // A null uniqueName returns the bare cache root with no trailing slash; otherwise the path
        // ends in "/", e.g. ".../cache/img/".
        if (uniqueName != null) {
            cachePath = cachePath + File.separator + uniqueName + "/";
        }
        return cachePath;
    }

    /**
     * 获取外存的cache路径
     *
     * @param context
     * @return
     */
    public static File getExternalCacheDir(Context context) {
        // Builds the app-specific path under the external storage root by hand, e.g.
        // <root>/Android/data/<package>/cache/, whether or not that directory exists.
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * 将bitmap对象缓存到本地，路径由调用地址控制
     *
     * @param bitmap
     * @param bitmapCachePath
     */
    public static void bitmapWriteToCacheDir(Bitmap bitmap, String bitmapCachePath) {
        if (bitmapCachePath == null) return;

        FileOutputStream fo = null;
        try {
            // CreateFile deletes any existing file and recreates it empty, so a successful write
            // replaces old content; if CreateFile fails, nothing is written.
            if (CreateFile(bitmapCachePath)) {
                fo = new FileOutputStream(new File(bitmapCachePath));
                // The quality value of 50 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.flush();
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param destFileName：文件名,包含路径
     * @return 如果创建成功，则返回true，否则返回false
     */
    public static boolean CreateFile(String destFileName) {
        boolean result = false;
        File file = new File(destFileName);
        // An existing file is deleted here and recreated below, so callers end up with a fresh
        // empty file.
        if (file.exists()) {
            System.out.println("创建单个文件" + destFileName + "失败，目标文件已存在！");
            file.delete();
        }

        if (destFileName.endsWith(File.separator)) {
            System.out.println("创建单个文件" + destFileName + "失败，目标不能是目录！");
            return result;
        }
        //判断目标文件所在的目录是否存在
        if (!file.getParentFile().exists()) {
            //如果目标文件所在的目录不存在，则创建父目录
            System.out.println("目标文件所在路径不存在，准备创建。。。");
            // mkdirs creates every missing ancestor; false here means the parent chain could not
            // be made.
            if (!file.getParentFile().mkdirs()) {
                System.out.println("创建目录文件所在的目录失败！");
                return result;
            }
        }
        //创建目标文件
        try {
            if (file.createNewFile()) {
                System.out.println("创建单个文件" + destFileName + "成功！");
                result = true;
            } else {
                System.out.println("创建单个文件" + destFileName + "失败！");
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("创建单个文件" + destFileName + "失败！");
        }
        return result;
    }

    /**
     * @param destDirName：存放文件的目录
     * @return 如果创建成功，则返回true，否则返回false
     */
    public static boolean createDir(String destDirName) {
        boolean result = false;
        File dir = new File(destDirName);
        // An existing directory counts as failure, which is why createTempFile checks existence
        // before calling this.
        if (dir.exists()) {
            System.out.println("创建目录" + destDirName + "失败，目标目录已存在！");
        } else {
            //创建目录
            if (!destDirName.endsWith(File.separator)) {
                // The added separator only changes the logged text; dir was already built from the
                // original name.
                destDirName = destDirName + File.separator;
            }
            if (dir.mkdirs()) {
                System.out.println("创建目录" + destDirName + "成功！");
                result = true;
            } else {
                System.out.println("创建目录" + destDirName + "失败！");
            }
        }
        return result;
    }

    /**
     * 创建临时文件
     *
     * @param prefix：前缀
     * @param suffix：后缀
     * @param dirName：存放临时文件的目录
     * @return 如果创建成功则返回文件的绝对路径，否则返回null
     */
    public static String createTempFile(String prefix, String suffix, String dirName) {
        File tempFile = null;
        // A null dirName uses the system default temp directory; otherwise the directory is
        // created when missing. Either way the result is the new file's canonical path, or null on
        // failure.
        if (dirName == null) {
            try {
                //在默认文件夹下创建临时文件
                tempFile = File.createTempFile(prefix, suffix);
                //返回临时文件的路径
                return tempFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("创建临时文件失败" + e.getMessage());
                return null;
            }
        } else {
            File dir = new File(dirName);
            //如果临时文件所在目录不存在，首先创建
            if (!dir.exists()) {
                if (!createDir(dirName)) {
                    System.out.println("创建临时文件失败，不能创建临时文件所在目录！");
                    return null;
                }
            }
            try {
                //在指定目录下创建临时文件
                tempFile = File.createTempFile(prefix, suffix, dir);
                return tempFile.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("创建临时文件失败" + e.getMessage());
                return null;
            }
        }
    }

}
