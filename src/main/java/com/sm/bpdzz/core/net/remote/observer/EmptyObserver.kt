package com.sm.bpdzz.core.net.remote.observer

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * For requests whose answer and failure do not matter.
 */
class EmptyObserver : Observer<Any> {
    /**
     * The disposable is not kept, and onError swallows failures, so none reaches RxJava's global
     * error handler.
     */
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: Any) {}

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
