/*
 * Bridges calls from the Cocos JavaScript layer to native Android features: ads, app downloads,
 * web and native pages, clipboard, calendar reminders, tracking, login and sharing. Each entry
 * point in the companion object takes an optional JSON string, parsed with fastjson. It then posts
 * its work to the main thread through a shared Handler and acts on the activity returned by
 * getActivity(). Results go back to script as named callbacks through callJsFunction, callSucess,
 * callError and the video helpers. Several replies are built by putting keys into
 * ParamStore.current() and serialising its toJson() result.
 */
package org.cocos2dx.javascript.bridge

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.collection.ArrayMap

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.base.crypto.rsa.RsaUtils
import com.android.base.helper.download.DownloadEvents
import com.android.base.helper.download.DownloadManager
import com.android.base.net.exception.ApiException as ApiError
import com.android.base.permission.PermissionHelper
import com.android.base.helper.TextHelper as StringHelper
import com.android.base.utils.ClipboardUtils
import com.android.base.utils.DisplayUtils
import com.android.base.utils.FileUtils
import com.android.base.utils.GsonUtils
import com.android.base.util.LogUtils
import com.android.base.utils.PackageUtils
import com.android.base.utils.SpanBuilder as SpannableBuilder
import com.android.base.util.ToastUtils
import com.meltezo.adsdkgroup.AdSdkManager
import com.meltezo.adsdkgroup.model.CAdData
import com.google.gson.reflect.TypeToken
import com.sm.bpdzz.R
import com.sm.bpdzz.core.ad.config.AdConfig
import com.sm.bpdzz.core.ad.config.reward.RewardReporter
import com.sm.bpdzz.core.ad.event.EventReporter
import com.sm.bpdzz.core.ad.listener.VideoListener
import com.sm.bpdzz.core.ad.type.FullScreenAd
import com.sm.bpdzz.core.ad.type.RewardVideoAd
import com.sm.bpdzz.core.ad.type.ScreenAdLoader
import com.sm.bpdzz.core.config.AppConfig
import com.sm.bpdzz.core.config.Config
import com.sm.bpdzz.core.config.UserState
import com.sm.bpdzz.core.invite.InviteManager
import com.sm.bpdzz.core.logic.common.ParamStore
import com.sm.bpdzz.core.logic.common.ReminderManager
import com.sm.bpdzz.core.logic.common.ShareManager
import com.sm.bpdzz.core.data.helper.UrlProcessor
import com.sm.bpdzz.core.logic.common.track.SensorTracker
import com.sm.bpdzz.core.logic.user.UserManager
import com.sm.bpdzz.core.net.remote.observer.EmptyObserver
import com.sm.bpdzz.core.net.remote.observer.ResponseObserver
import com.sm.bpdzz.core.net.remote.service.ApiService
import com.sm.bpdzz.bus.net.model.VmDownInfo
import com.sm.bpdzz.bus.net.remote.model.VmCheckCity
import com.sm.bpdzz.bus.page.browser.BrowserActivity
import com.sm.bpdzz.sys.utils.FunctionUtil
import com.sm.bpdzz.sys.utils.QqUtils
import com.sm.bpdzz.views.view.DownloadProgressDialog

import home.page.event.HomePageEvents

import java.io.File
import java.net.URLEncoder

import org.cocos2dx.javascript.cash.CashResultActivity
import org.cocos2dx.lib.Cocos2dxHelper

class JSFunction : Plugin() {

    /**
     * Runs with the hosting activity and replaces any FunctionUtil or Handler created earlier by
     * the lazy paths below.
     */
    override fun initPlugin(activity: PluginActivity) {
        super.initPlugin(activity)
        funcionUtil = FunctionUtil()
        handler = Handler(Looper.getMainLooper())
    }

    companion object {

        const val TAG = "【JSFunction】=="

        /**
         * Helper whose click listener gates ad playback in showFullScreenAds and showVideoAD; null
         * until initPlugin or the first of those calls runs.
         */
        private var funcionUtil : FunctionUtil? = null

        /**
         * Main-looper handler, so posted work runs on the UI thread whatever thread the script
         * call arrived on.
         */
        private var handler: Handler? = null
        /**
         * Creates the handler on first use, so entry points still work if initPlugin has not run
         * yet.
         */
        private fun getHandler(): Handler {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            return handler!!
        }

        /**
         * 加密
         */
        @JvmStatic
        fun Rsa(json: String) {
            LogUtils.log(TAG, "Rsa=")
            // Encrypts the 'data' field with the embedded public key through RsaUtils,
            // Base64-encodes the result and sends it to RsaCallback.
            getHandler().post {
                val rsa = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAK1kNCsvE47ky0YMTaHjyFEt1rcqmffEU+rnJg3QGjxL8jqauAY6oYJ/W97UELLiybvpd/MgDKf34repHDJ6MVcCAwEAAQ=="

                // Stays empty on any parse or encryption failure, so script then receives an empty
                // string rather than an error callback.
                var callBack = ""
                try {
                    val jsonObject = JSON.parseObject(json)
                    // A missing 'data' field returns from the posted block, so no RsaCallback is
                    // sent in that case.
                    if (jsonObject.getString("data") == null) {
                        return@post
                    }
                    val data = jsonObject.getString("data").toByteArray()
                    val bytes = RsaUtils.encrypt(data, rsa)
                    // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on
                    // one line; for example, 64 input bytes encode to 88 characters including
                    // padding.
                    callBack = Base64.encodeToString(bytes, Base64.NO_WRAP or Base64.URL_SAFE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                callJsFunction("RsaCallback", callBack)
            }
        }

        /**
         * 添加日历
         */
        @JvmStatic
        fun addEventCalendar(json: String) {
            LogUtils.log(TAG, "addEventCalendar=" + json)
            getHandler().post {
                // Passes the raw JSON to the activity unparsed; nothing happens if no activity is
                // attached when the post runs.
                getActivity()?.addEventCalendar(json)
            }
        }

        @JvmStatic
        fun businessMethod(json: String) {
            LogUtils.log(TAG, "businessMethod=$json")
            // Generic dispatcher: the JSON names a 'function' and an optional 'parameter' object,
            // and manageFunction routes it. An empty or missing name is ignored, and no callback
            // is sent either way.
            getHandler().post {
                try {
                    val jsonObject = JSON.parseObject(json)
                    val function = jsonObject.getString("function")
                    // getJSONObject yields null when 'parameter' is absent; each branch of
                    // manageFunction handles that with safe calls.
                    val parameter = jsonObject.getJSONObject("parameter")
                    if (!TextUtils.isEmpty(function)) {
                        manageFunction(function, parameter)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun callPhoneNetSetting() {
            getHandler().post {
                // Opens the general system Settings screen, not a network-specific page; no
                // callback is sent.
                val intent = Intent(Settings.ACTION_SETTINGS)
                getActivity()?.startActivity(intent)
            }
        }

        /**
         * 判断包名是否安装
         * [json]
         * {
         * "pkgNames":"[]"
         * }
         */
        @JvmStatic
        fun checkAppInstalled(json: String) {
            // Checked on the calling thread before posting; the posted block does not check again.
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "判断包名是否安装=$json")
                try {
                    val jsonObject = JSON.parseObject(json)
                    // pkgNames is a JSON array carried inside a string, for example
                    // "[\"a.b\",\"c.d\"]", which Gson then decodes into a list.
                    val pkgNames = jsonObject.getString("pkgNames")
                    if (StringHelper.isNotEmpty(pkgNames)) {
                        val packages: List<String> = GsonUtils.gson().fromJson(pkgNames, object : TypeToken<ArrayList<String?>?>() {}.type)
                        val paramStore = ParamStore.current()!!

                        for (pkg in packages) {
                            // Each package name becomes a key with value "1" if installed and "0"
                            // if not. For example, two packages where only the first is installed
                            // add {a.b:"1", c.d:"0"} to the store's other entries.
                            paramStore.put(pkg, if (PackageUtils.isInstalled(pkg)) "1" else "0")
                        }

                        callJsFunction("checkAppInstalledCallback", JSON.toJSONString(paramStore.toJson()))
                    } else {
                        // An empty or missing pkgNames reports an error instead of an empty
                        // result.
                        callError("checkAppInstalledCallback")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("checkAppInstalledCallback")
                }
            }
        }

        @JvmStatic
        fun clipVideo() {
            getHandler().post {
                LogUtils.log(TAG, "clipVideo=")
                getActivity()?.goPage("ne://clip_video")
            }
        }

        /**
         * 复制
         * [content]
         * {
         *   "content": "复制的口令"
         * }
         */
        @JvmStatic
        fun copyText(content: String) {
            getHandler().post {
                LogUtils.log(TAG, "复制=$content")
                try {
                    // The argument is JSON, not the raw text: only the string under 'content' is
                    // copied.
                    val jsonObject = JSON.parseObject(content)
                    val data = jsonObject.getString("content") ?: ""
                    // Empty or missing content returns silently, with neither a success nor an
                    // error callback.
                    if (TextUtils.isEmpty(data)) {
                        return@post
                    }
                    ClipboardUtils.copy(data)
                    callSucess("copyTextCallBack")
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("copyTextCallBack")
                }
            }
        }

        /**
         * 下载流量应用
         */
        @JvmStatic
        fun downloadStream(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "下载应用=$json")

                try {
                    val jsonObject = JSON.parseObject(json)
                    val data = jsonObject.getString("data") ?: ""
                    val taskId = jsonObject.getString("taskId") ?: ""
                    // If Gson yields null for the 'data' field, !! throws and the outer catch
                    // reports a downloadStreamCallback error.
                    val vmDownInfo = GsonUtils.parse(data, VmDownInfo::class.java)!!
                    vmDownInfo.taskId = taskId
                    // Success is signalled only through this Runnable held by the info object.
                    // Nothing in this method runs it directly.
                    vmDownInfo.callback = Runnable {
                        callSucess("downloadStreamCallback")
                    }
                    // The INNER_DRAINAGE event for the file path is fire-and-forget; exceptions
                    // from building or subscribing are swallowed so they cannot stop the download.
                    try {
                        ApiService.getInstance().postEvent("INNER_DRAINAGE", vmDownInfo.filePath).subscribe(EmptyObserver())
                    } catch (e: Exception) {
                    }
                    // 是否在本地存在
                    if (!FileUtils.exists(vmDownInfo.filePath)) {
                        // Only a file that is not already present triggers a network download; an
                        // existing one goes straight to onDownloaded.
                        val downloadManager = DownloadManager.getInstance()
                        downloadManager.download(vmDownInfo.url, object : DownloadEvents.Listener {
                            // The dialog is created in onReady, so onLoading and onSuccess skip it
                            // if onReady has not fired.
                            var downloadView: DownloadProgressDialog? = null
                            override fun onReady(totalSize: Long) {
                                // Needs the activity to still be attached when the download
                                // reports ready; a null activity throws here.
                                downloadView = DownloadProgressDialog(getActivity()!!)
                                downloadView!!.loadIcon(vmDownInfo.iconUrl)
                                downloadView!!.updateAppName(vmDownInfo.appName)
                                downloadView!!.show()
                            }

                            override fun onLoading(current: Long, total: Long) {
                                if (downloadView != null) {
                                    // The zero check guards the division. For example, current 512
                                    // of total 2048 gives 512*100/2048 = 25. The math stays in
                                    // Long until the final toInt.
                                    if (total == 0L) return
                                    val progress = (current * 100 / total).toInt()
                                    downloadView!!.setProgress(progress)
                                }
                            }

                            override fun onSuccess(file: File) {
                                if (downloadView != null) {
                                    downloadView!!.dismiss()
                                }
                                vmDownInfo.onDownloaded()
                            }

                            override fun onFailure(message: String) {
                                // A failure reports an error on the same callback whose success
                                // comes from the info object's Runnable.
                                callError("downloadStreamCallback")
                            }
                        })
                    } else {
                        vmDownInfo.onDownloaded()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("downloadStreamCallback")
                }
            }
        }

        /**
         * 全屏广告关闭回调
         */
        fun fullscreenclose() {
            // Not @JvmStatic; the full-screen video listener calls it to send the
            // full_screen_close result on fullScreenAdsCallBack. Throws if ParamStore.current() is
            // null.
            val paramStore = ParamStore.current()!!
            paramStore.put("result", "full_screen_close")
            val jsonObject = paramStore.toJson()
            val callBack = JSON.toJSONString(jsonObject)
            callJsFunction("fullScreenAdsCallBack", callBack)
        }

        /**
         * 获取评论信息
         */
        @JvmStatic
        fun getCommentInfo() {
            // Despite the name, this answers with the cocosInitCallback payload through
            // callBackInfo; only logged-in users get a city name.
            getHandler().post {
                try {
                    val isLogin = UserManager.getInstance().getUser().isLogin
                    if (isLogin) {
                        // A cached city is reused; only an empty cache triggers the checkCity
                        // network request.
                        val cityName = AppConfig.cityName()
                        if (StringHelper.isEmpty(cityName)) {
                            ApiService.getInstance().checkCity()
                                .subscribe(object : ResponseObserver<VmCheckCity>(null) {
                                    override fun onSuccess(data: VmCheckCity) {
                                        // The city is URL-encoded as UTF-8 before caching, so both
                                        // the cache and the payload hold the encoded form; for
                                        // example, a space becomes '+'.
                                        val city = URLEncoder.encode(data.getCity(), "utf-8")
                                        AppConfig.setCityname(city)
                                        callBackInfo(city)
                                    }

                                    override fun onFailure(error: ApiError?) {
                                        // A failed lookup still answers, with an empty city, and
                                        // leaves the cache empty, so the next call requests again.
                                        callBackInfo("")
                                    }
                                })
                        } else {
                            callBackInfo(cityName)
                        }
                    } else {
                        callBackInfo("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The fallback sends the store's toJson() without the blackBox and cityName
                    // keys that callBackInfo adds, or null when there is no current store.
                    val paramStore = if ("app" == "clip") {
                        ParamStore.current()?.also { it.useClip() }
                    } else {
                        ParamStore.current()?.also { it.useDefault() }
                    }
                    val jsonObject = paramStore?.toJson()
                    val callBack = JSON.toJSONString(jsonObject)
                    LogUtils.log("try cache发送数据==$callBack")
                    callJsFunction("cocosInitCallback", callBack)
                }
                // Runs right after the request is started, so with a network lookup in flight the
                // background is hidden before cocosInitCallback arrives.
                getActivity()?.hideBackground()
            }
        }

        /**
         * 同盾获取
         */
        @JvmStatic
        fun getTDBlackBox() {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "同盾获取=")
                // Always replies with result 'default' on tdBlackBoxCallback; tDBlackBox below
                // does the same.
                val paramStore = ParamStore.current()!!
                paramStore.put("result", "default")
                val jsonObject = paramStore.toJson()
                val callBack = JSON.toJSONString(jsonObject)
                callJsFunction("tdBlackBoxCallback", callBack)
            }
        }

        /**
         * 隐藏静态图
         */
        @JvmStatic
        fun hideAdImage() {
            // The activity is checked before posting and again with ?. inside, because it may
            // detach in between.
            if (getActivity() != null) {
                getHandler().post {
                    LogUtils.log(TAG, "静态图隐藏=")
                    getActivity()?.hideAdImage()
                }
            }
        }

        /**
         * 隐藏 Banner 广告
         */
        @JvmStatic
        fun hideBanner() {
            if (getActivity() != null) {
                getHandler().post {
                    LogUtils.log(TAG, "banner隐藏=")
                    // Same double check as hideAdImage; the banner itself is handled by the
                    // activity.
                    getActivity()?.hideBanner()
                }
            }
        }

        /**
         * 微信登录
         */
        @JvmStatic
        fun loginWeChat() {
            getHandler().post {
                LogUtils.log(TAG, "微信登录=")
                try {
                    // Success is reported on openWebViewCallback as soon as the route is
                    // requested, not when login finishes.
                    getActivity()?.goPage("ne://login_page")
                    callSucess("openWebViewCallback")
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("openWebViewCallback")
                }
            }
        }

        /**
         * 退出
         */
        @JvmStatic
        fun logoutApp() {
            if (getActivity() == null) return
            // A destroyed activity is skipped; both checks happen on the calling thread before
            // posting.
            if (getActivity()!!.isDestroyed) return
            getHandler().post {
                getActivity()?.logout()
            }
        }

        /**
         * Unknown function names fall through the when and do nothing.
         */
        private fun manageFunction(function: String?, parameter: JSONObject?) {
            if (function == null) return
            when (function) {
                "onHomePage" -> {
                    HomePageEvents.onHomePage()
                }
                "showToast" -> {
                    val content = parameter?.getString("toast")
                    content?.let {
                        ToastUtils.show(it)
                    }
                }
                "withdrawReport" -> {
                    EventReporter.report("withdrawal", 2)
                }
                "homeBack" -> {
                    // Acts like pressing Home: it starts the launcher in a new task and leaves the
                    // app in the background.
                    val intent = Intent("android.intent.action.MAIN")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addCategory("android.intent.category.HOME")
                    getActivity()?.startActivity(intent)
                }
                "vibrate" -> {
                    // A missing parameter or key gives 0, and a duration of 0 or less skips
                    // vibration; amplitude is passed on as given.
                    val duration = parameter?.getFloatValue("duration") ?: 0.0f
                    val amplitude = parameter?.getIntValue("amplitude") ?: 0
                    if (duration > 0.0f) {
                        Cocos2dxHelper.vibrate(duration, amplitude)
                    }
                }
                "showToastObject" -> {
                    // Same styled toast that playVideo shows; a null parameter returns at once
                    // inside showToast.
                    showToast(parameter)
                }
                "cosFailData" -> {
                    // Forwards the 'ex' and 'eMsg' strings, either of which may be null.
                    AdSdkManager.reportFailure(parameter?.getString("ex"), parameter?.getString("eMsg"))
                }
            }
        }

        /**
         * 获取网络信息
         */
        @JvmStatic
        fun networkInfo() {
            LogUtils.log(TAG, "networkInfo=")
            getHandler().post {
                // Starts at 1, so any exception is reported as network available. That includes a
                // null activity making the cast throw.
                var hasNetwork = 1
                try {
                    val cm = getActivity()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNetInfo = cm.activeNetworkInfo
                    if (activeNetInfo == null || !activeNetInfo.isAvailable) {
                        hasNetwork = 0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Sent as the string "1" or "0".
                callJsFunction("networkCallback", "" + hasNetwork)
            }
        }

        /**
         * 打开提现列表
         */
        @JvmStatic
        fun openCashList(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "openCashList=$json")
                // Passes the JSON to CashResultActivity without parsing it.
                CashResultActivity.start(getActivity()!!, json)
            }
        }

        /**
         * 打开原生页面
         */
        @JvmStatic
        fun openNativeView(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "打开原生页面=$json")

                try {
                    val jsonObject = JSON.parseObject(json)
                    val url = jsonObject.getString("url") ?: ""
                    if (TextUtils.isEmpty(url)) {
                        return@post
                    }
                    // Every url goes to goPage first. The when then adds handling for a few
                    // routes, so those routes get both goPage and their own action.
                    getActivity()?.goPage(url)
                    when (url) {
                        "ne://go_kefu" -> {
                            getActivity()?.goKefu()
                        }
                        "ne://agreement" -> {
                            BrowserActivity.openUrl(getActivity()!!, UrlProcessor.agreement())
                            SensorTracker.trackClick("我的", "用户协议")
                        }
                        "ne://privacy" -> {
                            BrowserActivity.openUrl(getActivity()!!, UrlProcessor.privacy())
                            SensorTracker.trackClick("我的", "隐私政策")
                        }
                        "ne://invite_friend" -> {
                            // inviteFriendCallback fires from InviteManager's completion lambda,
                            // separately from the openNativeViewCallback sent right after.
                            InviteManager.invite(getActivity()!!) {
                                callSucess("inviteFriendCallback")
                            }
                        }
                        "ne://joinQQGroup" -> {
                            val key = Config.qqGroupKey()
                            // A null key throws, and the catch sends an openNativeViewCallback
                            // error instead of success.
                            QqUtils.joinGroup(getActivity()!!, key!!)
                            SensorTracker.trackClick("我的", "加QQ群")
                        }
                    }
                    // Success is sent for any url once the calls above return, including urls the
                    // when does not match.
                    callSucess("openNativeViewCallback")
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("openNativeViewCallback")
                }
            }
        }

        /**
         * 打开h5页面
         * [json]
         * {
         * "url": "https://",
         * "hideNavBar": 0,// 0：展示导航栏 1:隐藏导航栏
         * }
         */
        @JvmStatic
        fun openWebView(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "打开h5页面=$json")

                try {
                    val jsonObject = JSON.parseObject(json)
                    val url = jsonObject.getString("url") ?: ""
                    if (TextUtils.isEmpty(url)) {
                        return@post
                    }
                    // Parses the JSON a second time to read hideNavBar. A missing value or 0 shows
                    // the bar, and only 1 hides it; for example, 2 still shows it.
                    val hideNavBar = JSON.parseObject(json).getIntValue("hideNavBar")
                    BrowserActivity.openUrlWithNavBar(getActivity()!!, url, hideNavBar != 1)
                    callSucess("openWebViewCallback")
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("openWebViewCallback")
                }
            }
        }

        /**
         * Not posted itself; it runs from the FunctionUtil listener installed by
         * showFullScreenAds.
         */
        private fun playFullVideo(json: String) {
            if (getActivity() == null) {
                return
            }
            LogUtils.log(TAG, "全屏激励视频广告=$json")

            try {
                val jsonObject = JSON.parseObject(json)
                val posname = jsonObject.getString("posName")
                // Both completion and skip map to fullscreenclose and its full_screen_close
                // result.
                val ad = FullScreenAd.load(getActivity()!!, posname, 0,
                    object : VideoListener() {
                        override fun videoComplete(time: Int) {
                            fullscreenclose()
                        }

                        override fun videoSkipped() {
                            super.videoSkipped()
                            fullscreenclose()
                        }
                    }, AdConfig.Ads.fullScreen())

                // Failure and close each send an error on fullScreenAdsCallBack, in addition to
                // any full_screen_close sent by the listener.
                ad.onFailed { message ->
                    LogUtils.log("播放失败=$message")
                    callError("fullScreenAdsCallBack")
                }
                ad.onClosed {
                    callError("fullScreenAdsCallBack")
                }
                // An empty string passes no toast text to show.
                ad.show("")
            } catch (e: Exception) {
                e.printStackTrace()
                callError("fullScreenAdsCallBack")
            }
        }

        /**
         * 【激励视频广告】观看广告
         * [json]
         *   {
         * "posName": "wallet_bonus_double",
         * "taskId": "3",
         * "toast": "看视频党够10分钟、金币到手更快哦~",
         * "toastObject": {
         * "color": "#4ed180",
         * "content": "激励视频List1",
         * "styles": [
         * {
         * "start": 0,
         * "end": 4,
         * "color": "#fa5f59"
         * },
         * {
         * "start": 5,
         * "end": 6,
         * "color": "#fa5f59"
         * }
         * ],
         * "title": "观看视频领金币"
         * }
         * }
         */
        private fun playVideo(json: String) {

            LogUtils.log(TAG, "激励视频广告=$json")
            // Also runs from a FunctionUtil listener, set by showVideoAD, and checks the activity
            // only at that point.
            if (getActivity() == null) {
                return
            }
            try {
                val jsonObject = JSON.parseObject(json)

                // Copies every request key, such as posName, taskId and toast, so the reward
                // report carries the original request fields.
                val reportMap = ArrayMap<String, Any>()
                for (key in jsonObject.keys) {
                    reportMap[key] = jsonObject[key]
                }

                val posName = jsonObject.getString("posName")
                val toast = jsonObject.getString("toast")
                val toastObject = jsonObject.getJSONObject("toastObject")
                // The styled toast shows before the ad loads; a missing toastObject makes
                // showToast return at once.
                showToast(toastObject)

                val rewardVideoAd = RewardVideoAd.load(getActivity()!!, posName, 0,
                    object : VideoListener() {
                        override fun videoComplete(time: Int) {
                            // Adds the watch time as 'num' and then reports. A non-null result
                            // from RewardReporter sends success with that time, and null sends an
                            // error.
                            reportMap.put("num", time)
                            RewardReporter.report(reportMap) { result: Any? ->
                                if (result != null) {
                                    callVideoSuccess("showVideoAdCallback", time)
                                } else {
                                    callError("showVideoAdCallback")
                                }
                            }
                        }

                        override fun videoSkipped() {
                            super.videoSkipped()
                            // Skipping sends callSkipVideo and makes no reward report.
                            callSkipVideo()
                        }
                    }, AdConfig.Ads.video())

                rewardVideoAd.onFailed { message ->
                    LogUtils.log("播放失败=$message")
                    // The configured error message appears only when video ads are disabled in
                    // AdSdkManager; the error callback is sent either way.
                    if (!AdSdkManager.getInstance().isVideoAdEnabled()) {
                        ToastUtils.warn(Config.videoErrorMessage())
                    }
                    callError("showVideoAdCallback")
                }
                rewardVideoAd.onClosed{
                    // Closing also sends an error on showVideoAdCallback, separate from the
                    // listener's completion path.
                    callError("showVideoAdCallback")
                }
                // A non-empty 'toast' is passed to show; null or empty becomes "".
                rewardVideoAd.show(if (StringHelper.isNotEmpty(toast)) toast else "")
            } catch (e: Exception) {
                e.printStackTrace()
                callError("showVideoAdCallback")
            }
        }

        /**
         * 重新登录
         */
        @JvmStatic
        fun reLoginDialog() {
            if (getActivity() != null) {
                // Returns early for a destroyed activity before posting, like logoutApp.
                if (getActivity()!!.isDestroyed) return
                LogUtils.log(TAG, "reLoginDialog")
                getHandler().post {
                    getActivity()?.reLogin()
                }
            }
        }

        /**
         * 去除日历的提醒
         */
        @JvmStatic
        fun removeEventCalendar() {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                try {
                    // Both calendar permissions must already be granted. Nothing is requested
                    // here, and without them the method ends with no toast.
                    val permissionHelper = PermissionHelper(getActivity()!!)
                    val hasWrite = permissionHelper.hasPermission(Manifest.permission.WRITE_CALENDAR)
                    val hasRead = permissionHelper.hasPermission(Manifest.permission.READ_CALENDAR)
                    if (hasWrite && hasRead) {
                        // Each of the two reminder ids is cleared only if set; the toast shows
                        // even when neither was set.
                        if (ReminderManager.isSet(10057)) {
                            ReminderManager.cancel(10057)
                        }
                        if (ReminderManager.isSet(10058)) {
                            ReminderManager.cancel(10058)
                        }
                        ToastUtils.show("签到提醒已关闭")
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }

        /**
         * 发送埋点数据
         * [json]
         * {
         * "event":"ne://balance", //id
         * "paramJson":{"pur_type":"DayRedeemSuccess", "obj_uri":"3576"} //数据
         * }
         */
        @JvmStatic
        fun sensorHit(json: String) {
            getHandler().post {
                LogUtils.log(TAG, "埋点=$json")
                try {
                    val jsonObject = JSON.parseObject(json)
                    val event = jsonObject.getString("event")
                    val paramJson = jsonObject.getJSONObject("paramJson")
                    // Checked after paramJson is read; a missing paramJson is allowed, and its
                    // fields are then passed as null.
                    if (TextUtils.isEmpty(event)) {
                        return@post
                    }
                    // WebPageView is tracked as a page view from page_name and element_uri. Every
                    // other event name is tracked as an element hit from element_page,
                    // element_name and element_uri, and the event name itself is not passed on.
                    if ("WebPageView" == event) {
                        val pageName = paramJson?.getString("page_name")
                        val elementUri = paramJson?.getString("element_uri")
                        SensorTracker.trackPageView(pageName, elementUri)
                    } else {
                        val elementUri = paramJson?.getString("element_uri")
                        val elementPage = paramJson?.getString("element_page")
                        val elementName = paramJson?.getString("element_name")
                        SensorTracker.trackElement(elementPage, elementName, elementUri)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 设置不是新用户
         */
        @JvmStatic
        fun setNoNewUser() {
            getHandler().post {
                LogUtils.log(TAG, "设置不是新用户")
                // Only the first call clears the flag and runs afterUserGuide; later calls do
                // nothing.
                if (UserState.isNewUser) {
                    UserState.isNewUser = false

                    getActivity()?.afterUserGuide()
                }
            }
        }

        /**
         * 分享
         * [json]
         * {
         * "url": "ne://wx-share",
         * }
         */
        @JvmStatic
        fun shareWeChat(json: String) {
            getHandler().post {
                LogUtils.log(TAG, "分享=$json")
                try {
                    val jsonObject = JSON.parseObject(json)
                    val url = jsonObject.getString("url") ?: ""
                    if (TextUtils.isEmpty(url)) {
                        return@post
                    }
                    if (url == "ne://wx-share") {
                        ShareManager.getInstance().share(getActivity(), "wechat")
                    } else {
                        ShareManager.getInstance().share(getActivity(), "moment")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only failures send shareWeChartCallback; a share that starts normally sends
                    // nothing.
                    callError("shareWeChartCallback")
                }
            }
        }

        /**
         * 展示静态图
         */
        @JvmStatic
        fun showAdImage(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "静态图=$json")

                try {
                    val jsonObject = JSON.parseObject(json)
                    // Missing edges default to 0 through getIntValue; the four values and posName
                    // go to the activity unchanged.
                    val left = jsonObject.getIntValue("left")
                    val top = jsonObject.getIntValue("top")
                    val right = jsonObject.getIntValue("right")
                    val bottom = jsonObject.getIntValue("bottom")
                    val posName = jsonObject.getString("posName")
                    getActivity()?.showAdImage(left, top, right, bottom, posName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 展示 Banner 广告
         * [json]
         * {
         * "posName": "magic_eggs_bquested_reward",
         * }
         */
        @JvmStatic
        fun showBanner(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "banner广告=$json")

                try {
                    val jsonObject = JSON.parseObject(json)
                    val posName = jsonObject.getString("posName")
                    // A missing posName is passed to the activity as null.
                    getActivity()?.showBanner(posName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun showFullScreenAds(json: String) {
            LogUtils.log(TAG, "showFullScreenAds")
            getHandler().post {
                // Does not play anything yet: it installs a listener on FunctionUtil, and
                // playFullVideo runs only when that listener's onClick fires.
                if (funcionUtil == null) funcionUtil = FunctionUtil()
                funcionUtil!!.setOnClickListener(object: FunctionUtil.ClickListener {
                    override fun onClick() {
                        playFullVideo(json)
                    }
                })
            }
        }

        /**
         * 展示插屏广告
         */
        @JvmStatic
        fun showScreenAds(json: String) {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "插屏广告=$json")

                try {
                    val jsonObject = JSON.parseObject(json)
                    // A missing or empty posName both fall back to "none".
                    val posName = jsonObject.getString("posName") ?: "none"
                    val posname = if (TextUtils.isEmpty(posName)) "none" else posName
                    // Width is DisplayUtils.dp(screenWidth()) minus 60, and height is 400; for
                    // example, if dp() yields 360 the width is 300.
                    val ad = ScreenAdLoader.load(getActivity()!!, posname, 0, AdConfig.Ads.screen(),
                        DisplayUtils.dp(DisplayUtils.screenWidth()) - 60,400)
                    // A successful load sends success on screenAdsCallBack, and closing later
                    // sends the screen_close result on the same callback, so script sees two calls
                    // for one shown ad.
                    ad.onLoaded { adModel: CAdData? ->
                        callSucess("screenAdsCallBack")
                    }
                    ad.onClosed{ clickJump: Boolean ->
                        val paramStore = ParamStore.current()!!
                        paramStore.put("result", "screen_close")
                        val jsonObject = paramStore.toJson()
                        val callBack = JSON.toJSONString(jsonObject)
                        callJsFunction("screenAdsCallBack", callBack)
                    }
                    ad.onFailed{ message: String? ->
                        callError("screenAdsCallBack")
                    }
                    ad.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                    callError("screenAdsCallBack")
                }
            }
        }

        @SuppressLint("MissingInflatedId")
        private fun showToast(toastObject: JSONObject?) {
            // Needs both content and a styles array; if either is missing, nothing is shown. A
            // missing colour falls back to white.
            if (toastObject == null) return
            LogUtils.log(TAG, "展示吐司=" + toastObject.toJSONString())
            try {
                val content = toastObject.getString("content")
                val colorStr = toastObject.getString("color") ?: "#ffffff"
                val title = toastObject.getString("title")
                val styles = toastObject.getJSONArray("styles") ?: return
                if (content == null) return
                val builder = SpannableBuilder.of(content)
                // Each style entry with start, end and colour all present colours that range of
                // content; for example, start 0, end 4, "#fa5f59" recolours the opening
                // characters. Incomplete entries are skipped.
                for (i in 0 until styles.size) {
                    val style = styles.getJSONObject(i)
                    val start = style.getInteger("start")
                    val end = style.getInteger("end")
                    val color = style.getString("color")
                    if (start != null && end != null && color != null) {
                        // An unparseable colour or out-of-range indices throw, and the catch logs
                        // the error and drops the whole toast.
                        builder.setColor(Color.parseColor(color), start, end)
                    }
                }
                val inflater = LayoutInflater.from(getActivity())
                // Inflated without a parent, because the view is handed straight to
                // ToastUtils.showView.
                val toastView: View = inflater.inflate(R.layout.toast_task_view, null)
                val tvTitle = toastView.findViewById<TextView>(R.id.tv_toast_title)
                val tvContent = toastView.findViewById<TextView>(R.id.tv_toast_text)
                // The title view is made visible only for a non-empty title; otherwise it keeps
                // its layout default.
                if (StringHelper.isNotEmpty(title)) {
                    DisplayUtils.show(tvTitle)
                    tvTitle.text = title
                }
                tvContent.setTextColor(Color.parseColor(colorStr))
                tvContent.text = builder.build()
                ToastUtils.showView(toastView)
            } catch (t: Throwable) {
                LogUtils.log(TAG, "异常了==" + t.localizedMessage)
            }
        }

        @JvmStatic
        fun showVideoAD(json: String) {
            LogUtils.log("showVideoAD")
            getHandler().post {
                // Same gating as showFullScreenAds: playVideo runs only when the FunctionUtil
                // listener fires.
                if (funcionUtil == null) funcionUtil = FunctionUtil()
                funcionUtil!!.setOnClickListener(object: FunctionUtil.ClickListener {
                    override fun onClick() {
                        playVideo(json)
                    }
                })
            }
        }

        /**
         * 同盾获取
         */
        @JvmStatic
        fun tDBlackBox() {
            if (getActivity() == null) {
                return
            }
            getHandler().post {
                LogUtils.log(TAG, "同盾获取=")
                // Same reply as getTDBlackBox: result 'default' on tdBlackBoxCallback.
                val paramStore = ParamStore.current()!!
                paramStore.put("result", "default")
                val jsonObject = paramStore.toJson()
                val callBack = JSON.toJSONString(jsonObject)
                callJsFunction("tdBlackBoxCallback", callBack)
            }
        }

        @JvmStatic
        fun callBackInfo(city: String = "") {
            // The two literals differ, so the comparison is always false and useDefault runs on
            // every call.
            val paramStore = if ("app" == "clip") {
                ParamStore.current()!!.also { it.useClip() }
            } else {
                ParamStore.current()!!.also { it.useDefault() }
            }
            // blackBox is always the literal "default". cityName is the value passed in, already
            // URL-encoded when it came from checkCity.
            paramStore.put("blackBox", "default")
            paramStore.put("cityName", city)
            val jsonObject = paramStore.toJson()
            val callBack = JSON.toJSONString(jsonObject)
            LogUtils.log("发送数据==$callBack")
            // This is the init payload sent by getCommentInfo on every non-exception path.
            callJsFunction("cocosInitCallback", callBack)
        }
    }
}
