package com.norvabex.sspsdk.ssp.fullscreen;

/**
 * 简介: 插屏加载状态回调.
 */
interface ResultCallback<T> {
    /**
     * 插屏加载成功
     */
    void onSuccess(T model);

    /**
     * 插屏加载失败
     */
    void onError(int business, String desc);
}
