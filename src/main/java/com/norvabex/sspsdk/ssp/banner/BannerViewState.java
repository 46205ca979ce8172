/*
 * Holds the mutable playback state of one video banner: status, furthest progress, position, mute
 * and sound flags, play option, interaction listener and a captured frame. BaseBannerAd creates it
 * for video ads and hands the same instance to the BannerAd view and to the click reporter, so all
 * three share it.
 */
package com.norvabex.sspsdk.ssp.banner;

import android.graphics.Bitmap;

import com.norvabex.sspsdk.IQyBanner;
import com.norvabex.sspsdk.QyVideoPlayOption;
import com.norvabex.sspsdk.device.DeviceInfo;
import com.norvabex.sspsdk.ssp.model.AdData;

public final class BannerViewState {
    private final AdData ad;

    /**
     * Starts at 0; 11 means completed.
     */
    private int status;
    private int maxPlayed;
    private long position;
    private boolean muted;

    /**
     * Defaults to enabled; BaseBannerAd turns it off for union ads.
     */
    private boolean soundEnabled = true;
    private boolean autoPlayForced = false;

    private QyVideoPlayOption playOption = QyVideoPlayOption.ALWAYS;
    private IQyBanner.IAdInteractionListener interactionListener;
    private Bitmap frame;

    public BannerViewState(AdData ad) {
        this.ad = ad;
    }

    public final AdData getAd() {
        return ad;
    }

    public final int getMaxPlayed() {
        return maxPlayed;
    }

    public int getStatus() {
        return status;
    }

    public boolean isCompleted() {
        return status == 11;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Forced auto-play wins over the option. WIFI asks DeviceInfo on every call, ALWAYS plays, and
     * any other option does not.
     */
    public boolean shouldAutoPlay() {
        if (autoPlayForced) {
            return true;
        }

        if (playOption == QyVideoPlayOption.WIFI) {
            return DeviceInfo.isWifi();
        }

        return playOption == QyVideoPlayOption.ALWAYS;
    }

    /**
     * One-way: no method here clears the flag again.
     */
    public void forceAutoPlay() {
        this.autoPlayForced = true;
    }

    public QyVideoPlayOption getPlayOption() {
        return this.playOption;
    }

    public Bitmap getFrame() {
        return frame;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public IQyBanner.IAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setInteractionListener(IQyBanner.IAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Only ever rises: with 30 stored, 20 is ignored and 45 replaces it. Only reset brings it back
     * to 0.
     */
    public void updateMaxPlayed(int maxPlayed) {
        if (maxPlayed > this.maxPlayed) {
            this.maxPlayed = maxPlayed;
        }
    }

    /**
     * Clears progress only; the play option, mute flag, sound, listener, frame and forced
     * auto-play are kept.
     */
    public void reset() {
        status = 0;
        maxPlayed = 0;
        position = 0;
    }

    public void setPosition(long position) {
        // The ad receives the position narrowed to int, so values past Integer.MAX_VALUE wrap on
        // the ad while this field keeps the full long.
        this.position = position;
        ad.setPosition((int) position);
    }

    public void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public void setPlayOption(QyVideoPlayOption playOption) {
        this.playOption = playOption;
    }
}
