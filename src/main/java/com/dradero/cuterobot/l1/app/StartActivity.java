package com.dradero.cuterobot.l1.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Launcher that unpacks the bundled zipped assets on first run, then always hands off to
 * WelcomeActivity.
 */
public class StartActivity extends Activity {
    private String fileName = "ccdata";
    private String key = "state";
    private String noticeTitle = "游戏提示";
    private String noticeMsg = "第一次进入需要解压数据，请稍后...";
    private boolean once = false;
    private ProgressDialog progressDialog;
    // Set by a failed extraction, so the done flag is not stored and the next launch retries.
    private boolean extractionFailed = false;

    private String dataPathToken = "$$Da";
    private String sdPathToken = "$$Sd";
    private String pack = "$$pack";

    private String assetsData = "data.cfbe";
    private String assetsObb = "obb.cfbe";

    /**
     * Created on the main thread, so this runs there. The "done" flag is written only after the
     * extraction thread ends without an error, so a first run that is stopped early or fails
     * extracts again on the next launch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences sp = getSharedPreferences(fileName, Activity.MODE_PRIVATE);
            if (!extractionFailed)
                sp.edit().putBoolean(key, true).commit();
            startWelcome();
        }

    };

    private void startWelcome() {
        Intent it = new Intent(this, WelcomeActivity.class);
        startActivity(it);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String[] files = getAssets().list("");
            List<String> l = Arrays.asList(files);
            // With neither archive bundled there is nothing to unpack. If listing the assets
            // fails, this falls through to the flag check.
            if (!(l.contains(assetsData) || l.contains(assetsObb))) {
                startWelcome();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        // Only mHandler sets this flag, after extraction.
        once = sp.getBoolean(key, false);
        if (once) {
            startWelcome();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgress(0);
            progressDialog.setProgress(1);

            progressDialog.setTitle(noticeTitle);
            progressDialog.setMessage(noticeMsg);
            // Not cancelable, so the user cannot leave before extraction ends.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Extraction runs off the main thread. The message is sent even if copying failed,
            // because copyfile catches its own exceptions and marks the failure.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    ccplaydata();
                    Message message = new Message();
                    mHandler.sendMessage(message);
                }
            }.start();
        }
    }

    private void ccplaydata() {
        // The data archive goes under the app's /data/data directory and the obb archive under
        // external storage.
        copyfile(dataPathToken + "/" + pack + "/", assetsData);
        copyfile(sdPathToken + "/", assetsObb);
    }

    // Extracts a zipped asset into the given directory, skipping entries that already exist.
    private void copyfile(String dirStr, String dataname) {
        AssetManager am = getAssets();
        dirStr = getPath(dirStr);

        File tmp = new File(dirStr);
        if (!tmp.exists())
        {
            tmp.mkdirs();
        }
        try (InputStream is = am.open(dataname); ZipInputStream zis = new ZipInputStream(is)) {
            ZipEntry ze = null;

            while ((ze = zis.getNextEntry()) != null)
            {
                // The entry name is appended directly, so dirStr must end in "/", as both callers'
                // paths do.
                tmp = new File(dirStr + ze.getName());
                if (tmp.exists())
                    continue;
                if (ze.isDirectory())
                    tmp.mkdirs();
                else
                {
                    int count;
                    byte[] data = new byte[2048];
                    // A file entry can come before its directory entry, so its parent is created
                    // here.
                    File path = new File(tmp.getParent());
                    if (!path.exists())
                    {
                        path.mkdirs();
                    }
                    try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(tmp), 2048)) {
                        while ((count = zis.read(data, 0, 2048)) != -1)
                            fos.write(data, 0, count);
                    } catch (IOException e) {
                        // A partly written entry is removed, so the retry writes it whole.
                        tmp.delete();
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            extractionFailed = true;
        }
    }

    /**
     * For example, "$$Da/$$pack/" becomes "/data/data/" followed by the package name and "/".
     */
    public String getPath(String path){
        path = path.replace(dataPathToken, "/data/data");
        path = path.replace(sdPathToken, Environment.getExternalStorageDirectory().toString());
        return path.replace(pack, getPackageName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the finished activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
