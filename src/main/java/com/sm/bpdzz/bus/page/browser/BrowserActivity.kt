/*
 * Shows a web page whose URL comes in the intent, with a progress bar and an optional action bar
 * whose title follows the page title. Back steps through the page history before closing the
 * screen. onInit reads the URL, finds the views, installs the clients and then loads the page;
 * after that the clients share the loadFailed and finishOnBack flags. When an error has been
 * recorded and progress reaches 100 on an agreement or privacy page, the fallback URL from
 * UrlProcessor is loaded once, and from then on back closes the screen. Page downloads go through
 * handleDownload, and this screen does not initialise the ad SDK.
 */
package com.sm.bpdzz.bus.page.browser

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.android.base.util.LogUtils
import com.android.base.util.ToastUtils
import com.android.base.helper.download.DownloadManager as DownloadHelper
import com.android.base.webview.BaseWebView
import com.kwad.sdk.R
import com.sm.bpdzz.core.data.helper.UrlProcessor
import com.sm.bpdzz.bus.page.base.BaseActivity
import com.sm.bpdzz.bus.view.ActionBarView

class BrowserActivity : BaseActivity() {
    private var mUrl: String? = null
    private var mProgressBar: ProgressBar? = null
    private var mWebView: BaseWebView? = null
    /**
     * Set by each error callback; it is read and cleared only in onProgressChanged, when the
     * fallback is loaded.
     */
    private var loadFailed = false
    /**
     * Once true, back and the action bar close the screen instead of going back through history,
     * so the failed page is not shown again.
     */
    private var finishOnBack = false
    override fun setLayoutResourceID(): Int {
        // 浏览器页面布局
        return com.sm.bpdzz.R.layout.activity_browser
    }

    override fun initData() {
        onInit()
    }

    private val isAgreementOrPrivacy: Boolean
        /**
         * Matches by substring, so a path such as user_agreement.html followed by a query still
         * counts; mUrl must be non-null, which holds once onInit has read a URL.
         */
        private get() = mUrl!!.contains("_agreement.html") || mUrl!!.contains("_privacy.html")



    /**
     * Downloads reported after the screen is destroyed are ignored.
     */
    private fun handleDownload(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        if (isDestroyed) {
            return
        }

        // Only URLs ending in .apk are downloaded in the app; any other download URL is handed to
        // another app through ACTION_VIEW; when no installed app opens it, the page stays as it is.
        if (url.endsWith(".apk")) {
            ToastUtils.show("开始下载")
            DownloadHelper.getInstance().download(url)
        } else {
            val uri = Uri.parse(url)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    private fun handleActionBarClick(v: View) {
        goBackOrFinish()
    }

    /**
     * While the fallback page is shown, back closes the screen; otherwise it steps back in the web
     * history and closes only when there is nothing to go back to.
     */
    private fun goBackOrFinish() {
        if (finishOnBack) {
            finish()
        } else {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    protected fun initWebClients() {
        mWebView!!.webChromeClient = object : WebChromeClient() {
            // At 100 the load is finished, so the bar is hidden. If an error was recorded on an
            // agreement or privacy page, the fallback is loaded and the flag is cleared, so
            // finishing the fallback does not trigger it again. Below 100, the bar is shown again
            // if it was hidden, so each new navigation shows its progress.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    mProgressBar!!.visibility = View.GONE
                    if (loadFailed && isAgreementOrPrivacy) {
                        mWebView!!.loadUrl(UrlProcessor.getFallbackUrl(mUrl))
                        loadFailed = false
                        finishOnBack = true
                    }
                } else {
                    if (mProgressBar!!.visibility == View.GONE) {
                        mProgressBar!!.visibility = View.VISIBLE
                    }
                    mProgressBar!!.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Titles that begin with http are skipped, so the bar keeps its previous text
                // instead of showing an address-like title.
                if (actionBarView != null && !title.startsWith("http")) {
                    actionBarView!!.setTitle(title)
                }
            }
        }
        mWebView!!.webViewClient = object : WebViewClient() {
            // This callback and the request-based one below both mark the load as failed.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                loadFailed = true
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only the page itself failing counts; an image or icon that fails leaves the page.
                if (request?.isForMainFrame == true) loadFailed = true
            }

            // Cancel runs on every certificate error, so such pages do not load, and the error
            // also counts toward the fallback.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // 证书校验失败时取消加载
                handler.cancel()
                loadFailed = true
                LogUtils.log("加载失败了啊==2")
            }

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(webView, url)
            }

            // Unlike the HTTP-error handler above, this one has no main-frame check, so any failed
            // request marks the load as failed.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                loadFailed = true
                LogUtils.log("加载失败了啊==1")
            }
        }
        // Every download started from the page is routed through handleDownload.
        mWebView!!.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength -> handleDownload(url, userAgent, contentDisposition, mimetype, contentLength) }
    }

    private var actionBarView: ActionBarView? = null
    protected val url: String?
        get() {
            return mUrl
        }
    protected val progressBar: ProgressBar?
        get() {
            return mProgressBar
        }
    protected val webView: BaseWebView?
        get() {
            return mWebView
        }

    protected override fun doInitSdk(): Boolean {
        return false
    }

    /**
     * The web view is destroyed and released before the base class moves the lifecycle to
     * DESTROYED and disposes subscriptions.
     */
    override fun onDestroy() {
        if (mWebView != null) {
            mWebView!!.destroy()
            mWebView = null
        }
        super.onDestroy()
    }

    /**
     * This needs setContentView to have run, and BaseActivity.onCreate calls initData after it;
     * the clients are installed before loadUrl so the first load's progress and errors are seen.
     */
    fun onInit() {
        intent.apply {
            mUrl = getStringExtra(EXTRA_URL)
        }
        mWebView = findView(R.id.browser_web_view)
        mProgressBar = findView(R.id.browser_progress_bar)
        actionBarView = findView(R.id.action_bar)
        actionBarView!!.setOnBackClickListener { v: View -> handleActionBarClick(v) }
        // The bar stays visible unless the intent carries SHOW_BAR as false; start never sets that
        // key, so only openUrlWithNavBar can hide it.
        if (!intent.getBooleanExtra(EXTRA_SHOW_BAR, true)) actionBarView!!.visibility = View.GONE
        initWebClients()
        mWebView!!.loadUrl(mUrl)
    }

    companion object {

        /**
         * Key under which the URL to load travels in the intent.
         */
        val EXTRA_URL = "AD_URL"
        private const val EXTRA_SHOW_BAR = "SHOW_BAR"

        /**
         * A null activity is ignored; the URL is passed as given, even when null.
         */
        fun start(activity: Activity?, url: String?) {
            if (activity == null) {
                return
            }

            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivity(intent)
        }

        fun openUrl(activity: Activity?, url: String?) = start(activity, url)

        /** Opens url, with the action bar only when showBar is true. */
        fun openUrlWithNavBar(activity: Activity?, url: String?, showBar: Boolean) {
            // The safe call means a null activity starts nothing.
            activity?.startActivity(Intent(activity, BrowserActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_SHOW_BAR, showBar))
        }
    }
}
