package com.norvabex.sspsdk.component.player;

import com.norvabex.sspsdk.ssp.model.AdData;

/**
 * Hears a VideoPlayer, on the main thread. Progress is in ms.
 */
public interface PlayerListener {
    void onPrepared();

    void onStart(AdData adData);

    void onPause();

    void onResume();

    /**
     * VideoPlayer passes the same play position as both currentMills and progress.
     */
    void onProgress(AdData adData, long currentMills, long progress);

    void onComplete(AdData adData);

    void onVolumeChanged(float volume);

    void onError();
}
