package com.sm.bpdzz.core.net.remote.observer

import com.android.base.net.exception.ApiException
import com.android.base.net.exception.ExceptionConverter
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Hears one request: its data, or its failure converted to an ApiException. A screen passes its
 * disposables so the request ends with it.
 */
abstract class ResponseObserver<T : Any>(private val disposables: CompositeDisposable?) : Observer<T> {
    abstract fun onSuccess(data: T)

    abstract fun onFailure(error: ApiException?)

    override fun onSubscribe(d: Disposable) {
        // Without disposables, the request runs to its end whatever happens to the screen.
        disposables?.add(d)
    }

    override fun onNext(t: T) = onSuccess(t)

    /**
     * Every error goes through ExceptionConverter before onFailure, which may get null.
     */
    override fun onError(e: Throwable) = onFailure(ExceptionConverter.convert(e))

    /**
     * Nothing to do on completion. Requests from ApiService emit at most once.
     */
    override fun onComplete() {}
}
