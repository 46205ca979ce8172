package com.uc.browser.download.core.task.segment;

/**
 * Segment types: 0 length known, ranges not yet confirmed; 1 ranges confirmed; 3 no range support
 * (one connection only).
 */
public class SegmentTypeChecker {

    /**
     * A response with or without range support moves the type to 1 or 3, unless it is there
     * already.
     */
    public static boolean canChange(int segmentType, boolean allowRange) {
        // E.g. (0, true) and (1, false) give true, while (1, true) and (3, false) give false.
        return segmentType != (allowRange ? 1 : 3);
    }
}
