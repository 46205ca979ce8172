package com.norvabex.sspsdk;

/**
 * One ad placement as the app asks for it: the code id the ad server knows and how to show it.
 */
public final class QyAdSlot {
    private String codeId;
    private int videoAdOrientation = 1;
    private QyBannerStyle bannerStyle = QyBannerStyle.QYBANNER_FULL;
    private QyVideoPlayOption videoPlayOption = QyVideoPlayOption.ALWAYS;
    private boolean mute = true;
    private boolean autoDownloadInLandingPage;
    private boolean supportNegativeFeedback = true;
    private boolean hideMuteButton;
    private String videoId;
    private String albumId;

    private QyAdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    /** 1 portrait, 2 landscape. */
    public int getVideoAdOrientation() {
        return videoAdOrientation;
    }

    public QyBannerStyle getQyBannerStyle() {
        return bannerStyle;
    }

    public QyVideoPlayOption getQyVideoPlayOption() {
        return videoPlayOption;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isAutoDownloadInLandingPage() {
        return autoDownloadInLandingPage;
    }

    public boolean isSupportNegativeFeedback() {
        return supportNegativeFeedback;
    }

    public boolean getHideMuteButton() {
        return hideMuteButton;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public static final class Builder {
        private final QyAdSlot slot = new QyAdSlot();

        public Builder codeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder videoAdOrientation(int orientation) {
            slot.videoAdOrientation = orientation;
            return this;
        }

        public Builder bannerStyle(QyBannerStyle style) {
            slot.bannerStyle = style;
            return this;
        }

        public Builder videoPlayOption(QyVideoPlayOption option) {
            slot.videoPlayOption = option;
            return this;
        }

        public Builder mute(boolean mute) {
            slot.mute = mute;
            return this;
        }

        public Builder autoDownloadInLandingPage(boolean auto) {
            slot.autoDownloadInLandingPage = auto;
            return this;
        }

        public Builder supportNegativeFeedback(boolean support) {
            slot.supportNegativeFeedback = support;
            return this;
        }

        public Builder hideMuteButton(boolean hide) {
            slot.hideMuteButton = hide;
            return this;
        }

        public Builder videoId(String videoId) {
            slot.videoId = videoId;
            return this;
        }

        public Builder albumId(String albumId) {
            slot.albumId = albumId;
            return this;
        }

        public QyAdSlot build() {
            return slot;
        }
    }
}
