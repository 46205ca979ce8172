/*
 * Describes one placement request through a Builder that fills a single private instance: only the
 * code id, banner style and mute flag can be set. Every other getter returns a fixed value.
 */
package com.norvabex.sspsdk;

/**
 * One ad placement as the app asks for it: the code id the ad server knows and how to show it.
 */
public final class QyAdSlot {
    private String codeId;
    /**
     * Defaults that apply when the Builder leaves them unset: full banner style and muted
     * playback.
     */
    private QyBannerStyle bannerStyle = QyBannerStyle.QYBANNER_FULL;
    private boolean mute = true;

    private QyAdSlot() {
    }

    public String getCodeId() {
        // Stays null if the Builder never set it.
        return codeId;
    }

    /** 1 portrait, 2 landscape. */
    public int getVideoAdOrientation() {
        return 1;
    }

    public QyBannerStyle getQyBannerStyle() {
        return bannerStyle;
    }

    public QyVideoPlayOption getQyVideoPlayOption() {
        return QyVideoPlayOption.ALWAYS;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isAutoDownloadInLandingPage() {
        return false;
    }

    public boolean isSupportNegativeFeedback() {
        return true;
    }

    public boolean getHideMuteButton() {
        return false;
    }

    public String getVideoId() {
        return null;
    }

    public String getAlbumId() {
        return null;
    }

    public static final class Builder {
        /**
         * build returns this same instance rather than a copy, so calling build twice gives one
         * object, and Builder calls made after build still change it.
         */
        private final QyAdSlot slot = new QyAdSlot();

        public Builder codeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder bannerStyle(QyBannerStyle style) {
            slot.bannerStyle = style;
            return this;
        }

        public Builder mute(boolean mute) {
            slot.mute = mute;
            return this;
        }

        public QyAdSlot build() {
            return slot;
        }
    }
}
