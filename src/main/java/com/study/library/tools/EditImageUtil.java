/*
 * Manages photo files for a lazily created singleton. createFilePath builds timestamped .jpg paths
 * under DCIM/xiaolaoshi on external storage and can remember the path as saveFilePath, which
 * saveBitmap then writes to. clearImageCache deletes that folder recursively. The rotate methods
 * return a rotated copy, or the input bitmap when rotation fails. The class also exposes public
 * size limits and four integer codes.
 */
package com.study.library.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EditImageUtil {

    private static EditImageUtil instance;
    public static final int bitmapWidth = 800;
    public static final int bitmapHeight = 800;
    public static final int headBitmapWidth = 300;
    public static final int headBitmapHeight = 300;

    public static final int PHOTORESOULT = 1003;
    public static final int PHOTOOK = 1001;
    public static final int PHOTOTAKE = 1000;
    public static final int PHOTOCHOOSE = 1002;
    private String dirName = "xiaolaoshi";
    private String saveFilePath;

    public static EditImageUtil getInstance() {
        if (instance == null) {
            instance = new EditImageUtil();
        }
        return instance;
    }

    public String getFilePath() {
        return saveFilePath;
    }

    /**
     * Only forgets the remembered path; the file on disk is kept.
     */
    public void removeImageFile() {
        saveFilePath = null;
    }

    /**
     * Returns null after showing a toast when storage is not mounted; when isSave is false, the
     * path is returned but not remembered.
     */
    public String createFilePath(Context context, boolean isSave) {
        String filePath = null;
        String dirPath = null;

        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            dirPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + dirName;

            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                if (dirFile.mkdir()) {
                    LogTool.log("创建文件夹成功！");
                } else {
                    LogTool.log("创建文件夹失败！");
                }
            }

            // The name comes from System.currentTimeMillis, so two calls in the same millisecond
            // give the same path.
            filePath = dirPath + File.separator + "question_commit_" + System.currentTimeMillis() + ".jpg";

            if (isSave) {
                saveFilePath = filePath;
            }
        } else {
            Toast.makeText(context, "请插入sd卡", Toast.LENGTH_SHORT).show();
        }

        return filePath;
    }

    public void setSaveFilePath(String filePath) {
        saveFilePath = filePath;
    }

    /**
     * Removes the whole DCIM/xiaolaoshi folder and the folder itself, including files this class
     * did not create.
     */
    public void clearImageCache() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + dirName;
            deleteFile(new File(dirPath));
        }
    }

    /**
     * Recurses depth first, because File.delete does not remove a folder that still holds files.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                /// 否则如果它是一个目录
                File files[] = file.listFiles();// 声明目录下所有的文件 files[];

                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    public boolean saveBitmap(Bitmap photo) {
        boolean success = false;

        // Returns false without writing anything when no path has been set.
        if (!TextUtils.isEmpty(saveFilePath)) {
            OutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(saveFilePath), 4096);
                // Writes PNG bytes even though the file name ends in .jpg. success is set only
                // when compress succeeds.
                if (photo.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    outputStream.flush();
                    outputStream.close();
                    success = true;
                }
            } catch (Exception exception) {
                // Any exception, such as a missing folder when the stream opens, results in false.
                Log.w("AskWithCameraActivity", "IOException");
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    public Bitmap rotateLeft(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // A rotation of -90 turns the image counterclockwise and swaps its dimensions, so 800x600
        // becomes 600x800; filtering is on.
        matrix.postRotate(-90);

        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException iae) {
            Log.w("AskWithCameraActivity", "");
        } catch (OutOfMemoryError e) {
            Log.w("AskWithCameraActivity", "");
        }

        return bitmap;

    }

    public Bitmap rotateRight(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        // Turns the image clockwise, with the same fallback as rotateLeft but without logging.
        matrix.postRotate(90);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IllegalArgumentException e) {

        } catch (OutOfMemoryError e) {

        }

        return bitmap;

    }
}
