/*
 * Holds one click on an ad view. It is built through the nested Builder, whose alias methods each
 * forward to one setter, and its download action and extra info can still be changed after
 * building. Until set, the area is GRAPHIC, the view info is empty, both raw coordinates are -999,
 * the action is 0 and the extra info is null.
 */
package com.norvabex.sspsdk.ssp.event;

import com.norvabex.sspsdk.constant.ClickArea;

/**
 * One click on an ad view: the area, the view's place, the raw screen touch position and, for
 * download buttons, the download action (1 install the downloaded app, 2 a download is on its
 * way) with the button's package name.
 */
public final class ClickEvent {
    private ClickArea area = ClickArea.GRAPHIC;
    private String viewInfo = "";
    /**
     * Both raw coordinates stay at -999 unless setRawPosition, pressPosition or setTouchPoint runs
     * on the builder.
     */
    private float rawX = -999f;
    private float rawY = -999f;
    /**
     * Zero until a setter runs; setDownloadAction, setClickType and setClickStatus all write this
     * one field, so the last call wins.
     */
    private int downloadAction;
    /**
     * setExtraInfo, setPackageName and setDownloadData share this field, so a later call replaces
     * the earlier value, such as a package name with download data.
     */
    private String extraInfo;

    private ClickEvent() {
    }

    public ClickArea getArea() {
        return area;
    }

    public String getViewInfo() {
        return viewInfo;
    }

    public float getRawX() {
        return rawX;
    }

    public float getRawY() {
        return rawY;
    }

    public int getDownloadAction() {
        return downloadAction;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * The body is empty, so the Builder's setPosition and touchPosition leave every field
     * unchanged.
     */
    public void setPosition(float downX, float downY, float upX, float upY) {
    }

    public void setDownloadAction(int action) {
        this.downloadAction = action;
    }

    public void setClickType(int action) {
        setDownloadAction(action);
    }

    public void setClickStatus(int action) {
        setDownloadAction(action);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPackageName(String packageName) {
        setExtraInfo(packageName);
    }

    public void setDownloadData(String downloadData) {
        setExtraInfo(downloadData);
    }

    public static class Builder {
        /**
         * Each builder owns exactly one event, and build returns that same instance every time, so
         * a setter called after build changes an event that was already returned.
         */
        private final ClickEvent event = new ClickEvent();

        public Builder setClickArea(ClickArea area) {
            event.area = area;
            return this;
        }

        public Builder clickArea(ClickArea area) {
            return setClickArea(area);
        }

        public Builder setViewInfo(String viewInfo) {
            event.viewInfo = viewInfo;
            return this;
        }

        public Builder viewInfo(String viewInfo) {
            return setViewInfo(viewInfo);
        }

        public Builder setViewParams(String viewInfo) {
            return setViewInfo(viewInfo);
        }

        public Builder setViewCoordinate(String viewInfo) {
            return setViewInfo(viewInfo);
        }

        public Builder setPosition(float downX, float downY, float upX, float upY) {
            event.setPosition(downX, downY, upX, upY);
            return this;
        }

        public Builder touchPosition(float downX, float downY, float upX, float upY) {
            return setPosition(downX, downY, upX, upY);
        }

        public Builder setRawPosition(float rawX, float rawY) {
            event.rawX = rawX;
            event.rawY = rawY;
            return this;
        }

        public Builder pressPosition(float rawX, float rawY) {
            return setRawPosition(rawX, rawY);
        }

        public Builder setTouchPoint(float rawX, float rawY) {
            return setRawPosition(rawX, rawY);
        }

        public ClickEvent build() {
            return event;
        }
    }

    /** The banner's name for {@link Builder}. */
    public static class ClickEventBuilder extends Builder {
    }
}
