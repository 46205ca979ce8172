/*
 * Maps a strategy type to a new strategy, 1 to FlexSegmentStrategy and 2 to NoFlexSegmentStrategy,
 * matching their getType values; any other type gets NoFlexSegmentStrategy.
 */
package com.uc.browser.download.segment;

import com.uc.browser.download.core.factory.StrategyFactory;

public class SegmentStrategyFactory implements StrategyFactory {
    @Override
    public SegmentStrategy create(final int type) {
        switch (type) {
            case 2:
                return new NoFlexSegmentStrategy();
            case 1:
                return new FlexSegmentStrategy();
            default:
                return createDefault();
        }
    }

    @Override
    public SegmentStrategy createDefault() {
        return new NoFlexSegmentStrategy();
    }
}
