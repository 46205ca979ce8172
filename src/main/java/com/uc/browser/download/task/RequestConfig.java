/*
 * Holds three per-request switches, defaulting to the task URL with Referer and system proxy on.
 * copy is a shallow clone, which suffices because every field is a boolean.
 */
package com.uc.browser.download.task;

public class RequestConfig implements Cloneable {

    public boolean useOriginalUrl;
    //使用referer
    public boolean useReferer;

    //使用系统代理
    public boolean useProxy;

    {
        useOriginalUrl = false;
        useReferer = true;
        useProxy = true;
    }

    protected RequestConfig copy() {
        try {
            return (RequestConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Object clone() {
        return copy();
    }
}
