package unnamed;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

/**
 * 16 and 17 the result of acknowledging a purchase (16 one without a request of the page): it is
 * logged; 19 the page's "insets" messages: answered with the insets the web view still lies under,
 * as {"top","right","bottom","left"} in CSS pixels, for CSS env() insets; 20 the ad holder's
 * insets: while it shows a banner, it is padded clear of the system bars.
 */
public final class BasicListener implements WebViewCompat.WebMessageListener, OnApplyWindowInsetsListener, RetryExecutor.AcknowledgeListener {
    public final byte code;

    public BasicListener(byte code) {
        this.code = code;
    }

    @Override
    public void onAcknowledged(TaskResult result) {
        Log.d("Billing", (code == 16 ? "acknowledged unrequested purchase" : "acknowledged purchase") + ", response " + result.code);
    }

    @Override
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        Insets bars = insets == null ? Insets.NONE
                : insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // The holder's padding already keeps the web view clear of that much.
        View holder = (View) view.getParent();
        float density = view.getResources().getDisplayMetrics().density;
        replyProxy.postMessage("{\"top\":" + Math.round(Math.max(0, bars.top - holder.getPaddingTop()) / density)
                + ",\"right\":" + Math.round(Math.max(0, bars.right - holder.getPaddingRight()) / density)
                + ",\"bottom\":" + Math.round(Math.max(0, bars.bottom - holder.getPaddingBottom()) / density)
                + ",\"left\":" + Math.round(Math.max(0, bars.left - holder.getPaddingLeft()) / density) + "}");
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (((ViewGroup) view).getChildCount() > 0) {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(bars.left, 0, bars.right, bars.bottom);
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        return insets;
    }
}
