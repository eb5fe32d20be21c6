/*
 * Runs one deferred task, picked by a type code, for a WebView bridge host. The task uses the
 * host's shared core: its activity, its WebView and its externalFetches map. run() switches on
 * actionType. Most codes send the payload to a page JavaScript callback through a javascript: URL.
 * The other codes style the window on the UI thread, open a share chooser, start a retried task,
 * start a games sign-in or show a toast.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import com.bravimex.apps.apeappscore.MainActivity;
import com.bravimex.camera.docscan.R;

public final class DeferredAction implements Runnable {
    public final CoreWebViewBridge host;
    public final String payload;
    /**
     * Codes 0 to 8 have their own cases. Any other value, including 9 and negative bytes, falls to
     * the default scanLANComplete callback.
     */
    public final byte actionType;

    // actionType selects the task that run() performs with payload
    public DeferredAction(CoreWebViewBridge host, String payload, byte actionType) {
        this.actionType = actionType;
        this.host = host;
        this.payload = payload;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    static String escapeJs(String value) {
        // A null result is concatenated by Java as the text null, so the page receives the string
        // 'null'.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public final void run() {
        byte code = this.actionType;
        String value = this.payload;
        CoreWebViewBridge locHost = this.host;

        switch (code) {
            case 0:
                // The insets controller is built here. SmbTask with code 13 then applies the
                // payload to it on the activity's UI thread, not on the thread calling run().
                Activity activity = locHost.core.activity;
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                WindowInsetsControllerCompat styler = new WindowInsetsControllerCompat(window, decorView);
                activity.runOnUiThread(new SmbTask(value, styler, (byte) 13));
                return;

            case 1:
                Intent intent = new Intent("android.intent.action.SEND");
                Context sharer = locHost.core.activity;
                // The app name string resource becomes the share subject, and the payload is the
                // plain-text body.
                intent.putExtra("android.intent.extra.SUBJECT", sharer.getString(R.string.app_name));
                intent.putExtra("android.intent.extra.TEXT", value);
                intent.setType("text/plain");
                sharer.startActivity(Intent.createChooser(intent, "Share"));
                return;

            case 2:
                // Any exception from loadUrl is printed and swallowed, so a failed page callback
                // never escapes run(). The same pattern guards the other script cases.
                try {
                    locHost.core.webView.loadUrl("javascript:smbViewFileDone('" + escapeJs(value) + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 3:
                MainActivity mainActivity = locHost.core.activity;
                // Nothing happens unless the platform_code resource equals "2" and the activity
                // has a retryExecutor.
                if (mainActivity.getString(R.string.platform_code).contentEquals("2")) {
                    RetryExecutor retryExecutor = mainActivity.retryExecutor;
                    if (retryExecutor != null) {
                        // The payload is stored as the activity's pendingToken before the attempt
                        // starts.
                        mainActivity.pendingToken = value;
                        ResultCallback callback = new ResultCallback(mainActivity, value);
                        // A null return from runWithRetry is treated as a failure to start. A
                        // result is created, recorded with 25 and 9, and delivered to the same
                        // callback with ErrorCode.FAILURE.
                        if (RetryExecutor.runWithRetry(new RetryTask(retryExecutor, callback), 30000L, new ErrorHandler(retryExecutor, callback, (byte) 13), retryExecutor.getExecutor(), retryExecutor.getScheduler()) == null) {
                            TaskResult result = retryExecutor.createResult();
                            retryExecutor.recordResult(25, 9, result);
                            TaskLogger logger = LogSource.defaultLogger;
                            callback.deliver(result, ErrorCode.FAILURE);
                        }
                    }
                }
                return;

            case 4:
                try {
                    locHost.core.webView.loadUrl("javascript:smbStreamFileReady('" + escapeJs(value) + "', null);");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 5:
                MainActivity activity5 = locHost.core.activity;
                // Without prior initialization, only the error is logged and no sign-in starts.
                if (PlayGamesState.initialized) {
                    Application app = PlayGamesState.getApplication();
                    GamesContext gcontext = GamesContextProvider.contextOf(app);
                    GamesClientBuilder builder = new GamesClientBuilder(gcontext);
                    // The payload is passed as the request's string, with false as its flag.
                    SignInTask signInTask = builder.build(new SignInRequest(value, false));
                    SignInListener sil = new SignInListener(activity5, (byte) 4);
                    ListenerTask listenerTask = new ListenerTask(ExecutorSource.holder, sil);
                    // The listener is attached before start() is called.
                    signInTask.task.addListener(listenerTask);
                    signInTask.start();
                } else {
                    PlayGamesLog.error("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
                }
                return;

            case 6:
                // The payload key stays in the map with its value cleared to null before the page
                // is told through externalFetchCallback.
                locHost.core.externalFetches.put(value, null);
                try {
                    locHost.core.webView.loadUrl("javascript:externalFetchCallback('" + escapeJs(value) + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case 7:
                // The extension of the payload, taken by MimeUtils, is appended to the message.
                Toast.makeText(locHost.core.activity, "You do not have any apps that can open this type of file: ".concat(MimeUtils.getExtension(value)), Toast.LENGTH_LONG).show();
                return;

            case 8:
                try {
                    // Identical to case 2, so codes 2 and 8 both reach smbViewFileDone.
                    locHost.core.webView.loadUrl("javascript:smbViewFileDone('" + escapeJs(value) + "');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            default:
                try {
                    // An empty string is passed as the second argument.
                    locHost.core.webView.loadUrl("javascript:scanLANComplete('" + escapeJs(value) + "', '');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
        }
    }
}
