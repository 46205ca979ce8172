/*
 * Defines the ad tracking event types, each carrying a numeric value, a short string code and a
 * label; TrackingManager uses the label as the JSON key that selects an event's block of
 * monitoring URLs.
 */
package com.norvabex.sspsdk.ssp.tracking;

/**
 * 广告事件枚举类，提供广告上报事件类型定义。
 */
public enum TrackingEvent {
    /**
     * 展示事件。
     */
    TRACKING_IMPRESSION(1, "0", "impression"),

    /**
     * 点击事件，图文或视频贴片发生点击行为时上报对应事件类型。
     */
    TRACKING_CLICK(2, "1", "click"),

    /**
     * 有效播放。
     */
    TRACKING_TRUEVIEW(4, "3", "trueview"),

    /**
     * 点击关闭。
     */
    TRACKING_CLOSE(8, "4", "close"),

    /**
     * 开始事件，视频贴片广告开始播放时上报，即广告播放的起点时上报。
     */
    TRACKING_START(16, "10", "start"),

    /**
     * 播放第一个四分位处。以20s的贴片为例，在第5s时上报。
     */
    TRACKING_1Q(32, "11", "firstQuartile"),

    /**
     * 播放中点处。以20s的贴片为例，则在第10s时上报。
     */
    TRACKING_MID(64, "12", "midpoint"),

    /**
     * 播放第三个四分位处。以20s的贴片为例，则在第15s时上报。
     */
    TRACKING_3Q(128, "13", "thirdQuartile"),

    /**
     * 播放完成时上报。
     */
    TRACKING_COMPLETE(256, "14", "complete"),

    /**
     * 开始下载。
     */
    TRACKING_DOWNLOAD(512, "20", "downloadStart"),

    /**
     * 下载完成。
     */
    TRACKING_DOWNLOADED(1024, "21", "downloaded"),

    /**
     * 安装完成。
     */
    TRACKING_INSTALLED(2048, "22", "installed"),

    /**
     * 预下载/深度转化。
     */
    TRACKING_CONVERSION(4096, "23", "conversion"),

    /**
     * 任务达标。
     */
    TRACKING_INCENTIVETASK(16384, "27", "incentiveTask");

    /**
     * Every value is a distinct power of two (1 through 16384), so any set of events fits into one
     * int mask without overlap.
     */
    private final int value;
    private final String label;
    private final String code;

    /**
     * Arguments arrive as value, code, label, which is not the field order; swapping the two
     * strings in a new constant would silently swap what getCode and getLabel return.
     */
    TrackingEvent(int value, String code, String label) {
        this.value = value;
        this.label = label;
        this.code = code;
    }

    public final int getValue() {
        return this.value;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getLabel() {
        return this.label;
    }
}
