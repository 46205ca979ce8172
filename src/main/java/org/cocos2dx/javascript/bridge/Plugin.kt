package org.cocos2dx.javascript.bridge

import com.alibaba.fastjson.JSON
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import java.lang.ref.WeakReference

/**
 * The game's JS bridge base: holds the game host and answers the game by calling its JS
 * functions through the engine.
 */
open class Plugin {
    open fun initPlugin(activity: PluginActivity) {
        // host lives in the companion, so the last initPlugin call sets it for every plugin. It is
        // held weakly, so getActivity gives null once the activity is collected.
        host = WeakReference(activity)
    }

    companion object {
        private var host: WeakReference<PluginActivity>? = null

        fun getActivity(): PluginActivity? = host?.get()

        /** Runs name(payload) in the game's JS, the payload as a JS string. */
        fun callJsFunction(name: String, payload: String) {
            // The payload is JSON-encoded as a string literal with its quotes escaped. E.g. name
            // cb and payload {"result":"skip"} run cb("{\"result\":\"skip\"}").
            Cocos2dxJavascriptJavaBridge.evalString(name + "(" + JSON.toJSONString(payload) + ")")
        }

        fun callSucess(name: String) = callJsFunction(name, result("success"))

        fun callError(name: String) = callJsFunction(name, result("error"))

        /** A rewarded video played through: time is its length in seconds. */
        fun callVideoSuccess(name: String, time: Int) =
            callJsFunction(name, JSON.toJSONString(mapOf("result" to "success", "time" to time)))

        /**
         * Always calls showVideoAdCallback, since no function name is taken.
         */
        fun callSkipVideo() = callJsFunction("showVideoAdCallback", result("skip"))

        private fun result(result: String) = JSON.toJSONString(mapOf("result" to result))
    }
}
