/*
 * Plans download byte ranges by splitting running segments. The first request gets an open range
 * from 0; later requests take the first uncovered gap whole; otherwise the receiving leaf segment
 * with the most bytes left is split, and its tail becomes a child. handleSegmentStart settles a
 * started child: it detaches the child and, unless the parent has already read past the child's
 * start, cuts the parent's end to just before it and adds the parent to transientSegments. While a
 * listed segment still has a parent link, no further split is made.
 */
package com.uc.browser.download.segment;

import android.text.TextUtils;

import com.uc.browser.download.core.Logger;

import java.util.Iterator;
import java.util.List;

@Deprecated
public class FlexSegmentStrategy implements SegmentStrategy {
    public FlexSegmentStrategy() {
    }

    private Segment splitSegment(Segment segment, long start, long end) {
        Segment newSeg = new Segment();
        newSeg.setStart(start);
        newSeg.setEnd(end);
        segment.addChild(newSeg);
        return newSeg;
    }

    /**
     * Returns the first listed segment that still has a parent, that is a split child not yet
     * started or failed; returns null for a null or empty list.
     */
    private Segment findStandby(List<Segment> segments) {
        if(segments != null && segments.size() != 0) {
            Iterator<Segment> iterator = segments.iterator();

            Segment s;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                s = iterator.next();
            } while(s.getParent() == null);

            return s;
        } else {
            return null;
        }
    }

    private Segment createNextSegment(List<Segment> segments, int maxSegmentCount, int currentSegmentCount, int speed) {
        Segment standbySeg = this.findStandby(segments);
        if(standbySeg != null) {
            this.log("next", "standby segment found, ignore create new");
            return null;
        } else {
            Segment parent = findLargestRunning(segments);
            if(parent == null) {
                this.log("next", "no mostLeftSegment found");
                return null;
            } else {
                // The size comes from calcSegmentSize with reSeg set, a 30 MiB cap, a 256 KiB
                // floor raised to twice the speed, and the free slots plus one. Example:
                // 90,000,000 remaining, max 4, current 2 and speed 0 give 90,000,000 / 3 =
                // 30,000,000. An open-ended parent reports -1 remaining, which yields 0.
                long maxNewSegSize = SegmentMath.calcSegmentSize(parent.getRemaining(), 31457280L, 262144L, maxSegmentCount - currentSegmentCount + 1, speed * 2);
                if(maxNewSegSize <= 0L) {
                    this.log("next", "no more space");
                    return null;
                } else {
                    // The child begins that many bytes past the parent's read position. With start
                    // 0 and readOffset 10,000,000 it begins at 40,000,000 and runs to the parent's
                    // end, so the parent keeps bytes up to 39,999,999 once the child starts.
                    long newSegStart = parent.getStart() + parent.getReadOffset() + maxNewSegSize;
                    long newSegEnd = parent.getEnd();
                    if(newSegStart >= newSegEnd) {
                        return null;
                    } else {
                        Segment newSeg = this.splitSegment(parent, newSegStart, newSegEnd);
                        this.log("next", "New #[" + newSeg.getStart() + " - " + newSeg.getEnd() + "] created, parent:" + parent);
                        return newSeg;
                    }
                }
            }
        }
    }

    /**
     * Picks the RECEIVING segment without children that has the most bytes left. On a tie the
     * earlier one is kept, and null is returned when none qualifies.
     */
    private static Segment findLargestRunning(List<Segment> segments) {
        Segment mostLeftSegment = null;
        if(segments != null && segments.size() != 0) {
            Iterator<Segment> iterator = segments.iterator();

            while(true) {
                Segment s;
                do {
                    do {
                        do {
                            if(!iterator.hasNext()) {
                                return mostLeftSegment;
                            }

                            s = iterator.next();
                        } while(s.getState() != Segment.SegmentState.RECEIVING);
                    } while(s.hasChildren());
                } while(mostLeftSegment != null && mostLeftSegment.getRemaining() >= s.getRemaining());

                mostLeftSegment = s;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean handleSegmentFail(Segment failedSeg) {
        // A failed child is only detached and reported as recoverable (false); a failed segment
        // with no parent returns true.
        Segment parent = failedSeg.getParent();
        if(parent == null) {
            return true;
        } else {
            parent.removeChild(failedSeg);
            return false;
        }
    }

    @Override
    public boolean handleSegmentStart(Segment segment, List<Segment> segments, List<Segment> transientSegments) {
        Segment parent = segment.getParent();
        if(parent == null) {
            return true;
        } else {
            parent.removeChild(segment);
            // If the parent's read position has passed the child's start, some of the child's
            // bytes already came through the parent, so the child is refused.
            if(parent.getReadOffset() + parent.getStart() > segment.getStart()) {
                return false;
            } else {
                parent.setEnd(segment.getStart() - 1L);
                transientSegments.add(parent);
                return true;
            }
        }
    }

    @Override
    public Segment nextSegment(List<Segment> segments, List<Segment> transientSegments, int currentSegmentCount, int maxSegmentCount, long contentLength, int speed) {
        this.log("next", "currentSegmentCount:" + currentSegmentCount + " max:" + maxSegmentCount + " contentLength:" + contentLength + " speed:" + speed);
        if(currentSegmentCount == 0 && segments.size() == 0) {
            Segment newSegment = new Segment();
            newSegment.setStart(0L);
            this.log("next", "first segment 0-");
            return newSegment;
        } else {
            // Gaps are searched first, so uncovered bytes are assigned before any running segment
            // is split; a found gap is taken whole.
            List<SegmentMath.Range> gaps = SegmentMath.findGaps(segments, transientSegments, contentLength, true);
            if(!gaps.isEmpty()) {
                SegmentMath.Range r = gaps.get(0);
                return new Segment(r.start, r.end);
            } else {
                return this.createNextSegment(segments, maxSegmentCount, currentSegmentCount, speed);
            }
        }
    }

    public void log(String source, String event) {
        StringBuilder sb = new StringBuilder();
        sb.append("[FlexSeg]");
        sb.append("[").append(source);
        sb.append("]");
        if(!TextUtils.isEmpty(event)) {
            sb.append(event);
        }

        Logger.info(sb.toString());
    }

    @Override
    public int getType() {
        return 1;
    }
}
