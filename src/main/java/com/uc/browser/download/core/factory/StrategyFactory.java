package com.uc.browser.download.core.factory;

import com.uc.browser.download.segment.SegmentStrategy;

/**
 * Makes the segment strategy for a strategy type saved in a request or record.
 */
public interface StrategyFactory {
    /**
     * type is read the same way as DownloadRequest.strategyType.
     */
    SegmentStrategy create(int type);

    SegmentStrategy createDefault();
}
