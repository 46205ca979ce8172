/*
 * Gives screens that extend it a shared start-up and tear-down. onCreate sets the layout from
 * setLayoutResourceID, starts a fresh lifecycle registry, adds the screen to ActivityStack,
 * creates a CompositeDisposable and styles the system bars. It then calls initData and
 * setListener, in that order. A splash subclass that is not the task root and came from the
 * launcher or was brought to front finishes before any of that set-up runs. onDestroy removes the
 * screen from the stack and disposes its subscriptions, and doInitSdk lets subclasses choose
 * whether the ad SDK is initialised on each create.
 */
package com.sm.bpdzz.bus.page.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.android.base.util.ActionBarHelper
import com.android.base.util.LogUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.meltezo.adsdkgroup.AdSdkManager
import com.sm.bpdzz.core.app.RestoreHandler
import com.sm.bpdzz.core.data.helper.AppState
import com.sm.bpdzz.sys.utils.ActivityStack
import com.vivo.mobad.R
import io.reactivex.disposables.CompositeDisposable

/**
 * Base for screens that report their own lifecycle: the registry is moved to CREATED, STARTED and,
 * at destroy, DESTROYED, so observers are removed with the screen but not told about stop.
 */
abstract class BaseActivity : Activity(), LifecycleOwner {
    /**
     * Holds the subscriptions the screen owns; it is created in onCreate and disposed and set to
     * null in onDestroy, so it is null before create and after destroy.
     */
    var disposable: CompositeDisposable? = null
    var lifecycleRegistry: LifecycleRegistry? = null
    /**
     * Creates a registry on demand if asked before onCreate; onCreate then replaces it with a new
     * instance.
     */
    override fun getLifecycle(): Lifecycle {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        return lifecycleRegistry!!
    }

    private var actionbar: ActionBarHelper? = null

    /**
     * A launch screen overrides this to true; that turns on the finish-on-relaunch check and skips
     * restore handling in onCreate.
     */
    protected open val isSplash: Boolean
        protected get() = false

    protected abstract fun setLayoutResourceID(): Int
    protected abstract fun initData()
    protected fun setListener() {}
    protected fun isFullScreen(): Boolean {
        return true
    }

    /**
     * Both branches hide the navigation bar and use dark status-bar text; the second also fits
     * system windows and sets a white status bar colour.
     */
    protected fun initImmersionBar() {
        if (isFullScreen()) {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .navigationBarEnable(true)
                    .fullScreen(true)
                    .navigationBarAlpha(0.2f)
                    .statusBarDarkFont(true)
                    .init()
        } else {
            ImmersionBar.with(this)
                    .navigationBarEnable(true)
                    .fitsSystemWindows(true)
                    .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                    .statusBarColor(R.color.white)
                    .navigationBarAlpha(0.2f)
                    .statusBarDarkFont(true)
                    .fullScreen(true)
                    .init()
        }
    }


    /**
     * Returning true makes every onCreate call AdSdkManager.initSdk; a subclass returns false to
     * skip that.
     */
    protected open fun doInitSdk(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A splash screen that is not the task root sits on top of an existing task; if it was
        // brought to front or started by a launcher MAIN intent, it finishes without set-up so the
        // task resumes where it was.
        if (isSplash && !isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action

                /**
                 * 防止从已存在的(后台), 重新回到前台导致的操作
                 * [Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT]
                 */
                if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0 ||
                        intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        // The layout comes first so initData can find views; initData and setListener run last,
        // once the registry, stack entry, disposables and bars exist.
        setContentView(setLayoutResourceID())
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry!!.currentState = Lifecycle.State.CREATED
        ActivityStack.getInstance().addActivity(this)
        disposable = CompositeDisposable()
        initImmersionBar()
        // Only a non-splash screen re-created from saved state asks RestoreHandler to recover,
        // passing true when AppState is not yet ready.
        if (!isSplash && savedInstanceState != null) {
            RestoreHandler.onRestore(!AppState.isReady())
        }

        if (doInitSdk()) {
            LogUtils.log("重新初始化")
            AdSdkManager.initSdk()
        }
        initData()
        setListener()
    }

    /**
     * The screen leaves ActivityStack and its registry moves to DESTROYED before the platform
     * teardown, so observers are released; subscriptions are disposed afterwards.
     */
    override fun onDestroy() {
        ActivityStack.getInstance().removeActivity(this)
        if (lifecycleRegistry != null) {
            lifecycleRegistry!!.currentState = Lifecycle.State.DESTROYED
        }
        super.onDestroy()
        if (disposable != null) {
            disposable!!.dispose()
            disposable!!.clear()
            disposable = null
        }
    }

    protected fun init(savedInstanceState: Bundle?) {}
    /**
     * The cast is unchecked, so T must match the view at id or a ClassCastException appears where
     * the result is used.
     */
    protected fun <T : View?> findView(id: Int): T {
        return super.findViewById<View>(id) as T
    }

    fun actionbar(): ActionBarHelper? {
        return actionbar(true)
    }

    /**
     * @param showBack 是否显示返回键
     */
    fun actionbar(showBack: Boolean): ActionBarHelper? {
        if (actionbar == null) {
            actionbar = ActionBarHelper.create(this)
            if (showBack && actionbar != null) {
                // 返回键图标
                actionbar!!.setBackIcon(com.sm.bpdzz.R.mipmap.icon_back)
                actionbar!!.setBackClickListener { v: View ->
                    finish()
                }
            }
        }
        return actionbar
    }

    override fun onStart() {
        super.onStart()
        if (lifecycleRegistry != null) {
            lifecycleRegistry!!.currentState = Lifecycle.State.STARTED
        }
    }

    /** 启动 界面  */
    fun startActivity(c: Class<*>?) {
        val intent = Intent(this, c)
        startActivity(intent)
    }

    /** 启动 界面并传入Bundle  */
    fun startActivity(c: Class<*>?, bundle: Bundle?) {
        val it = Intent()
        it.setClass(this, c!!)
        if (bundle != null) {
            it.putExtras(bundle)
        }
        startActivity(it)
    }

    /**
     * The empty body skips the base call, so no view hierarchy state is written into outState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }
}
