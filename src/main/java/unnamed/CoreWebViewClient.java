package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Variant 0: the shell's page client. With serve_local on, the packaged assets are served from
 * https://appassets.androidplatform.net through the controller's asset loader.
 */
public final class CoreWebViewClient extends WebViewClient {
    public final WebAppController core;
    public final byte variant;

    public CoreWebViewClient(WebAppController core, byte variant) {
        this.core = core;
        this.variant = variant;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (variant) {
            case 0:
                if (core.assetLoader != null) {
                    return core.assetLoader.shouldInterceptRequest(request.getUrl());
                }
                break;
        }
        return super.shouldInterceptRequest(view, request);
    }
}
