/*
 * Hosts the salon web app in a single WebView and connects it to the device. It loads the start
 * page and answers the page's file-picker, camera, geolocation, media-capture and download
 * requests. It hands mailto, tel and market links to other apps. Deep links arrive through the
 * Branch session started in onStart and restarted in onNewIntent, and through a UriHandler
 * installed on every resume; they are loaded in the WebView, fed back into the Branch session, or
 * passed to callback sets that other components fill through the add/remove methods at the end.
 * Runtime permission results are parked in fields by onRequestPermissionsResult and delivered once
 * from onPostResume to the listener given to requestPermissions.
 */
package net.quamera.business.salon;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Consumer;
import androidx.databinding.DataBindingUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Triple;

import net.quamera.business.salon.databinding.ActivityWebViewBinding;
import net.quamera.business.salon.utils.IterableUtilsKt;
import net.quamera.business.salon.utils.PermissionUtils;
import net.quamera.business.salon.utils.StringUtils;
import net.quamera.business.salon.utils.UriHandler;
import net.quamera.business.salon.webviewinterface.QuameraWebViewInterface;

import org.json.JSONObject;

/**
 * Implements PermissionUtils.RequestPermissionsListener so that permission checks started from
 * this screen send their system request through requestPermissions below and get the result back
 * after the activity resumes.
 */
public class WebViewActivity extends AppCompatActivity implements PermissionUtils.RequestPermissionsListener {
    private static final String TAG = "WebViewActivity";

    public static final String NOTIFICATION_CHANNEL_ID = "channel_id_1";
    public static final String NOTIFICATION_CHANNEL_NAME = "SalonApp";
    public static final String NOTIFICATION_ARGS_EXTRAS = "Notification_Args_Extras";
    public static final String NOTIFICATION_TYPE_EXTRAS = "Notification_Type_Extras";
    /**
     * Keys read from the Branch referring parameters: when WEB_ONLY is present, the link is only a
     * URL for the WebView, taken from ANDROID_URL.
     */
    public static final String WEB_ONLY = "$web_only";
    public static final String ANDROID_URL = "$android_url";
    /**
     * Intent extra name the Branch SDK checks to open a new session; handleBranchDeeplink sets it
     * on the intents it routes through onNewIntent.
     */
    public static final String BRANCH_FORCE_NEW_SESSION = "branch_force_new_session";

    /**
     * Page loaded at startup. Its scheme, host and port also define which origins isOwnSite
     * accepts, so changing it changes which pages get media permissions and Branch-driven loads.
     */
    private final String startUrl = "https://salon-app.example/pro/start.html?isAndroid=1&appType=Tablet";

    /**
     * Subscriber sets for lifecycle and link events. Because they are HashSets, adding the same
     * callback instance twice registers it once, and removing it needs that same instance.
     */
    private final Set<Consumer<Triple<Integer, Integer, Intent>>> onActivityResultCallbacks = new HashSet<>();
    private final Set<Runnable> onResumeCallbacks = new HashSet<>();
    private final Set<Consumer<JSONObject>> branchCallbacks = new HashSet<>();
    private final Set<Consumer<String>> deeplinkCallbacks = new HashSet<>();

    private ActivityWebViewBinding binding;
    /**
     * Pending WebView file-chooser callback, set in onShowFileChooser and answered and cleared in
     * onActivityResult; a new chooser replaces an unanswered one.
     */
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * Content URI the camera is asked to write a photo to; used as the chooser result when the
     * returning intent carries no data.
     */
    private Uri capturedImageURI = null;

    /**
     * Runs when the Branch session started in onStart or restarted in onNewIntent resolves; an
     * error or missing parameters make it do nothing.
     */
    private final Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(final JSONObject referringParams, final BranchError error) {
            if (error == null && referringParams != null) {
                Log.i(TAG, "deep link data: " + referringParams.toString());

                // getNullIfEmpty turns the empty string that optString returns for an absent key
                // into null, so whether WEB_ONLY is present picks between the two paths.
                final String webOnly = StringUtils.getNullIfEmpty(referringParams.optString(WEB_ONLY));
                if (webOnly != null) {
                    final String androidUrl = StringUtils.getNullIfEmpty(referringParams.optString(ANDROID_URL));
                    // The URL is loaded only when it points at the start page's own site; any
                    // other target is dropped without a load.
                    if (androidUrl != null && isOwnSite(Uri.parse(androidUrl))) {
                        binding.webView.loadUrl(androidUrl);
                    }
                } else {
                    // Links that are not web-only go to every registered Branch callback, with the
                    // full referring parameters.
                    for (final Consumer<JSONObject> callback : branchCallbacks) {
                        callback.accept(referringParams);
                    }
                }
            }
        }
    };

    private WebViewClient mWebViewClient;

    private PermissionUtils.OnRequestPermissionsResultListener onRequestPermissionsResultListener;
    private int requestPermissionsRequestCode;
    private String[] requestedPermissions;
    private int[] requestedPermissionsGrantResults;

    /**
     * True from onCreate until the first onResume, so resume callbacks run only on later resumes
     * and not on the initial start.
     */
    private boolean skipOnResume;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every result goes to subscribers first, whatever its request code. Iterating over a copy
        // lets a callback remove itself during delivery.
        for (final Consumer<Triple<Integer, Integer, Intent>> callback : new HashSet<>(onActivityResultCallbacks)) {
            callback.accept(new Triple<>(requestCode, resultCode, intent));
        }

        if (requestCode == NavigationUtils.FILE_CHOOSER_REQUEST) {
            if (fileChooserCallback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // parseResult gives null when the user cancelled or the result intent has no
                    // data. A camera capture returns RESULT_OK with no data, so the prepared photo
                    // URI becomes the single result.
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                    if (results == null && resultCode == RESULT_OK && capturedImageURI != null) {
                        results = new Uri[]{ capturedImageURI };
                    }
                    fileChooserCallback.onReceiveValue(results);
                } else {
                    fileChooserCallback.onReceiveValue(null);
                }
            }
            // Cleared even when no callback was pending, so a later chooser never sees a stale
            // photo URI.
            fileChooserCallback = null;
            capturedImageURI = null;
        } else if (requestCode == NavigationUtils.OBSOLETE_APP_REQUEST) {
            // Whatever result the obsolete-app screen returns, this activity closes.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and then set as the content view. confViews needs binding set,
        // because it configures binding.webView and loads the start page.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_web_view, null, false);
        setContentView(binding.getRoot());
        confViews();

        skipOnResume = true;

        // When the app runs under the obsolete package name, the obsolete-app screen is shown over
        // the WebView; its result finishes this activity in onActivityResult.
        if (QuameraApplication.OBSOLETE_PACKAGE_NAME.equals(getPackageName())) {
            final Intent intent = new Intent(this, ObsoleteAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, NavigationUtils.OBSOLETE_APP_REQUEST);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Branch session on every start, using the launching intent's data URI, or none
        // when there is no intent; the outcome arrives in branchReferralInitListener.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(getIntent() != null ? getIntent().getData() : null).init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the callbacks from a copy, so a callback can add or remove callbacks while it runs.
        if (!skipOnResume) {
            for (final Runnable runnable : new HashSet<>(onResumeCallbacks)) {
                runnable.run();
            }
        }

        skipOnResume = false;

        // Called on every resume, so a fresh UriHandler is registered each time the screen comes
        // to the front.
        handleIterablePushAndInAppMessage();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; only when there is none left does the
        // activity take the default back action.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // setIntent comes first, so later getIntent calls, including the one in onStart, see the
        // new link; then the Branch session is re-initialized for it.
        setIntent(intent);

        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
    }

    /**
     * Builds the handler for links from push and in-app messages and hands it to
     * IterableUtilsKt.setUriHandler; each of its methods acts on this activity's WebView, its
     * Branch session or its deeplink callbacks.
     */
    private void handleIterablePushAndInAppMessage() {
        final UriHandler uriHandler = new UriHandler() {
            @Override
            public void handleBranchDeeplink(final Uri uri) {
                if (uri != null) {
                    // Wraps the URI in an intent marked with BRANCH_FORCE_NEW_SESSION and feeds it
                    // through onNewIntent, so it takes the same path as a link delivered by the
                    // system; a null URI is ignored.
                    final Intent intent = new Intent();
                    intent.setData(uri);
                    intent.putExtra(BRANCH_FORCE_NEW_SESSION, true);
                    onNewIntent(intent);
                }
            }

            @Override
            public void handleDeepLink(final String uri) {
                // Plain deep-link strings go unchanged to every registered deeplink callback; with
                // none registered, the link is dropped.
                for (final Consumer<String> callback : deeplinkCallbacks) {
                    callback.accept(uri);
                }
            }

            @Override
            public void openWebView(String uri) {
                if (uri != null) {
                    binding.webView.loadUrl(uri);
                }
            }
        };
        IterableUtilsKt.setUriHandler(uriHandler);
    }

    /**
     * Configures the WebView and registers the JavaScript bridge, chrome client, page client and
     * download listener before loading the start page, so the first page already has all of them.
     */
    private void confViews() {
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setAllowFileAccess(true);
        binding.webView.getSettings().setAllowContentAccess(true);
        // With multiple windows on, window.open and target=_blank links reach onCreateWindow below
        // instead of loading in place.
        binding.webView.getSettings().setSupportMultipleWindows(true);

        // Exposed to page scripts under the name QuameraWebViewInterface; the ResultCallback lets
        // the bridge act back on this activity.
        binding.webView.addJavascriptInterface(new QuameraWebViewInterface(this, new QuameraWebViewInterface.ResultCallback() {
            @Override public void goToAppSettings() {
                PermissionUtils.goToAppSettings(WebViewActivity.this);
            }

            @Override
            public void postResult(final String resultString, final Integer delayed) {
                // Results return to the page as JavaScript source run in it. A null delay posts at
                // once; otherwise delayed is in milliseconds. Posting runs evaluateJavascript on
                // the WebView's thread, whichever thread the bridge calls from.
                if (delayed == null) {
                    binding.webView.post(() -> binding.webView.evaluateJavascript(resultString, null));
                } else {
                    binding.webView.postDelayed(() -> binding.webView.evaluateJavascript(resultString, null), delayed);
                }
            }

            @Override
            public void clearWebViewCache() {
                // The true argument clears the disk cache as well as memory; the reload then
                // fetches the page again.
                binding.webView.post(() -> {
                    binding.webView.clearCache(true);
                    binding.webView.reload();
                });
            }
        }), "QuameraWebViewInterface");

        binding.webView.setWebChromeClient(new WebChromeClient() {
            // Returning true at the end claims the request, so the WebView waits for
            // fileChooserCallback to be answered in onActivityResult.
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                Log.d(TAG, "onShowFileChooser");

                // Stored before the permission check, because that check may finish later, after
                // the system permission dialog.
                fileChooserCallback = filePathCallback;
                PermissionUtils.checkPermissionGroup(WebViewActivity.this, PermissionUtils.PermissionGroupName.CAMERA, new PermissionUtils.SimplePermissionsListener(true) {
                    @Override
                    protected void onPermissionChecked(PermissionUtils.PermissionGroupName permissionGroupName, final boolean granted) {
                        Log.d(TAG, "onPermissionChecked " + granted);

                        if (granted) {
                            // With camera access, a photo destination is prepared in the
                            // app-specific pictures folder as IMG_<current millis>.jpg. It is
                            // shared as a content URI through the package's .provider FileProvider
                            // authority so that the camera app can write it.
                            File imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                            if (!imagePath.exists()) {
                                imagePath.mkdirs();
                            }
                            File file = new File(imagePath + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
                            capturedImageURI = FileProvider.getUriForFile(WebViewActivity.this,
                                    getApplicationContext().getPackageName() + ".provider", file);

                            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            String type = "";
                            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                                String acceptTypes[] = fileChooserParams.getAcceptTypes();
                                if (acceptTypes.length > 0) {
                                    type = acceptTypes[0];
                                    if (".pdf".equals(type) || ".doc".equals(type) || ".docx".equals(type) || ".xlsx".equals(type) || ".xls".equals(type)) {
                                        type = "application/*";
                                    }
                                }
                            } else {
                                type = "image/*";
                            }
                            if (type.isEmpty()) {
                                // a file input with no accept attribute gives one empty type: photos, as with no types
                                type = "image/*";
                            }
                            Log.d(TAG, "type = " + type);
                            contentSelectionIntent.setType(type);
                            Intent[] intentArray;

                            // For image pickers, the content picker is wrapped in a system chooser
                            // whose extra initial intent is the camera capture, with read and
                            // write grants on the photo URI.
                            if (type.contains("image/*")) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageURI);
                                takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intentArray = new Intent[]{ takePictureIntent };

                                Intent chooserIntent = Intent.createChooser(contentSelectionIntent, null);
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                                contentSelectionIntent = chooserIntent;
                            }

                            startActivityForResult(contentSelectionIntent, NavigationUtils.FILE_CHOOSER_REQUEST);
                        } else {
                            // Without camera access, the WebView's own chooser intent is used, so
                            // there is no camera option and no photo URI.
                            startActivityForResult(fileChooserParams.createIntent(), NavigationUtils.FILE_CHOOSER_REQUEST);
                        }
                    }
                });
                return true;
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Media capture requests get every requested resource only when they come from the
                // start page's own site; any other origin is denied outright.
                if (isOwnSite(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
                // No new window is created: the link under the touch goes to LinkUtils.openLink,
                // and false tells the WebView that no window was made.
                LinkUtils.openLink(WebViewActivity.this, view.getHitTestResult().getExtra());
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, @SuppressWarnings("deprecation") final GeolocationPermissions.Callback callback) {
                // The page's location prompt is answered with the Android location permission
                // result. Passing false for retain means the WebView does not remember the answer,
                // so it asks again next time.
                if (callback != null) {
                    PermissionUtils.checkPermissionGroup(WebViewActivity.this, PermissionUtils.PermissionGroupName.LOCATION, new PermissionUtils.SimplePermissionsListener(true) {
                        @Override
                        protected void onPermissionChecked(PermissionUtils.PermissionGroupName permissionGroupName, final boolean granted) {
                            callback.invoke(origin, granted, false);
                        }
                    });
                }
            }
        });

        mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true means the URL was handled here and the WebView does not load it;
                // false lets the WebView load it itself, as happens for every scheme not listed.
                if (url == null) {
                    return false;
                }

                // Store links open in whatever app handles them; with none installed, the error is
                // logged and the link is still consumed.
                if (url.startsWith("market://")) {
                    Context context = view.getContext();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("mailto:")) {
                    try {
                        List<String> toEmails = new ArrayList<String>();
                        List<String> ccEmails = new ArrayList<String>();
                        List<String> bccEmails = new ArrayList<String>();
                        String subject = null;
                        String text = null;

                        // Parses the mailto URL by hand. Example:
                        // mailto:ann,bob?subject=Hi%20there&cc=cy splits on ? and & into three
                        // parts, giving recipients ann and bob, subject "Hi there" after URL
                        // decoding, and cc cy. A part that doesn't split into exactly one name and
                        // one value, such as body= or a value holding =, is skipped, as are
                        // unknown names.
                        final String mailtoString = url.replaceFirst("mailto:", "");
                        final String[] emailParamsArray = mailtoString.split("[?&]");

                        if (emailParamsArray.length >= 2) {
                            toEmails.addAll(Arrays.asList(emailParamsArray[0].split(",")));

                            for (int i = 1; i < emailParamsArray.length; i += 1) {
                                final String[] paramPairArray = emailParamsArray[i].split("=");
                                if (paramPairArray.length == 2) {
                                    final String paramName = paramPairArray[0];
                                    final String paramValueString = URLDecoder.decode(paramPairArray[1], "UTF-8");

                                    if (paramName.equals("cc")) {
                                        ccEmails.addAll(Arrays.asList(paramValueString.split(",")));
                                    } else if (paramName.equals("bcc")) {
                                        bccEmails.addAll(Arrays.asList(paramValueString.split(",")));
                                    } else if (paramName.equals("subject")) {
                                        subject = paramValueString;
                                    } else if (paramName.equals("body")) {
                                        text = paramValueString;
                                    }
                                }
                            }
                        } else {
                            // With no ? or &, the whole string is the recipient list. Recipients
                            // are never URL-decoded; only parameter values are.
                            toEmails.addAll(Arrays.asList(mailtoString.split(",")));
                        }

                        // A bare mailto: data URI limits the choice to email apps, and the fields
                        // travel as extras. EXTRA_EMAIL is always set; cc, bcc, subject and body
                        // are added only when present.
                        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, toEmails.toArray(new String[0]));
                        if (ccEmails.size() > 0) {
                            intent.putExtra(Intent.EXTRA_CC, ccEmails.toArray(new String[0]));
                        }
                        if (bccEmails.size() > 0) {
                            intent.putExtra(Intent.EXTRA_BCC, bccEmails.toArray(new String[0]));
                        }
                        if (subject != null) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        }
                        if (text != null) {
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        }
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (final UnsupportedEncodingException e) {
                        return false;
                    }
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only logs the error and keeps the default error page; the description is read on
                // API 23 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.e(TAG, error.getDescription().toString());
                } else {
                    Log.e(TAG, "Webview error");
                }
            }
        };
        binding.webView.setWebViewClient(mWebViewClient);

        // Downloads started by the page first pass a storage permission check. When granted, the
        // file is queued with the system DownloadManager under the name guessFileName derives from
        // the URL, Content-Disposition and MIME type. Denied permission or any exception means no
        // download, and the exception is only logged.
        binding.webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> PermissionUtils.checkPermissionGroup(WebViewActivity.this, PermissionUtils.PermissionGroupName.STORAGE, new PermissionUtils.SimplePermissionsListener(true) {
            @Override
            protected void onPermissionChecked(PermissionUtils.PermissionGroupName permissionGroupName, final boolean granted) {
                if (granted) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                        request.allowScanningByMediaScanner();
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName); // file is saved to Download directory
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // enable notification bar to show download

                        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // getSystemService may return null, in which case the request is not
                        // queued.
                        if (downloadManager != null) {
                            downloadManager.enqueue(request);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));

        Log.d(TAG, "Loading URL: " + startUrl);
        binding.webView.loadUrl(startUrl);
    }

    /**
     * True for a page of the app's own site (the start URL's scheme, host and port), the only one
     * that the native bridge and the page's capture requests are meant for.
     */
    private boolean isOwnSite(final Uri uri) {
        // Example: if the start page uses https with no explicit port, both ports are -1, so any
        // https page on the same host matches, while http, another host or an explicit port such
        // as 8443 does not.
        final Uri start = Uri.parse(startUrl);
        return uri != null && start.getScheme().equals(uri.getScheme()) && start.getHost().equals(uri.getHost()) && start.getPort() == uri.getPort();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results are kept only while a listener is waiting; otherwise they are dropped. These
        // fields are guarded by the activity's lock, which onPostResume and requestPermissions
        // share.
        synchronized (this) {
            if (onRequestPermissionsResultListener != null) {
                // Stored here and delivered to the listener in onPostResume.
                requestPermissionsRequestCode = requestCode;
                requestedPermissions = permissions;
                requestedPermissionsGrantResults = grantResults;
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        synchronized (this) {
            // Delivery waits for onPostResume, so listeners run with the activity resumed. A
            // request code of 0 doubles as "nothing pending", so a request made with code 0 is
            // never delivered. The listener field is cleared before the call, so a listener that
            // starts a new request from inside the callback keeps the new listener.
            if (requestPermissionsRequestCode != 0 && onRequestPermissionsResultListener != null) {
                final PermissionUtils.OnRequestPermissionsResultListener listener = onRequestPermissionsResultListener;
                onRequestPermissionsResultListener = null;

                listener.onRequestPermissionsResult(requestPermissionsRequestCode, requestedPermissions, requestedPermissionsGrantResults);

                requestPermissionsRequestCode = 0; // Trick to prevent callback from being called again.
                // Clean up deliver data to make sure no one is gonna access it again.
                requestedPermissions = null;
                requestedPermissionsGrantResults = null;
            }
        }
    }

    @Override
    public void requestPermissions(final String[] permissions, final int requestCode, final PermissionUtils.OnRequestPermissionsResultListener onRequestPermissionsResultListener) {
        synchronized (this) {
            // Only one listener is kept: a second request made before the first result arrives
            // replaces the first listener, which then never hears back.
            this.onRequestPermissionsResultListener = onRequestPermissionsResultListener;
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    // Callbacks

    public final void addOnResumeCallback(Runnable callback) {
        // Resume callbacks run on every resume except the first one after creation, in no fixed
        // order because the set is unordered.
        onResumeCallbacks.add(callback);
    }

    public final void removeOnResumeCallback(Runnable callback) {
        onResumeCallbacks.remove(callback);
    }

    /**
     * Subscribers get every onActivityResult as (requestCode, resultCode, intent), before this
     * activity handles its own file-chooser and obsolete-app results.
     */
    public final void addOnActivityResultCallback(Consumer<Triple<Integer, Integer, Intent>> callback) {
        onActivityResultCallbacks.add(callback);
    }

    public final void removeOnActivityResultCallback(Consumer<Triple<Integer, Integer, Intent>> callback) {
        onActivityResultCallbacks.remove(callback);
    }


    /**
     * Branch callbacks receive referring parameters only for links without the WEB_ONLY key.
     */
    public final void addBranchCallback(Consumer<JSONObject> callback) {
        branchCallbacks.add(callback);
    }

    public final void removeBranchCallback(Consumer<JSONObject> callback) {
        branchCallbacks.remove(callback);
    }

    /**
     * Deep-link callbacks get the string passed to handleDeepLink on the UriHandler installed in
     * onResume.
     */
    public final void addDeeplinkCallback(Consumer<String> callback) {
        deeplinkCallbacks.add(callback);
    }

    public final void removeDeeplinkCallback(Consumer<String> callback) {
        deeplinkCallbacks.remove(callback);
    }

}
