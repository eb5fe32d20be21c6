package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.bravimex.apps.apeappscore.MainActivity;

/**
 * Back key handling, enabled while the page has named a back handler (setOnBackHandler).
 * Variant 1 calls that handler, held in the activity's backHandler, instead of finishing.
 */
public final class ActivityBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;
    public final byte variant;

    public ActivityBackCallback(MainActivity activity, byte variant) {
        super(false);
        this.activity = activity;
        this.variant = variant;
    }

    @Override
    public void handleOnBackPressed() {
        switch (variant) {
            case 1:
                activity.webView.loadUrl("javascript:" + activity.backHandler + "();");
                break;
        }
    }
}
