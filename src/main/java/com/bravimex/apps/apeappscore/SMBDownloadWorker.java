package com.bravimex.apps.apeappscore;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.FileUtils;
import unnamed.SmbNetworkBrowser;

/**
 * Downloads an SMB file in the background (downloadSMBToExportFile). Input: smbLevel, ip,
 * username, password, domain of the session; path, the SMB URL of the file; uri, the document to
 * write, or with isDirectory a picked folder to create the file in; dlId, the download's number.
 */
public class SMBDownloadWorker extends Worker {

    public SMBDownloadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data input = getInputData();
        Context context = getApplicationContext();
        String path = input.getString("path");
        Uri target = Uri.parse(input.getString("uri"));
        Log.d("SMBDownloadWorker", "download " + input.getInt("dlId", 0) + ": " + path);
        try {
            SmbNetworkBrowser browser = session(input);
            if (input.getBoolean("isDirectory", false)) {
                String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
                name = name.substring(name.lastIndexOf('/') + 1);
                DocumentFile created = DocumentFile.fromTreeUri(context, target).createFile(FileUtils.mimeOf(name), name);
                if (created == null) {
                    return Result.failure();
                }
                browser.downloadToDocument(context, path, created);
            } else {
                browser.downloadToUri(context, target, path);
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }

    // The SMB session the bridge described in the work's input, logged in when it has a user.
    static SmbNetworkBrowser session(Data input) {
        SmbNetworkBrowser browser = new SmbNetworkBrowser(input.getInt("smbLevel", 2), input.getString("ip"));
        if (input.getString("username") != null) {
            browser.login(input.getString("username"), input.getString("password"), input.getString("domain"));
        }
        return browser;
    }
}
