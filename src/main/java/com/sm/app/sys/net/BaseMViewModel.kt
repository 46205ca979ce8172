/*
 * Base ViewModel that runs coroutines in viewModelScope and routes their failures. The first
 * launchUI installs the shared handler together with a ShowError element that carries that call's
 * flag. When such a coroutine fails without catching the error, the handler converts the throwable
 * to an ApiException, logs it, posts it to error and passes it to ErrorReporter with the flag read
 * back from the coroutine's context. The second launchUI does not use the handler: it catches
 * Exception around the block and hands it to the caller's callback instead.
 */
package com.sm.app.sys.net

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.base.net.exception.ApiException
import com.android.base.net.exception.ExceptionConverter
import com.android.base.util.LogUtils as Logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseMViewModel : ViewModel() {

    /**
     * The latest launchUI(canshowError) call's flag. Each failure is reported with the flag of the
     * call that started it; this one counts only where the handler runs without such a call.
     */
    var canshowError : Boolean = true

    /** A launchUI call's canshowError, kept in the context of the coroutine it starts. */
    private class ShowError(val show: Boolean) : AbstractCoroutineContextElement(ShowError) {
        /**
         * Serves as the key for context[ShowError], which the handler uses to read a coroutine's
         * own flag.
         */
        companion object Key : CoroutineContext.Key<ShowError>
    }

    /**
     * Backing store for error; it is created on first access and exposed only as read-only
     * LiveData.
     */
    private val _error : MutableLiveData<ApiException> by lazy { MutableLiveData<ApiException>() }

    val error : LiveData<ApiException> = _error

    /**
     * Shared by every coroutine from the first launchUI. Assigning _error.value uses setValue,
     * which LiveData allows only on the main thread, so failures must reach this handler there.
     */
    val handler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val apiException = ExceptionConverter.convert(exception)
            Logger.log("[网络报错launch】===${apiException}==${Thread.currentThread().name}")
            _error.value = apiException
            // Example: launchUI(false) starts a coroutine, then a later launchUI(true) sets the
            // field to true; when the first coroutine fails, its ShowError(false) is found and the
            // error is reported silently.
            ErrorReporter.report(apiException, context[ShowError]?.show ?: canshowError)
        }
    }

    fun launchUI(canshowError : Boolean = true, block: suspend CoroutineScope.() -> Unit): Job {
        // Only the fallback for contexts without ShowError; the coroutine's own flag travels in
        // its context.
        this.canshowError = canshowError
        return viewModelScope.launch(CoroutineName("【接口异常处理】") + handler + ShowError(canshowError)) {
            block()
        }
    }

    /**
     * Only Exception subclasses thrown inside block are caught; the error LiveData and
     * ErrorReporter are not involved.
     */
    fun launchUI(error: (Exception) -> Unit, block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                error(e)
            }
        }
    }

}
