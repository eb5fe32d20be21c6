package com.bravimex.apps.apeappscore;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.SmbNetworkBrowser;

/**
 * Uploads a file in the background (uploadImportFileToSMB, uploadCacheFileToSMB). Input: smbLevel,
 * ip, username, password, domain of the session; path, the SMB folder URL to upload into; uri,
 * the file (content: or file:), or with isDirectory a picked folder whose files all go up; dlId,
 * the upload's number.
 */
public class SMBUploadWorker extends Worker {

    public SMBUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        Context context = getApplicationContext();
        String path = input.getString("path");
        Uri source = Uri.parse(input.getString("uri"));
        Log.d("SMBUploadWorker", "upload " + input.getInt("dlId", 0) + ": " + source + " to " + path);
        try {
            SmbNetworkBrowser browser = SMBDownloadWorker.session(input);
            if (input.getBoolean("isDirectory", false)) {
                for (DocumentFile file : DocumentFile.fromTreeUri(context, source).listFiles()) {
                    if (file.isFile()) {
                        browser.uploadFromUri(context, file.getUri(), path);
                    }
                }
            } else {
                browser.uploadFromUri(context, source, path);
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }
}
