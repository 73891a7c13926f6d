package com.talvitix.free.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talvitix.free.diffuser.application.DiffuserApplication;
import com.talvitix.free.diffuser.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * This is everything related to SdCard Utils
 */

public class SdUtils {
    private static final String TAG = SdUtils.class.getSimpleName();


    /**
     * Both start with a slash because they are appended directly to a directory path, e.g.
     * /storage/emulated/0 becomes /storage/emulated/0/Diffuser/data.dat.
     */
    private static final String APP_NAME = "/Diffuser";
    private static final String FILE_NAME = "/data.dat";

    /**
     * This method will return true if we have external storage or SD card, false otherwise.
     *
     * @return true if external storage is available, false otherwise.
     */
    public static boolean isExternalStorageAvailable() {
        LogUtils.LogD(TAG, "(++)isExternalStorageAvailable");
        boolean _isAvailable = false;
        File _externalStorage = Environment.getExternalStorageDirectory();
        if (_externalStorage != null) {
            String _state = Environment.getExternalStorageState();
            // Only a fully mounted state counts; read-only, removed or shared storage gives false.
            if (Environment.MEDIA_MOUNTED.equals(_state)) {
                _isAvailable = true;
            }
        }
        LogUtils.LogD(TAG, "*** External storage available == " + _isAvailable + "***");
        LogUtils.LogD(TAG, "(--)isExternalStorageAvailable");
        return _isAvailable;
    }

    /**
     * This method will return absolute path for external storage.
     *
     * @return path which represent absolute path of external storage, null if its not available.
     */
    public static String getExternalDirectoryPath() {
        LogUtils.LogD(TAG, "(++)getExternalDirectoryPath");
        String _folderPath = null;
        if (isExternalStorageAvailable()) {
            //Lets create the folder.
            _folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + APP_NAME;
            // The result of mkdirs is ignored, so the path is returned even if the folder could
            // not be created.
            File _folder = new File(_folderPath);
            //now create folder.
            _folder.mkdirs();
        }
        LogUtils.LogD(TAG, "(--)getExternalDirectoryPath");
        return _folderPath;
    }

    /**
     * This method will return absolute path for data directory.
     *
     * @return path which represent absolute path of the app folder in the data directory.
     */
    public static String getDataDirectoryPath() {
        LogUtils.LogD(TAG, "(++)getDataDirectoryPath");

        // Built from the app's own files directory; a mkdirs failure is ignored here too.
        String _folderPath = DiffuserApplication.getInstance().getFilesDir().getAbsolutePath() + APP_NAME;
        File _folder = new File(_folderPath);
        //now create folder.
        _folder.mkdirs();

        LogUtils.LogD(TAG, "(--)getDataDirectoryPath");
        return _folderPath;
    }

    /**
     * This method will return critical folder path where we can store any user data or images.
     *
     * @return path of the app folder on external storage, or in the data directory if external
     * storage is not available.
     */
    public static String getAppStoragePath() {
        LogUtils.LogD(TAG, "(++)getAppStoragePath");
        String _appStoragePath = getExternalDirectoryPath(); //First preference to external storage
        // isEmpty also covers the null returned when external storage is unavailable.
        if (TextUtils.isEmpty(_appStoragePath)) { //check if external storage is not available.
            _appStoragePath = getDataDirectoryPath(); //Get internal storage.
        }
        LogUtils.LogD(TAG, "(--)getAppStoragePath");
        return _appStoragePath;
    }

    /**
     * This method will return backup or restore file where you can store all the instruction
     * sequences for now. Any other app specific data can also be stored using this files.
     *
     * @return File instance.
     */
    public static File getBackupRestoreFile() {
        LogUtils.LogD(TAG, "(++)getBackupRestoreFile");
        String _dataFilePath = getAppStoragePath() + FILE_NAME;
        File _dataFile = new File(_dataFilePath);
        // Creates an empty file on first use. If that fails the error is only printed and the File
        // is still returned, so callers should check exists().
        if (!_dataFile.exists()) {
            try {
                _dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.LogD(TAG, "(--)getBackupRestoreFile");
        return _dataFile;
    }

    public static Uri getBitmapUri(Context context, Bitmap inBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Stores the bitmap in the shared media store under the title "demo"; insertImage returns
        // null on failure, and Uri.parse then throws.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inBitmap, "demo", null);
        return Uri.parse(path);
    }
}
