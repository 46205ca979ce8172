/*
 * Contract for a transfer-rate meter fed byte counts, reporting current and average speed to a
 * listener.
 */
package com.uc.browser.download.task;

/**
 * 计算器
 */
public interface SpeedMeter {

    void setListener(SpeedListener listener);
    int getSpeed();
    int getAverageSpeed();
    void addBytes(int bytes);
    void reset();

    interface SpeedListener {
        void onUpdate();
    }
}
