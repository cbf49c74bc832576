/*
 * Hosts a web page in a fragment and connects it to the native app. onCreateView builds the view,
 * adds a suffix to the user agent, installs the chrome and view clients, registers a JS bridge and
 * a download listener, then loads the URL from the fragment arguments with encrypted portal
 * headers. The view client reroutes special links, reports request hosts missing from a configured
 * list, and records whether the page is still on the host first opened. JsonJavaScriptInterface
 * checks that record before it dispatches any message. Native code calls into the page through
 * callJsMethod and callJsMethodV2, and file chooser results return through activityResult.
 */
package com.rallevex.portalmobile.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.rallevex.portalmobile.MainActivity;
import com.rallevex.portalmobile.R;
import com.rallevex.portalmobile.base.BaseFragment;
import app.portal.common.AppContext;
import com.rallevex.portalmobile.entity.H5CallBack;
import com.rallevex.portalmobile.entity.H5Method;
import com.rallevex.portalmobile.http.PortalHeader;
import com.rallevex.portalmobile.http.interceptor.HeaderEncryptInterceptor;
import com.rallevex.portalmobile.ui.activity.ActivityH5SandboxSetting;
import com.rallevex.portalmobile.view.DadaIconView;
import com.rallevex.portalmobile.view.DadaWebView;

import app.android.kit.util.LogHelper;
import app.portal.di.AppComponent;
import app.logging2.TrackConfig;
import app.logging2.MonitorReporter;
import app.bootstrap.AppConfig;
import app.bootstrap.LogUtil2;
import app.bootstrap.AnalyticsTracker;
import app.bootstrap.ToastHelper;
import app.portal.core.dialog.JsBridge;
import app.portal.core.contract.InteractiveContract;
import app.common.tools.web.UrlUtils;
import lib.json.parse.core.GsonUtils;
import app.android.kit.util.ActivityUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide a layout that contains container_webview, and they may override initView and
 * the doOnLoad hooks to react to page progress.
 */
public abstract class BaseWebViewFragment extends BaseFragment {

    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code shared by openImageChooserActivity, which starts the picker, and
     * activityResult, which recognises the reply.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 101;

    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;
    public static final String KEY_SHOW_NATIVE_ICONS = "KSNI";
    public static final String EXTRA_INTERCEPT_TOUCH = "EXTRA_INTERCEPT_TOUCH";
    public DadaWebView webView;
    /**
     * Pending WebView file-chooser callback. It is set in onShowFileChooser and cleared once a
     * result has been delivered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    public DadaIconView toMessage;
    public TextView toFeedBack;
    public ImageView toHome;
    private DownloadManager downloadManager;
    public InteractiveContract interactiveContract;

    public String currentUrl = "";
    /**
     * Both of these are reset to their initial values every time onCreateView runs.
     */
    public boolean hasReload = false;
    public int proxyAddrCount = 0;
    private String TAG = "BaseWebViewFragment";
    public boolean isCloseWebViewByH5 = false;
    /**
     * Read on every touch of the WebView by onWebViewTouch.
     */
    public boolean isWebViewInterceptTouch = false;
    /** 打开本页时的 host；PortalApp 只应答这个 host 上的页面 */
    private String openedHost;
    /**
     * Written on the UI thread in onPageStarted and read from postMessage on the JavaScript bridge
     * thread, hence volatile. It starts true so the first page is answered before any navigation
     * is seen.
     */
    private volatile boolean pageOnOpenedHost = true;

    /**
     * Hosts whose requests are not reported by filterHostAndLog; matching follows isUrlInDomains.
     */
    private static final Set<String> TARGET_DOMAINS = new HashSet<>();

    static {
        // Splits the configured list on commas and trims whitespace around each one, so "a.com ,
        // b.com" yields a.com and b.com.
        Collections.addAll(TARGET_DOMAINS, AppConfig.getNoUploadHosts().split("\\s*,\\s*"));
    }


    @Override
    public int contentView() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: findWebView must run before the settings and clients are
        // touched, and both clients must be installed before loadUrl so the first page start is
        // seen.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        hasReload = false;
        proxyAddrCount = 0;
        interactiveContract = getWebViewInteractive();
        initContentView();
        findWebView();
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + "/dada-portal");
        initWebChromeClient();
        initWebViewClient();
        JsBridge jsBridge=new JsBridge(AppContext.getContext());
        // js端调用java (Android)方法
        webView.addJavascriptInterface(jsBridge, "Android");


        /**
         * 处理WebView文件下载
         */
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url.startsWith("http")) {
                    downloadHttpFile(url, AppContext.getContext());
                }
                if (url.startsWith("blob")) {
                    webView.loadUrl(UrlUtils.blobScript(url, mimetype));
                }

            }
        });

        Map<String, String> map = PortalHeader.headerMap();
        Map<String, String> headers=HeaderEncryptInterceptor.encryptHeaderForH5(map);
        if (LogUtil2.isDebug()) {
            // Debug builds pass the requested URL through the sandbox host resolver; release
            // builds load it unchanged. Both send the encrypted header map.
            webView.loadUrl(ActivityH5SandboxSetting.Companion.resolveHost(getIntentExtras().getString("extras_url")),headers);
        } else {
            webView.loadUrl(getIntentExtras().getString("extras_url"),headers);
        }

        currentUrl = webView.getUrl();
        // If getUrl returns null here, openedHost stays null, and onPageStarted then treats every
        // page as being on the opened host.
        openedHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
        LogHelper.logInfo(TAG, currentUrl);
        return root;
    }

    /**
     * Passes the flag up to the parents so that, when it is true, containers such as scrolling
     * parents do not steal the WebView's gestures. Returning false lets the WebView still handle
     * the event itself.
     */
    private boolean onWebViewTouch(View v, MotionEvent ev) {
        webView.requestDisallowInterceptTouchEvent(isWebViewInterceptTouch);
        return false;
    }


    public void initContentView() {
        initView();
    }

    public void initView() {
    }

    @Override
    public void initFragmentComponent(@Nullable AppComponent appComponent) {

    }

    /**
     * Returns the hosting activity when it implements InteractiveContract, otherwise null. While
     * it is null, setTitle does nothing.
     */
    public InteractiveContract getWebViewInteractive() {
        FragmentActivity activity = getActivity();
        if (activity instanceof InteractiveContract) {
            return (InteractiveContract) activity;
        }
        return null;
    }

    /**
     * Turns the picker reply into the array WebView expects. A cancel or an empty reply passes
     * null, which WebView reads as no selection. A multi-item ClipData fills one entry per item,
     * but a non-null data string replaces that array with a single URI.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mFilePathCallback == null){
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null){
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null){
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        mFilePathCallback.onReceiveValue(results);
        // Clearing the callback after delivery keeps a later reply from reaching a chooser request
        // that has already been answered.
        mFilePathCallback = null;
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaches the WebView from its parent before stopping and destroying it, so the view tree
        // no longer holds a destroyed view. super runs last, after the WebView is gone.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroyView();
    }

    public void onRefreshData() {
        webView.reload();
    }

    /**
     * 打开文件选择器
     */
    private void openImageChooserActivity(String fileTypeString) {
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // 文件类型
        i.setType("image/*".equals(fileTypeString) ? "image/*" : "*/*");
        if (getActivity() != null) {
            // The result is delivered to the activity, so the activity has to forward it to
            // activityResult for the page to receive the file.
            getActivity().startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        }
    }

    /**
     * Checks that some app can handle ACTION_VIEW for the URL before showing the chooser. If none
     * can, it shows a toast.
     */
    public static void openExternalBrowser(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            ToastUtils.showShort("链接错误或无可用浏览器");
        }
    }


    private void callSysPhoneUI(Context context, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. If
        // no activity can handle it, the exception is caught and a toast is shown.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("无法拨打电话！");
        }
    }

    /**
     * Entry point the hosting activity calls with its activity results. Only the file-chooser
     * request code is handled, and the method returns false on every path.
     */
    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mFilePathCallback == null) {
                return false;
            }
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (mFilePathCallback != null){
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
        return false;
    }

    public void doOnLoadFinished() {

    }

    public void doOnLoading(int progress) {

    }

    public void doOnLoadStart() {

    }

    public void findWebView() {
        // container_webview must exist in the layout because it is used without a null check. The
        // three icon views are optional and are checked before use.
        webView = getTarget().findViewById(R.id.container_webview);
        webView.setOnTouchListener((v, event) -> onWebViewTouch(v, event));
        toHome = getTarget().findViewById(R.id.iv_to_home_h5);
        toMessage = getTarget().findViewById(R.id.iv_to_message_h5);
        toFeedBack = getTarget().findViewById(R.id.tv_to_star_h5);
        // The fragment argument KEY_SHOW_NATIVE_ICONS decides whether the home icon is shown.
        // Tapping it finishes the other activities and starts MainActivity.
        boolean showHome = getIntentExtras().getBoolean(KEY_SHOW_NATIVE_ICONS, false);
        if (toHome != null) {
            if (showHome) {
                toHome.setVisibility(View.VISIBLE);
                toHome.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null) {
                                    ActivityUtils.finishOthers(getActivity(), true);
                                    MainActivity.start(getActivity());
                                }
                            }
                        }
                );
            } else {
                toHome.setVisibility(View.GONE);
            }
        }
    }

    private void initWebChromeClient(){
        webView.setWebChromeClient(new WebChromeClient() {
            // 这里实现类似表单控件文件选择按钮，通过input标签的属性accept来确定文件类型
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams){
                // Returning true below means this fragment now owns the callback and must answer
                // it through onActivityResultAboveL.
                mFilePathCallback = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                StringBuilder stringBuilder = new StringBuilder();
                for (String acceptType : acceptTypes) {
                    stringBuilder.append(acceptType).append(";");
                }
                openImageChooserActivity(stringBuilder.substring(0, stringBuilder.length() - 1));
                return true;
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimated size, so a database estimated at 5 MB receives a 10
                // MB quota.
                long quotaSize = estimatedDatabaseSize * 2;
                quotaUpdater.updateQuota(quotaSize);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                doOnLoading(newProgress);
            }

            /**
             * @param title 标题
             */
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (TextUtils.isEmpty(title) || BaseWebViewFragment.this.webView.getUrl() == null || BaseWebViewFragment.this.webView.getUrl().contains(title)) {
                    title = "";
                }

                setTitle(title);
            }

        });
    }

    private void initWebViewClient(){
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // The page stays trusted if its host equals the opened host or is a subdomain of
                // it. For example, with openedHost "example.com", "m.example.com" matches and
                // "other.com" does not.
                pageOnOpenedHost = openedHost == null || isUrlInDomains(url, Collections.singleton(openedHost));
                if (!TextUtils.isEmpty(url)){
                    filterHostAndLog(url);
                }
                doOnLoadStart();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                doOnLoadFinished();
            }
            @Override
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // This callback runs for every sub-resource request, on a WebView background
                // thread, so each host is checked and reported here as well as in onPageStarted.
                if (webResourceRequest != null && webResourceRequest.getUrl() != null && !TextUtils.isEmpty(webResourceRequest.getUrl().toString())) {
                    filterHostAndLog(webResourceRequest.getUrl().toString());
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                int code = error != null ? error.getPrimaryError() : 0;
                String url = view != null && view.getUrl() != null ? view.getUrl().toString() : "";
                // Cancels the load on any SSL error, so the page with the certificate problem is
                // not shown.
                handler.cancel();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Here webView is the fragment field, not the callback's view parameter. The
                // checks below run in order, and the first match consumes the navigation.
                currentUrl = webView.getUrl();
                //外部浏览器打开
                if (url.contains("?_target=_external")) {
                    openExternalBrowser(getActivity(),url.replace("?_target=_external",""));
                    return true;
                }
                //调系统电话界面
                if(url.startsWith("tel:")&&url.length()>4){
                    callSysPhoneUI(getActivity(), url.substring(4));
                    return true;
                }

                WebView.HitTestResult result = webView.getHitTestResult();
                // An http(s) navigation with a known hit-test type, such as a tapped link, is
                // reloaded with the plain portal headers instead of being left to the WebView.
                if (url.startsWith("http") && result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                    view.loadUrl(url, PortalHeader.headerMap());
                    return true;
                }
                // On the activity center page, "_blank" links open in a new activity without the
                // home icon, and the analytics tracker is reset 400 ms later.
                if (url.contains("?_target=_blank") && currentUrl.contains("/activity/center")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.reset();
                        }
                    }, 400);

                    ActivityUtils.startIntent(ActivityWebViewWithHeaderBack.launchIntentNoHomeIcon(getActivity(), url));
                    return true;
                }

                // Returning false lets the WebView load the URL itself.
                return false;
            }

            /**
             * 加载资源失败时回调
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    /**
     * 给定日志是否需要上报
     * @param url err url
     */
    private void filterHostAndLog(String url){
        // Reports the URL under a fixed monitor event code only when its host is outside
        // TARGET_DOMAINS.
        if (!isUrlInDomains(url, TARGET_DOMAINS)) {
            MonitorReporter.reportMonitor(TrackConfig.trackKey,1107017,url);
        }
    }

    /**
     * 判断url的host是否以域名结尾
     */
    public boolean isUrlInDomains(String urlStr, Set<String> domainSet) {
        try {
            URL url = new URL(urlStr);
            String host = url.getHost();
            for (String domain : domainSet) {
                if (domain.isEmpty() || host.equals(domain) || host.endsWith(domain.startsWith(".") ? domain : "." + domain)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 从url的参数中取出指定名称的值，没有时返回空串
     */
    private String getValueByName(String url, String name) {
        // Looks at the text after the first "?". When there is no "?", indexOf returns -1 and the
        // whole URL is scanned. For example, "a?x=1&y=2" with name "y" gives "2".
        String[] params = url.substring(url.indexOf("?") + 1).split("&");
        for (String param : params) {
            if (param.contains(name)) {
                return param.replace(name + "=", "");
            }
        }
        return "";
    }


    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public Bundle getIntentExtras() {
        Bundle args = getArguments();
        // Returns an empty Bundle instead of null, so callers can read extras without checking.
        return args == null ? new Bundle() : args;
    }

    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            // Does nothing once the fragment is detached from its activity.
            activity.runOnUiThread(action);
        }
    }

    public void setTitle(@NonNull CharSequence title) {
        if (interactiveContract != null) {
            interactiveContract.setTitle(title);
        }
    }

    public void webViewClose() {
        List<String> strings = new ArrayList<>();
        if (webView != null) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            int currentIndex = webBackForwardList.getCurrentIndex();
            // Walks the back/forward list from the oldest entry up to and including the current
            // one, skipping null entries.
            for (int i = 0; i <= currentIndex; i++) {
                if (webBackForwardList.getItemAtIndex(i) != null) {
                    strings.add(webBackForwardList.getItemAtIndex(i).getUrl());
                }
            }
        }
    }


    /**
     * 下载文件
     * @param url
     */
    private void downloadHttpFile(String url, Context context) {
        String fileName;
        // Names the file after the last "/" segment after URL-decoding it. File.getName removes
        // any path left after decoding, so "a%2F..%2Fb.pdf" becomes "b.pdf".
        String fileInfo[] = url.split("/");
        try {
            fileName = new File(URLDecoder.decode(fileInfo[fileInfo.length - 1], "UTF-8")).getName();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            fileName = "portal";
        }
        // Empty, "." and ".." names fall back to "portal" so the destination cannot resolve to the
        // directory itself or to its parent.
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "portal";
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(fileName);
        // Saves into the app-specific external Downloads directory, and the notification stays
        // visible after the download completes.
        request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),fileName)));
        // When UrlUtils.isDualApp() is true and that directory path contains "/999/", the method
        // shows a toast and returns without enqueueing.
        if (UrlUtils.isDualApp()&&context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString().contains("/999/")){
            ToastHelper.showCenterToast("双开应用不支持下载文件");
            return;
        }
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadManager != null ){
            downloadManager.enqueue(request);
        }
    }
    public Object wrapArg(Object arg) {
        // Only Integer, Float and Double are passed as raw numbers. Every other value becomes a
        // quoted JSON string literal, so 3 stays 3, 5L becomes "5", and null becomes "null" in
        // quotes.
        boolean isNum = (arg instanceof Integer) || (arg instanceof Float) || (arg instanceof Double);
        if (!isNum) {
            return JSONObject.quote(String.valueOf(arg));
        }
        return arg;
    }
    /**
     * Builds a javascript: URL such as javascript:cb(1,"x") from callJsMethod("cb", 1, "x") and
     * loads it on the UI thread. It can therefore be called from any thread.
     */
    public void callJsMethod(final String methodName, final Object... args) {
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(methodName);
        if (args.length == 0) {
            sb.append("()");
        } else {
            sb.append("(" + wrapArg(args[0]));
            for (int i = 1; i < args.length; ++i) {
                sb.append("," + wrapArg(args[i]));
            }
            sb.append(")");
        }
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl(sb.toString());
                        }
                    }
                });
    }

    /**
     * Loads immediately without switching threads, so it must be called on the UI thread. The
     * value is wrapped in an H5CallBack with status "ok" and serialised by Gson.
     */
    public void callJsMethodV2(String methodName, Object value) {
        if (webView != null) {
            H5CallBack callback = new H5CallBack();
            callback.setStatus("ok");
            callback.setContent(value);
            webView.loadUrl("javascript:" + methodName +"("
                    + GsonUtils.toJson(callback) + ")");
        }
    }

    public void showGoHomeIcon(boolean show, String methodName) {
        if (toHome != null) {
            if (show) {
                toHome.setVisibility(View.VISIBLE);
                toHome.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null) {
                                    ActivityUtils.finishOthers(getActivity(), true);
                                    MainActivity.start(getActivity());
                                }
                            }
                        }
                );
            } else {
                toHome.setVisibility(View.GONE);
            }
            // Notifies the page after changing the icon, whether it was shown or hidden.
            callJsMethodV2(methodName, null);


        }
    }

    public void showFeedbackIcon(boolean show, String methodName) {
        if (toFeedBack != null) {
            if (show) {
                toFeedBack.setVisibility(View.VISIBLE);

                toFeedBack.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty method name leaves the click without any effect on the
                                // page.
                                if (!TextUtils.isEmpty(methodName))
                                    callJsMethodV2(methodName, null);
                            }
                        }
                );


            } else {
                toFeedBack.setVisibility(View.GONE);
            }
        }
    }

    public void showMessageIcon(boolean show, String methodName) {
        if (toMessage != null) {
            if (show) {
                toMessage.setVisibility(View.VISIBLE);
                toMessage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(methodName))
                                    callJsMethodV2(methodName, null);
                            }
                        }
                );

            } else {
                toMessage.setVisibility(View.GONE);
            }


        }
    }

    public void showMessageIconCount(int count) {
        showMessageCount(toMessage, count);
    }

    /**
     * Counts above 99 show "99+" with bubble style 4, counts from 1 to 99 show the number with
     * style 2, and zero or negative counts set style 0.
     */
    private void showMessageCount(DadaIconView dadaIconView, int count) {
        if (dadaIconView != null) {
            if (count > 0) {
                String countText = count > 99 ? "99+" : String.valueOf(count);
                int bubbleStyle = count > 99 ? 4 : 2;
                dadaIconView.showBubble(countText, bubbleStyle);
            } else {
                dadaIconView.setBubbleStyle(0);
            }
        }
    }


    public class JsonJavaScriptInterface {
        /**
         * Refers to this interface object, so reflective lookups search the runtime class, which
         * may be a subclass.
         */
        private Object handler = this;

        /**
         * 解析 message 为 jsonObject 或者 jsonArray
         */
        private Object parseJson(String message) {
            // Empty input and text that does not start with "{" or "[" produce an empty
            // JSONObject. Text that fails to parse falls through to the same empty object.
            if (TextUtils.isEmpty(message)) {
                return new JSONObject();
            }
            try {
                char charAt = message.charAt(0);
                if (charAt == '{') {
                    return new JSONObject(message);
                } else if (charAt == '[') {
                    return new JSONArray(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        @JavascriptInterface
        public String postMessage(final String message) {
            // Answers with an empty string while the page has moved off the opened host.
            if (!pageOnOpenedHost) {
                return "";
            }
            String messageStr = message != null ? message : "";
            try {
                // The whole message is read twice: once as an H5Method to get the target method
                // name, and once as a JSONObject or JSONArray to pass as the argument.
                H5Method method = GsonUtils.fromJson(messageStr, H5Method.class);
                // 方法内部param要为JSONObject或者JSONArray
                Class<?> superclassType = handler.getClass().getSuperclass();
                Object param = parseJson(messageStr);
                // getDeclaredMethod only finds methods declared directly on the runtime class, and
                // the method must take exactly one parameter of the parsed type. Any lookup,
                // access or invocation failure returns an empty string.
                Method jsonMethod = handler.getClass().getDeclaredMethod(method.getName(), param.getClass());
                Object result = jsonMethod.invoke(handler, param);
                return result != null ? result.toString() : null;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

}
