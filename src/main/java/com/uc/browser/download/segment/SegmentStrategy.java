package com.uc.browser.download.segment;

import java.util.List;

public interface SegmentStrategy {
    boolean handleSegmentFail(Segment s);

    boolean handleSegmentStart(Segment s, List<Segment> activeSegments, List<Segment> transientSegments);

    /**
     * speed is multiplied by 2 (flex) or 3 (non-flex) to raise the minimum segment size.
     */
    Segment nextSegment(List<Segment> activeSegments, List<Segment> transientSegments, int currentActiveCount, int maxConnections, long totalLength, int speed);

    int getType();
}
