/*
 * Hosts a web app in a WebView and connects it to device features: controller input, launch
 * intents, ads, billing, consent, Play Games sign-in, storage access, fullscreen views and
 * orientation. onCreate treats string resources as feature switches, where "0" means off. It then
 * stores the launch intent in launchPath, deepLinkUrl or cachedFile, starts the ad and billing
 * clients, creates the WebView, wraps it in WebAppController and loads either the packaged page or
 * a remote URL. The lifecycle callbacks pass pause and resume on to the WebView, and onDestroy
 * releases WebAppController's resources. Fields are public so that helper tasks and listeners
 * built with this activity can read and change them.
 */
package com.bravimex.apps.apeappscore;

import ads_mobile_sdk.a83;
import ads_mobile_sdk.ak1;
import ads_mobile_sdk.ap0;
import ads_mobile_sdk.b;
import ads_mobile_sdk.b23;
import ads_mobile_sdk.bp0;
import ads_mobile_sdk.cg;
import ads_mobile_sdk.f33;
import ads_mobile_sdk.g93;
import ads_mobile_sdk.je0;
import ads_mobile_sdk.jo1;
import ads_mobile_sdk.l93;
import ads_mobile_sdk.li2;
import ads_mobile_sdk.lm0;
import ads_mobile_sdk.lq;
import ads_mobile_sdk.sg0;
import ads_mobile_sdk.sy3;
import ads_mobile_sdk.tq1;
import ads_mobile_sdk.z01;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.bravimex.camera.docscan.R;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import unnamed.ActivityBackCallback;
import unnamed.AdLoadCallback;
import unnamed.AdRequestConfig;
import unnamed.BasicListener;
import unnamed.Checks;
import unnamed.ConsentListener;
import unnamed.ConsentManager;
import unnamed.ConsentRequestTask;
import unnamed.ConsentState;
import unnamed.ExtendedRetryExecutor;
import unnamed.FacebookInterstitialListener;
import unnamed.FullscreenTask;
import unnamed.GamesApiOptions;
import unnamed.GamesContextProvider;
import unnamed.GamesSignInClient;
import unnamed.ImageTarget;
import unnamed.LoadTask;
import unnamed.MainActivityTask;
import unnamed.NullFactory;
import unnamed.PendingPurchasesConfig;
import unnamed.PlayGamesState;
import unnamed.PurchaseClientBuilder;
import unnamed.PurchaseParams;
import unnamed.PurchaseRecord;
import unnamed.PurchaseRequest;
import unnamed.ResponseCallback;
import unnamed.RetryExecutor;
import unnamed.SignInListener;
import unnamed.SimpleCallback;
import unnamed.SourceProviders;
import unnamed.UiTask;
import unnamed.WebAppController;

public class MainActivity extends AppCompatActivity {
    public WebView webView;
    public boolean webViewReady = false;
    public boolean mediaStreaming = false;
    /**
     * Set from the launch intent. A "launch_path" extra is stored with a "launch_path=" prefix,
     * while a shortcut extra is stored as it stands.
     */
    public String launchPath = null;
    /**
     * Holds the intent data only for http and https schemes. A blank URL is stored as null.
     */
    public String deepLinkUrl = null;
    public ActivityBackCallback activityCallback;
    public WebAppController webHost;
    public boolean isTelevision = false;
    public boolean webAppHandlesBanners = false;
    public boolean webAppHandlesRewards = false;
    public DocumentFile purchaseState = null;
    public String pendingToken = null;
    /**
     * For a content uri this points to a copy in the cache directory. For a file uri it is the
     * uri's own path. It stays null if the copy fails.
     */
    public File cachedFile = null;
    /**
     * Billing client. It is built in onCreate only when platform_code is "2", and handlePurchase
     * calls it without a null check.
     */
    public RetryExecutor retryExecutor = null;
    public String backHandler = null;
    public FrameLayout mainHolder;
    public FrameLayout adHolder;
    public InterstitialAd interstitialAd;
    public final HashMap extraParams = new HashMap<>();
    public tq1 admobInterstitial;
    public l93 admobRewarded;
    /**
     * rewardedReady, rewardLoading and rewardEarned are all reset to false at the start of each
     * loadRewarded call.
     */
    public boolean rewardedReady = false;
    public boolean rewardLoading = false;
    public boolean rewardEarned = false;
    /**
     * The last arguments given to loadImage, kept so that permission result 241 can repeat that
     * call.
     */
    public String shortcutLabel = null;
    public String shortcutLaunchValue = null;
    public String imagePath = null;
    // Picasso holds its targets weakly: the pending shortcut's target is kept here until it loads.
    public ImageTarget imageTarget = null;
    public ConsentState consentInfo;
    public String playGamesId = null;
    /**
     * One-shot guard. After the first finalizeConsent call sets it, every later call on this
     * activity does nothing, whatever message it carries.
     */
    public boolean consentFinalized = false;

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Controller input goes to the WebView first, and falls back to the activity's default
        // handling when the WebView does not consume it. Keys that pass neither test, such as
        // volume keys, never reach the WebView. For example, Enter from a plain keyboard is not a
        // controller source but matches KEYCODE_ENTER, so it goes to the WebView first.
        int keyCode = keyEvent.getKeyCode();
        // getSource() is a bitmask, and each test requires every bit of the source constant to be
        // set.
        boolean isControllerSource = (keyEvent.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (keyEvent.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (keyEvent.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
        boolean isControllerKey = keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_ENTER ||
                (keyCode >= KeyEvent.KEYCODE_BUTTON_A && keyCode <= KeyEvent.KEYCODE_BUTTON_16);
        if (webView != null && (isControllerSource || isControllerKey) && this.webView.dispatchKeyEvent(keyEvent))
            return true;
        else
            return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent motionEvent) {
        // Only joystick or gamepad motion, such as analog sticks and triggers, is offered to the
        // WebView. Short-circuit evaluation means the WebView is called only when the source
        // matches. Mouse and touchpad generic motion goes straight to super.
        boolean handled = this.webView != null && ((motionEvent.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (motionEvent.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) && this.webView.onGenericMotionEvent(motionEvent);
        if (!handled) {
            return super.onGenericMotionEvent(motionEvent);
        } else {
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge: transparent status bar, light and dark scrims behind the navigation bar
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // isTelevision is only set here and is never cleared.
        if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            this.isTelevision = true;
        }
        // Play Games sign-in runs only when platform_code is "2" and a game services project id is
        // set.
        if (getString(R.string.platform_code).contentEquals("2") && !getString(R.string.game_services_project_id).contentEquals("0")) {
            PlayGamesState.initialize(this);
            // If initialization did not take, Checks.failState is called and onCreate returns
            // early, before the WebView is created or any URL is loaded.
            if (!PlayGamesState.initialized) {
                Checks.failState("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
                return;
            }

            GamesSignInClient signInClient = GamesContextProvider.getSignInClient(PlayGamesState.current());
            GamesContextProvider.getSignInClient(PlayGamesState.current());
            GamesApiOptions options = signInClient.optionsProvider.get();
            // The sign-in result arrives later, through a SignInListener that holds this activity.
            GamesSignInClient.createTask(signInClient.client, options).addListener(new SignInListener(this, (byte)5));
        }
        Intent launchIntent = getIntent();
        // This labelled block lets the content-copy branch leave with break readIntent, which
        // skips the cachedFile assignment while the rest of onCreate still runs.
        readIntent:
        if (launchIntent != null) {
            if(launchIntent.hasExtra("launch_path")) {
                this.launchPath = "launch_path=" + launchIntent.getExtras().getString("launch_path");
            }
            // This is checked after launch_path, so when both extras are present the shortcut
            // value wins.
            if(launchIntent.hasExtra("wac_shortcut_intent")) {
                this.launchPath = launchIntent.getExtras().getString("wac_shortcut_intent");
            }
            Uri data = launchIntent.getData();
            if (data != null) {
                String scheme = launchIntent.getScheme();
                if (scheme != null) {
                    if (scheme.contentEquals("http") || scheme.contentEquals("https")) {
                        this.deepLinkUrl = data.toString();
                        if(this.deepLinkUrl.trim().isEmpty())
                            this.deepLinkUrl = null;
                    }
                    else if (scheme.contentEquals("content")) {
                        // Content uris have no file path, so the stream is copied into the cache
                        // directory under the file's display name.
                        String filename = null;
                        Cursor returnCursor = null;
                        try {
                            returnCursor = this.getContentResolver().query(launchIntent.getData(), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                        } catch (Exception ex) {
                            Log.d("CORE", "getContentName ERROR: " + ex.getMessage());
                        }
                        if (returnCursor != null) {
                            // The query asks for a single column, so column 0 is DISPLAY_NAME.
                            returnCursor.moveToFirst();
                            int ix = returnCursor.getColumnIndex(returnCursor.getColumnNames()[0]);
                            if(ix >= 0) {
                                try {
                                    filename = returnCursor.getString(ix);
                                }catch (Exception ex) {
                                    Log.d("CORE", "getContentName ERROR: " + ex.getMessage());
                                }
                                returnCursor.close();
                            }
                        }
                        // Without a display name the file is named after the uri's last segment.
                        if (filename == null) {
                            filename = launchIntent.getData().getLastPathSegment();
                        }
                        // The display name comes from another app; keep only its last path segment
                        if (filename != null) {
                            filename = new File(filename).getName();
                        }
                        try (InputStream inputStream = getContentResolver().openInputStream(launchIntent.getData())) {
                            if (inputStream == null)
                                break readIntent;
                            // The copy uses a 1 KB buffer. A cached file with the same name is
                            // overwritten, and the loop ends when read returns 0 or -1.
                            try (FileOutputStream outputStream = new FileOutputStream(getCacheDir().getPath() + "/" + filename)) {
                                byte buffer[] = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = inputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            }
                        }
                        catch (Exception ex) {
                            Log.d("CORE", "ERROR: " + ex.getMessage());
                            break readIntent;
                        }
                        // Reached only when the copy finished. A null stream or an exception
                        // leaves cachedFile null.
                        this.cachedFile = new File(getCacheDir().getPath() + "/" + filename);
                    }
                    else if (scheme.contentEquals("file") && launchIntent.getData().getPath() != null) {
                        // A file uri is used in place without copying.
                        this.cachedFile = new File(launchIntent.getData().getPath());
                    }
                    else {
                        try {
                            String filePath= launchIntent.getData().toString().replace(scheme + "://", "");
                            this.cachedFile = new File(filePath);
                        }catch (Exception ex) {
                            Log.d("CORE", "ERROR: " + ex.getMessage());
                        }
                    }
                }
            }
        }
        if (!getString(R.string.admob_app_id).contentEquals("0")) {
            // With an AdMob app id set, MainActivityTask variant 12 runs on a thread of its own
            // instead of the main thread.
            Thread thread = new Thread(new MainActivityTask(this, (byte)12));
            thread.start();
        }
        // The Audience Network SDK starts when either Facebook placement id is set. Only the
        // interstitial is loaded here, straight away.
        if (!getString(R.string.facebook_banner).contentEquals("0") || !getString(R.string.facebook_interstitial).contentEquals("0")) {
            AudienceNetworkAds.initialize(this);
            if (!getString(R.string.facebook_interstitial).contentEquals("0"))
                loadFacebookInterstitial();
        }
        if (getString(R.string.platform_code).contentEquals("2")) {
            if (getString(R.string.platform_code).contentEquals("2")) {
                // The builder is given a listener and a pending-purchases setting before the
                // checks below read them back.
                PurchaseClientBuilder purchasesClient = new PurchaseClientBuilder(this);
                purchasesClient.listener = new SignInListener(this, (byte)6);
                purchasesClient.pendingPurchases = new PendingPurchasesConfig((byte)2);
                if ((SignInListener) purchasesClient.listener == null) {
                    Checks.failArgument("Please provide a valid listener for purchases updates.");
                    return;
                } else if ((PendingPurchasesConfig) purchasesClient.pendingPurchases == null) {
                    Checks.failArgument("Pending purchases for one-time products must be supported.");
                    return;
                } else {
                    SignInListener purchasesListener = (SignInListener) purchasesClient.listener;
                    PendingPurchasesConfig pendingPurchases = (PendingPurchasesConfig) purchasesClient.pendingPurchases;
                    RetryExecutor billingClient;
                    if (purchasesListener != null) {
                        // The builder's isExtended() decides between ExtendedRetryExecutor and
                        // RetryExecutor. Both take the same pending-purchases config and listener.
                        if (purchasesClient.isExtended()) {
                            billingClient = new ExtendedRetryExecutor(pendingPurchases, this, (SignInListener) purchasesClient.listener, purchasesClient);
                        } else {
                            billingClient = new RetryExecutor(pendingPurchases, this, (SignInListener) purchasesClient.listener, purchasesClient);
                        }
                    } else {
                        if (purchasesClient.isExtended()) {
                            billingClient = new ExtendedRetryExecutor(pendingPurchases, this, purchasesClient);
                        } else {
                            billingClient = new RetryExecutor(pendingPurchases, this, purchasesClient);
                        }
                    }
                    // The client is stored before connect() is called. The outcome of the
                    // connection is delivered to the SimpleCallback.
                    this.retryExecutor = billingClient;
                    billingClient.connect(new SimpleCallback((byte)28));
                }
            }
        }
        this.mainHolder = this.findViewById(R.id.wvMainHolder);
        // The WebView is created in code and added to wvMainHolder instead of being inflated from
        // the layout.
        this.webView = new WebView(this);
        this.mainHolder.addView(this.webView);
        this.adHolder = this.findViewById(R.id.adHolder);

        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.GET_WEB_VIEW_CLIENT))
                this.webView.getWebViewClient();
            // Registers a web message object named "insets" that pages from every origin ("*") may
            // post to. On WebViews without this feature nothing is registered.
            WebViewCompat.addWebMessageListener(webView, "insets", new HashSet<String>(Arrays.asList("*")), new BasicListener((byte)19));
        } else {
            Log.w("WebViewFeature", "The WEB_MESSAGE_LISTENER feature is not supported on this device. CSS `env()` insets will not be available.");
        }

        // With use_transparent set to "1", the WebView draws no background, so content behind it
        // shows through.
        if (getString(R.string.use_transparent).contentEquals("1")) {
            this.webView.setBackgroundColor(Color.TRANSPARENT);
            this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // These listeners run again whenever refreshInsets asks the views to reapply insets.
        ViewCompat.setOnApplyWindowInsetsListener(this.adHolder, new BasicListener((byte)20));
        ViewCompat.setOnApplyWindowInsetsListener(this.mainHolder, new SignInListener(this, (byte)0));
        this.activityCallback = new ActivityBackCallback(this, (byte)1);
        // Registering with this activity as the lifecycle owner ties the back callback to the
        // activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, activityCallback);
        if (!getString(R.string.raw_filesystem_access).contentEquals("0")) {
            // On Android 11 and later, all-files access is checked when raw_filesystem_access is
            // not "0". If it is missing, the settings screen for this package opens with request
            // code 2296.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean permissionsGranted = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permissionsGranted = Environment.isExternalStorageManager();
                } else {
                    int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (result != PackageManager.PERMISSION_GRANTED || result1 != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }
                if (!permissionsGranted) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                        startActivityForResult(intent, 2296);
                    } catch (Exception e) {
                        // If the package-specific settings screen cannot be started, the general
                        // all-files access screen opens instead.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 2296);
                    }
                }
            }
        }
        // WebAppController is built after the WebView exists, and the page loads through the
        // controller's webView.
        this.webHost = new WebAppController(this, this.webView);
        this.webView.setFitsSystemWindows(false);
        if (this.getString(R.string.remote_host).contentEquals("0")) {
            this.webHost.webView.loadUrl("file:///android_asset/packaged/index.html");
        } else {
            String remoteUrl = this.getString(R.string.remote_host);
            // With serve_local set to "1", the packaged entrypoint under the
            // appassets.androidplatform.net host replaces the remote_host URL.
            if (this.getString(R.string.serve_local).contentEquals("1")) {
                remoteUrl = "https://appassets.androidplatform.net/packaged/" + this.getString(R.string.packaged_entrypoint);
            }
            this.webHost.webView.loadUrl(remoteUrl);
        }
        this.applyOrientation();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
            // runOnUiThread called from the main thread runs the task at once, so it runs right
            // after the WebView pauses.
            runOnUiThread(new MainActivityTask(this, (byte)1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
            runOnUiThread(new MainActivityTask(this, (byte)3));
        }
        // A streaming service that was requested and is still marked as SMB streaming is requested
        // again when the activity resumes.
        if(webHost != null && webHost.serviceRequested && webHost.smbStreaming) {
            Log.d("onResume", "RESUMED WITH STREAMER RUNNING!");
            webHost.requestServiceAction();
        }
    }

    @Override
    public final void onDestroy() {
        // WebAppController's resources are released before super.onDestroy: speech is stopped, the
        // torch turned off, the file server stopped, the receiver unregistered and the executor
        // shut down.
        if (this.webHost != null) {
            if (this.webHost.tts != null) {
                this.webHost.tts.stop();
                this.webHost.tts.shutdown();
            }
            if(this.webHost.flashOn) {
                try {
                    this.webHost.cameraManager.setTorchMode(this.webHost.cameraId, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.webHost.flashOn = false;
            }
            if(this.webHost.fileServer != null) {
                this.webHost.fileServer.stop();
                Log.d("FileServer", "Local server stopped");
            }
            if(this.webHost.packageReceiver != null) {
                try {
                    // Exceptions from unregistering are caught, and the field is cleared in any
                    // case, so a receiver that is already gone does not stop the teardown.
                    this.webHost.activity.unregisterReceiver(this.webHost.packageReceiver);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.webHost.packageReceiver = null;
            }
            this.webHost.executor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For codes 240 and 243, the WebView's pending permission request is granted with all the
        // resources it asked for, but only if the first result is granted. On denial nothing is
        // called on the request.
        if(requestCode == 240 || requestCode == 243) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.webHost != null && this.webHost.pendingPermission != null)
                    this.webHost.pendingPermission.grant(this.webHost.pendingPermission.getResources());
            }
        }
        if(requestCode == 241) {
            // Code 241 repeats the last loadImage call with the stored arguments, whether the
            // permission was granted or not.
            loadImage(shortcutLabel, shortcutLaunchValue, imagePath);
        }

    }
    public final void handlePurchase(PurchaseRecord purchase, PurchaseRequest ask) {
        // Only purchases not yet acknowledged are handled. A purchase whose JSON has no
        // "acknowledged" key counts as acknowledged and is ignored.
        if (!purchase.json.optBoolean("acknowledged", true)) {
            if(ask == null) {
                // With no matching request, the loop keeps the last product id. For example,
                // products [a, b] give "b". Nothing happens when the list is empty.
                String productToken = null;
                List<String> skus = purchase.getProducts();
                for (String sku: skus) {
                    productToken = sku;
                }
                if(productToken != null) {
                    String token = purchase.getToken();
                    if (token == null) {
                        Checks.failArgument("Purchase token must be set");
                        return;
                    }
                    PurchaseParams params = new PurchaseParams((byte)16);
                    params.purchaseToken = token;
                    retryExecutor.acknowledge(params, new BasicListener((byte)16));
                    final String finalProductToken = productToken;
                    // The UI task is queued right after acknowledge is called, without waiting for
                    // its result.
                    runOnUiThread(new UiTask(this, finalProductToken, purchase, (byte)4));
                }
                return;
            }
            // Consumable products are consumed, and all others are acknowledged. UiTask variant 5
            // runs in both cases without waiting for the billing call to finish.
            if (ask.consumable) {
                String token = purchase.getToken();
                if (token == null) {
                    Checks.failArgument("Purchase token must be set");
                    return;
                }
                PurchaseParams params = new PurchaseParams((byte)18);
                params.purchaseToken = token;
                retryExecutor.consume(params, new ResponseCallback(ask, (byte)4));
            }
            else {
                String token = purchase.getToken();
                if (token == null) {
                    Checks.failArgument("Purchase token must be set");
                    return;
                }
                PurchaseParams params = new PurchaseParams((byte)16);
                params.purchaseToken = token;
                retryExecutor.acknowledge(params, new BasicListener((byte)17));
            }
            runOnUiThread(new UiTask(this, ask, purchase, (byte)5));
        }
    }

    public final void refreshInsets() {
        // Each of the four views is asked to dispatch insets again, so the listeners set in
        // onCreate recompute padding after a layout change such as entering or leaving fullscreen.
        View view = findViewById(R.id.root_layout);
        view.requestApplyInsets();
        this.mainHolder.requestApplyInsets();
        this.webView.requestApplyInsets();
        this.adHolder.requestApplyInsets();
    }
    public void switchViewToFullscreen(View view) {
        // The view is added to fullscreenHolder, which is then shown. Orientation and insets are
        // applied again afterwards.
        FrameLayout fullScreenHolder = findViewById(R.id.fullscreenHolder);
        fullScreenHolder.setVisibility(View.VISIBLE);
        fullScreenHolder.addView(view);
        applyOrientation();
        refreshInsets();
    }

    public void exitFullscreen(View view) {
        FrameLayout fullScreenHolder = findViewById(R.id.fullscreenHolder);
        fullScreenHolder.removeView(view);
        // removeAllViews after removeView also clears any other child left in the holder before it
        // is hidden.
        fullScreenHolder.removeAllViews();
        fullScreenHolder.setVisibility(View.GONE);
        applyOrientation();
        refreshInsets();
    }

    /**
     * The arguments are stored first so that permission result 241 can repeat this exact call.
     * Must run on the main thread: Picasso throws otherwise, and for a blank path. A null path
     * loads nothing.
     */
    public final void loadImage(String label, String launchValue, String imagePath) {
        this.shortcutLabel = label;
        this.shortcutLaunchValue = launchValue;
        this.imagePath = imagePath;
        // Each call replaces the stored target, so only the latest shortcut's target stays
        // referenced.
        this.imageTarget = new ImageTarget(this, launchValue, label);
        Picasso.get().load(imagePath).into(this.imageTarget);
    }

    public final void initConsent(String webViewMessage, boolean withCallback) {
        Log.d("A LOG HERE", "do initConsent from " + webViewMessage);
        SimpleCallback consentParameters = new SimpleCallback((byte)13);
        // The consent state is stored in consentInfo before the request, so canRequestAds below
        // reads the same object.
        ConsentState consentInformation = ConsentManager.getInstance(this).infoProvider.obtain();
        consentInfo = consentInformation;
        ConsentListener listener = new ConsentListener(this, webViewMessage, withCallback);
        ConsentListener listener1 = new ConsentListener(this, webViewMessage, withCallback);
        // The in-progress flag is set under the state's own lock, and the request time is recorded
        // before the task is queued on the manager's executor.
        synchronized (consentInformation.lock) {
            consentInformation.requestInProgress = true;
        }
        consentInformation.tracker.requestTimes.get().add(System.currentTimeMillis());
        ConsentManager manager = consentInformation.manager;
        ConsentRequestTask requestTask = new ConsentRequestTask(manager, this, consentParameters, listener, listener1, (byte)0);
        manager.executor.execute(requestTask);
        // If saved consent already allows ads, the method finalizes at once without waiting for
        // the queued request. The consentFinalized flag stops a second call from repeating the ad
        // work.
        if (consentInfo.canRequestAds())
            finalizeConsent(webViewMessage, withCallback);
    }

    public final void finalizeConsent(String webViewMessage, boolean withCallback) {
        // webViewMessage must not be null, because contentEquals is called on it. For example, a
        // first call with any message other than "banner" or "interstitial" only sets the flag,
        // and a later "banner" call then does nothing.
        if (!this.consentFinalized) {
            this.consentFinalized = true;
            Log.d("A LOG HERE", "finalize consent from " + webViewMessage);
            if (webViewMessage.contentEquals("banner")) {
                Log.d("A LOG HERE", "GOT SHOW BANNER");
                runOnUiThread(new MainActivityTask(this, (byte)4));
            }
            if (webViewMessage.contentEquals("interstitial")) {
                runOnUiThread(new FullscreenTask((byte)1, this, withCallback));
            }
        }
    }

    public final void loadInterstitial() {
        // The old interstitial is cleared before loading, so a stale ad cannot be used while the
        // new one loads.
        this.admobInterstitial = null;
        // The request carries only the ad unit id from admob_interstitial, with empty collections
        // and null for the other arguments.
        AdRequestConfig config = new AdRequestConfig(
                getString(R.string.admob_interstitial),
                new LinkedHashSet<>(),
                null,
                new LinkedHashMap<>(),
                new Bundle(),
                new HashSet<>(),
                new HashSet<>(),
                new LinkedHashMap<>(),
                null
        );
        AdLoadCallback callback = new AdLoadCallback(this, (byte)1);
        // The provider chain below is wired by positional constructor arguments, so the order of
        // arguments must stay as written.
        jo1 loadScope = (jo1) z01.a().E3.get();
        sg0 component = z01.a().c;
        ak1 configFactory = ak1.a(config);
        ak1 emptyFactory = NullFactory.instance;
        ap0 emptyProvider = new ap0(new bp0(emptyFactory, emptyFactory, emptyFactory, (byte)1));
        ap0 baseProvider = new ap0(new b(component.I0, (byte)12));
        ak1 formatFactory = ak1.a(a83.INTERSTITIAL);
        ak1 flagFactory = ak1.a(Boolean.FALSE);
        ak1 requestConfigFactory = ak1.a(config);
        je0 configSource = new je0(requestConfigFactory);
        ak1 requestFlagFactory = ak1.a(Boolean.FALSE);
        ap0 requestProvider = new ap0(new li2(component.a1, formatFactory, configSource, baseProvider, requestFlagFactory,
                component.h, component.t, emptyFactory));
        ap0 sourceProvider = new ap0(SourceProviders.defaultProvider);
        lm0 coreProvider = component.u;
        ap0 adapterProvider = new ap0(new cg(coreProvider, sourceProvider, (byte)2));
        b23 loaderBuilder = (b23) new ap0(new lq(component.r4, coreProvider, configFactory, emptyProvider, component.t,
                component.I, baseProvider, formatFactory, component.d, flagFactory, requestProvider, component.s4,
                adapterProvider, component.k0, (byte)1)).get();
        g93 interstitialAdLoader = new g93(loaderBuilder, callback, null, (byte)1);
        // The load is handed off in a LoadTask. The result comes back through the AdLoadCallback
        // built above, not as a return value.
        sy3.a(loadScope.b, null, new LoadTask(loadScope, interstitialAdLoader, null, (byte)4), 3);
    }

    public final void loadRewarded() {
        // The reward flags are reset before loading, so state from an earlier ad does not carry
        // over.
        this.rewardedReady = false;
        this.rewardLoading = false;
        this.rewardEarned = false;
        AdRequestConfig config = new AdRequestConfig(
                getString(R.string.admob_rewarded),
                new LinkedHashSet<>(),
                null,
                new LinkedHashMap<>(),
                new Bundle(),
                new HashSet<>(),
                new HashSet<>(),
                new LinkedHashMap<>(),
                null
        );
        AdLoadCallback callback = new AdLoadCallback(this, (byte)2);
        jo1 loadScope = (jo1) z01.a().E3.get();
        sg0 component = z01.a().c;
        ak1 emptyFactory = NullFactory.instance;
        ap0 emptyProvider = new ap0(new bp0(emptyFactory, emptyFactory, emptyFactory, (byte)1));
        ap0 baseProvider = new ap0(new b(component.I0, (byte)12));
        // This follows loadInterstitial but uses the REWARDED format, a different argument order
        // and variant for lq, t4 instead of s4, and a cast to f33. Neither chain can be copied
        // into the other unchanged.
        ak1 formatFactory = ak1.a(a83.REWARDED);
        ak1 flagFactory = ak1.a(Boolean.FALSE);
        ak1 requestConfigFactory = ak1.a(config);
        je0 configSource = new je0(requestConfigFactory);
        ak1 requestFlagFactory = ak1.a(Boolean.FALSE);
        ap0 requestProvider = new ap0(new li2(component.a1, formatFactory, configSource, baseProvider, requestFlagFactory,
                component.h, component.t, emptyFactory));
        ak1 configFactory = ak1.a(config);
        ap0 sourceProvider = new ap0(SourceProviders.defaultProvider);
        lm0 coreProvider = component.u;
        ap0 adapterProvider = new ap0(new cg(coreProvider, sourceProvider, (byte)2));
        f33 loaderBuilder = (f33) new ap0(new lq(component.r4, coreProvider, emptyProvider, component.t, component.I,
                baseProvider, formatFactory, component.d, flagFactory, requestProvider, configFactory, component.t4,
                adapterProvider, component.k0, (byte)3)).get();
        g93 rewardedAdLoader = new g93(loaderBuilder, callback, null, (byte)0);
        sy3.a(loadScope.b, null, new LoadTask(loadScope, rewardedAdLoader, null, (byte)4), 3);
    }

    public final void loadFacebookInterstitial() {
        // Each call replaces the previous Audience Network interstitial. Load results go to
        // FacebookInterstitialListener.
        this.interstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial));
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig()
                .withAdListener(new FacebookInterstitialListener(this))
                .build());
    }

    public final void applyOrientation() {
        // Landscape is forced only when force_landscape is "1", the device is a phone, the
        // activity is not in multi-window mode and landscape is not already requested. For
        // example, a phone with a smallest width of 411dp is switched, while an 800dp tablet is
        // left alone. This method never sets any other orientation.
        if(getString(R.string.force_landscape).contentEquals("1")) {
            boolean isTablet = (getResources().getConfiguration().smallestScreenWidthDp >= 600);
            if(!isTablet) {
                if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !isInMultiWindowMode())
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if(this.webView != null) {
            // The WebView is redrawn after a configuration change reaches the activity.
            this.webView.invalidate();
        }
    }
}
