/*
 * Bundles helpers exposed to JavaScript as GDUtils: string storage in SharedPreferences named
 * after the package, WebView cookie access, a SHA-1 of the app's signatures, an image store in the
 * cache directory, device checks and app-exit actions. Results go back through Promises, except
 * getCookie, which returns synchronously, and the setters, which return nothing. getSignatures
 * deletes cache files older than thirty days and resetCacheFile deletes all of them, both through
 * deleteTheOldestFile. getImagePath reads that directory and downloads into it through
 * saveBitmapImage.
 */
package com.ellafen.myapp.gdmodule.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ellafen.myapp.gdmodule.webview.ReactWebViewManager;

import d.h.a.i.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

public class UtilsModule extends ReactContextBaseJavaModule {
    public static final String TAG = "UtilsModule";
    public ReactApplicationContext reactContext;

    public AlarmManager alarmManager;


    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        // set alarm manager
        alarmManager = (AlarmManager) reactContext.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public String getName() {
        return "GDUtils";
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                              private method                                                //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void deleteTheOldestFile(String targetDirPath, long expire) {
        // Each file whose last-modified time plus expire falls before now is deleted when the loop
        // reaches it. If the directory cannot be listed, listFiles returns null, the loop throws
        // and the empty catch swallows it, so the call does nothing.
        try {
            // target dir path;
            File theOldestFile = null;
            File targetDir = new File(targetDirPath);

            File[] list = targetDir.listFiles();
            long now = System.currentTimeMillis();

            for (File file : list) {
                long lastModifiedTime = file.lastModified();
                String fileName = file.getName();
                // With expire 0, every file modified before this moment qualifies; with thirty
                // days, a file touched 31 days ago qualifies and one touched yesterday does not.
                if (lastModifiedTime + expire < now) {
                    theOldestFile = file;
                }

                if (theOldestFile != null) {
                    a_2.a(Log.ERROR, TAG, "deleteTheOldestFile : " + fileName + " file delete");
                    theOldestFile.delete();
                }
            }
        } catch (Exception e) {

        }
    }

    private void saveBitmapImage(Bitmap bitmap, String fileName) {
        a_2.a(Log.DEBUG, TAG, "saveBitmapImage fileName : " + fileName);
        File cacheDir = reactContext.getCacheDir();

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        // The check looks for .png anywhere in the name, so photo.png.jpg is also written as PNG.
        // The quality of 100 has no effect on PNG, which is lossless.
        if (fileName.contains(".png")) {
            format = Bitmap.CompressFormat.PNG;
        }

        File imageFile = new File(cacheDir, fileName);
        try {
            // createNewFile returns false without error when the file exists, and FileOutputStream
            // then truncates it, so a save overwrites an earlier image of the same name; a null
            // bitmap leaves an empty file.
            imageFile.createNewFile();
            FileOutputStream out = new FileOutputStream(imageFile);
            if (bitmap != null) {
                bitmap.compress(format, 100, out);
            }
            out.close();

            if (bitmap != null && !bitmap.isRecycled()) {
                // This recycles the caller's bitmap, which is why getImagePath checks isRecycled
                // before recycling it again.
                bitmap.recycle();
            }
        } catch (Exception e) {
            a_2.a(Log.ERROR, TAG, "Exception : " + e.getMessage());
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                               local storage                                                //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private String getPreferencesName() {
        // The package name is used both as the SharedPreferences file name and, in
        // getNotificationColor, as the package for the resource lookup.
        return reactContext.getPackageName();
    }


    @ReactMethod
    public void getVal(String key, Promise promise) {
        SharedPreferences sharedPreferences = reactContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // Resolves null when the key was never set.
        String value = sharedPreferences.getString(key, null);
        promise.resolve(value);
    }

    @ReactMethod
    public void setVal(String key, String value) {
        SharedPreferences sharedPreferences = reactContext.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);

        // commit writes to disk before returning, whereas apply would write in the background.
        editor.commit();
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                               cookie                                                       //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCookie(String url) {
        // As a blocking synchronous method, this hands its value to JS as a direct return rather
        // than a Promise; CookieManager gives null when no cookie matches the URL.
        String value = CookieManager.getInstance().getCookie(url);
        a_2.a(Log.DEBUG, TAG, "getCookie url : " + url);
        return value;
    }

    @ReactMethod
    public void setCookie(String url, String value) {
        a_2.a(Log.DEBUG, TAG, "setCookie url : " + url);
        CookieManager.getInstance().setCookie(url, value);
    }

    @ReactMethod
    public void removeSessionCookie() {
        a_2.a(Log.DEBUG, TAG, "removeSessionCookie");
        // A null callback means JS is never told when the removal finishes.
        CookieManager.getInstance().removeSessionCookies(null);
    }

    @ReactMethod
    public void removeAllCookie() {
        a_2.a(Log.DEBUG, TAG, "removeAllCookie");

        // From API 22, removeAllCookies followed by flush persists the change; older releases need
        // CookieSyncManager started around the deprecated removal calls and a final sync to write
        // them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(reactContext);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                               signature                                                    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private String bytesToHex(byte[] bytes) {
        // Each byte becomes two hex digits, high nibble first: 0xAB gives v = 171, 171 >>> 4 = 10
        // → 'A' and 171 & 0x0F = 11 → 'B'. The & 0xFF turns a negative byte such as -1 into 255
        // ('FF') instead of a negative index.
        char[] hexChars = new char[bytes.length * 2];
        final char[] hexArray = "0123456789ABCDEF".toCharArray();

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private String getSHA1(byte[] sig) {
        String signatureCgiHash = null;

        try {
            // A SHA-1 digest is 20 bytes, so the result is 40 uppercase hex characters; if the
            // lookup throws, null is returned.
            MessageDigest messagedigest = MessageDigest.getInstance("SHA1");
            messagedigest.update(sig);

            signatureCgiHash = bytesToHex(messagedigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signatureCgiHash;
    }

    @ReactMethod
    public void getSignatures(Promise promise) {
        // delete the oldest files
        deleteTheOldestFile(reactContext.getCacheDir().toString(), 30L * 24 * 60 * 60 * 1000);

        try {
            Signature[] signatures = null;
            PackageManager packageManager = reactContext.getPackageManager();

            // signingInfo with GET_SIGNING_CERTIFICATES exists from API 28; earlier releases fall
            // back to the older GET_SIGNATURES field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = packageManager.getPackageInfo(reactContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(reactContext.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }

            if (signatures != null) {
                String res = null;
                // res is overwritten for each non-null signature, so with several signers the
                // promise resolves the hash of the last one. Errors resolve null rather than
                // rejecting.
                for (int i = 0; i < signatures.length; i++) {
                    Signature signature = signatures[i];
                    if (signature != null) {
                        byte[] b = signature.toByteArray();

                        String sha1 = getSHA1(b);
                        a_2.a(Log.DEBUG, TAG, "Local Signature[" + i + "] : " + sha1);
                        res = sha1;
                    }
                }

                promise.resolve(res);
            } else {
                promise.resolve(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(null);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                   image                                                    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @ReactMethod
    public void resetCacheFile() {
        // An expire of 0 selects every file modified before this call, so all files in the cache
        // directory go.
        deleteTheOldestFile(reactContext.getCacheDir().toString(), 0);
        a_2.a(Log.DEBUG, TAG, "resetCacheFile : ");
    }

    private String getFileName(String url) {
        String fileName = null;
        try {
            // Keeps the last path segment and drops any query, so .../img/a.png?v=2 gives a.png. A
            // null URL throws inside the try and yields null.
            String[] split = url.split("/");
            fileName = split[split.length - 1];
            if (fileName.contains("?")) {
                fileName = fileName.split("\\?")[0];
            }
        } catch (Exception e) {

        }

        return fileName;
    }

    @ReactMethod
    public void getImagePath(String urlString, Promise promise) {
        String fileName = getFileName(urlString);
        if (fileName == null) {
            promise.resolve(null);
            return;
        }

        String cachePath = reactContext.getCacheDir().toString();

        a_2.a(Log.DEBUG, TAG, "getImagePath ---------------------------");
        String imagePath = cachePath + "/" + fileName;
        a_2.a(Log.DEBUG, TAG, "filePath : " + imagePath);


        // 비트맵이 존재할 경우
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            a_2.a(Log.DEBUG, TAG, "bitmap is not null >> filePath : " + imagePath);
            promise.resolve(imagePath);
            return;
        }

        // 비트맵이 존재하지 않을 경우 캐시에 비트맵 저장
        HttpURLConnection con = null;
        bitmap = null;
        try {
            a_2.a(Log.ERROR, TAG, "bitmap is null ================== ");
            URL url = new URL(urlString);

            // Any failure, including a response that does not decode, leaves bitmap null and
            // nothing is saved. The connection is closed in finally either way.
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.connect();

            InputStream is = con.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        if (bitmap != null) {
            try {
                saveBitmapImage(bitmap, fileName);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {

            }
        }


        ArrayList<String> arrayList = new ArrayList<>();
        File cacheDir = new File(cachePath);
        // Only the file saved under fileName matches.
        for (File file : cacheDir.listFiles()) {
            a_2.a(Log.DEBUG, TAG, "fileName : " + file.getName());
            if (file.getName().equals(fileName)) {
                arrayList.add(file.getName());
            }
        }

        a_2.a(Log.ERROR, TAG, "arrayList size : " + arrayList.size());
        String path = null;
        if (arrayList.size() > 0) {

            // Names in one directory are unique, so at most one entry matches and nextInt(1)
            // returns 0. path stays null when no file of that name exists, for instance after a
            // failed download.
            int nIdx = new Random().nextInt(arrayList.size());
            String file = arrayList.get(nIdx);
            path = cachePath + "/" + file;
            a_2.a(Log.DEBUG, TAG, "promise path : " + path);
        }


        promise.resolve(path);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                               global method                                                //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @ReactMethod
    public void isRooting(Promise promise) {
        boolean isRooted = false;
        try {
            // Rooted is true whenever exec("su") starts without throwing; the started process is
            // then destroyed, which also closes its streams.
            Runtime.getRuntime().exec("su").destroy();
            isRooted = true;
        } catch (Exception e) {

        }

        a_2.a(Log.DEBUG, TAG, "isRooted : " + isRooted);
        promise.resolve(isRooted);
    }

    @ReactMethod
    public void exitApp() {
        if (reactContext != null) {
            // The activity is finished and its task removed from recents before killProcess ends
            // the process; storeUpdate relies on this after launching the store.
            reactContext.getCurrentActivity().moveTaskToBack(true);
            reactContext.getCurrentActivity().finishAndRemoveTask();
            ReactWebViewManager.onDestroy();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @ReactMethod
    public void getNotificationColor(Promise promise) {
        int colorId = reactContext.getResources().getIdentifier("default_notification_color", "color", getPreferencesName());
        // getIdentifier returns 0 when no color named default_notification_color exists. Masking
        // with 0xFFFFFF drops the alpha byte, so 0xFF3366CC formats as #3366CC, and %06X pads
        // 0x0000FF to #0000FF.
        String colorHex = String.format("#%06X", (0xFFFFFF & reactContext.getResources().getColor( colorId )) );
        a_2.a(Log.DEBUG, TAG, "getNotificationColor : " + colorHex);
        promise.resolve(colorHex);
    }

    @ReactMethod
    public void isUsingNotification(Promise promise){
        // Reports whether the user has allowed notifications for this app, not whether any were
        // posted.
        boolean isEnabled = NotificationManagerCompat.from(reactContext).areNotificationsEnabled();
        a_2.a(Log.ERROR, TAG, "isUsingNotification : " + isEnabled);
        promise.resolve(isEnabled);
    }

    @ReactMethod
    public void storeUpdate(String storeUrl) {
        a_2.a(Log.DEBUG, TAG, "storeUpdate storeUrl : " + storeUrl);
        if(storeUrl == null) {
            return;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(storeUrl));
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);

        // The app exits right after handing off the URL, leaving the store or browser in front.
        exitApp();
    }

    @ReactMethod
    public void showSystemSettings() {
        // The package: URI selects this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + reactContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        reactContext.startActivity(intent);
    }
}
