package unnamed;

import android.content.Intent;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.bravimex.apps.apeappscore.MainActivity;
import com.bravimex.camera.docscan.R;

import java.util.List;

/**
 * 0 the web view holder's insets: unless the web app handles frameless, it is padded clear of the
 * system bars, the cutout and the keyboard (the bottom only while no banner is shown below it);
 * 4 a games screen: its intent is started; 5 the sign-in: the player's id is kept for
 * getPlayGamesId; 6 the store's answer to a purchase flow: each purchase is handled with the
 * request of its product, or the page is told the requests failed,
 * purchaseSKUFailed(sku, responseCode).
 */
public final class SignInListener implements OnApplyWindowInsetsListener, ListenerTask.Listener, PurchaseClientBuilder.UpdateListener {
    public final MainActivity activity;
    public final byte code;

    public SignInListener(MainActivity activity, byte code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (activity.getString(R.string.handles_frameless).contentEquals("1")) {
            view.setPadding(0, 0, 0, 0);
        } else {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                    | WindowInsetsCompat.Type.ime());
            view.setPadding(bars.left, bars.top, bars.right, activity.adHolder.getChildCount() > 0 ? 0 : bars.bottom);
        }
        return insets;
    }

    @Override
    public void onComplete(Object result) {
        if (code == 4) {
            activity.startActivity((Intent) result);
        } else {
            activity.playGamesId = (String) result;
        }
    }

    @Override
    public void onPurchasesUpdated(TaskResult result, List<PurchaseRecord> purchases) {
        if (result.code == TaskResult.OK && purchases != null) {
            for (PurchaseRecord purchase : purchases) {
                PurchaseRequest request = null;
                for (String sku : purchase.getProducts()) {
                    if (activity.extraParams.containsKey(sku)) {
                        request = (PurchaseRequest) activity.extraParams.remove(sku);
                    }
                }
                activity.handlePurchase(purchase, request);
            }
            return;
        }
        for (Object sku : activity.extraParams.keySet()) {
            activity.webView.loadUrl("javascript:purchaseSKUFailed('" + DeferredAction.escapeJs((String) sku) + "', " + result.code + ");");
        }
        activity.extraParams.clear();
    }
}
