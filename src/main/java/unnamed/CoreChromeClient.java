/*
 * Connects WebView chrome events to the shared WebAppController. Fullscreen views are tracked in
 * customView and customViewCallback and passed to the activity. Permission requests wait in
 * pendingPermission until the app's own runtime permission is answered, and file inputs keep their
 * callback in fileCallback until the picker's result comes in.
 */
package unnamed;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

/**
 * The page's fullscreen custom views (video), camera and microphone requests, and file inputs.
 */
public final class CoreChromeClient extends WebChromeClient {
    public final WebAppController core;

    public CoreChromeClient(WebAppController core) {
        this.core = core;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second one is dismissed at once.
        if (core.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        core.customView = view;
        core.customViewCallback = callback;
        core.activity.switchViewToFullscreen(view);
    }

    @Override
    public void onHideCustomView() {
        // A hide with no view shown is ignored, which also keeps the null callback from being
        // called.
        if (core.customView == null) {
            return;
        }
        core.activity.exitFullscreen(core.customView);
        core.customViewCallback.onCustomViewHidden();
        core.customView = null;
        core.customViewCallback = null;
    }

    // Camera and microphone need the app's own permission first (answered in
    // MainActivity.onRequestPermissionsResult, codes 240 and 243); other resources are granted.
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Stored first so the permission result can grant or deny it later.
        core.pendingPermission = request;
        List<String> resources = Arrays.asList(request.getResources());
        if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            // When a request asks for both camera and microphone, only the camera code 240 is
            // requested here.
            core.requestPermission(240, Manifest.permission.CAMERA);
        } else if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            core.requestPermission(243, Manifest.permission.RECORD_AUDIO);
        } else {
            request.grant(request.getResources());
        }
    }

    // The page's <input type="file">: the system picker's result goes back through fileCallback.
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (core.fileCallback != null) {
            // An earlier callback still waiting is answered with null before it is replaced, so
            // that input is not left hanging.
            core.fileCallback.onReceiveValue(null);
        }
        core.fileCallback = filePathCallback;
        try {
            core.createFileLauncher.launch(fileChooserParams.createIntent());
        } catch (ActivityNotFoundException ex) {
            // Returning false tells the web view that no chooser is open, and the callback is
            // dropped.
            core.fileCallback = null;
            return false;
        }
        return true;
    }
}
