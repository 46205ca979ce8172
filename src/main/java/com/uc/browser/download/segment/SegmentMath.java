/*
 * Sizing and coverage helpers shared by both strategies. calcSizeLimited divides a byte total
 * between segments within a floor and a cap, and findGaps walks segments sorted by start to find
 * ranges not covered before contentLength.
 */
package com.uc.browser.download.segment;

import com.uc.browser.download.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class SegmentMath {
    private SegmentMath() {}

    public static long calcSegmentSize(long total, long maxSize, long minSize, int activeSegments, long minSizeBySpeed) {
        return calcSizeLimited(total, maxSize, minSize, activeSegments, minSizeBySpeed, true);
    }

    /**
     * The floor is replaced by the speed-based size when that is larger. A total at most twice the
     * floor gives 0 when re-segmenting (no split) and the whole total otherwise; a single range
     * while re-segmenting also gives 0. Example: total 1048576, floor 262144 and 8 ranges: 8
     * floors exceed the total, so the count drops to 4 and each range gets 262144.
     */
    public static long calcSizeLimited(long total, long maxSize, long minSize, int activeSegments, long minSizeBySpeed, boolean reSeg) {
        Logger.info("getSegmentSize available:" + total + " max:" + maxSize + " min:" + minSize + " rangeCount:" + activeSegments + " speed:" + minSizeBySpeed + " isReSeg:" + reSeg);
        if(minSizeBySpeed > minSize) {
            minSize = (int)minSizeBySpeed;
        }

        if(activeSegments <= 0) {
            throw new IllegalArgumentException();
        } else if(total <= 2L * minSize) {
            Logger.verbose("getSegmentSize available too small");
            return reSeg ? 0L : total;
        } else if(activeSegments == 1 && reSeg) {
            return 0L;
        } else if(total > activeSegments * maxSize) {
            Logger.verbose("getSegmentSize return maxSize:" + maxSize);
            return maxSize;
        } else {
            if(total < activeSegments * minSize) {
                // The total exceeds twice the floor here, so the reduced count is at least 2 and
                // the division below never sees 0.
                activeSegments = (int)(total / minSize);
                Logger.verbose("getSegmentSize recalc rangeCount:" + activeSegments);
            }

            long newSize = total / activeSegments;
            Logger.verbose("getSegmentSize size:" + newSize);
            return newSize;
        }
    }

    public static List<Range> findGaps(List<Segment> activeSegments, List<Segment> transientSegments, long contentLength, boolean before) {
        ArrayList<Segment> fullList = new ArrayList<>(activeSegments.size() + transientSegments.size());
        fullList.addAll(activeSegments);
        fullList.addAll(transientSegments);
        Collections.sort(fullList, new SegmentStartComparator());
        ArrayList gaps = new ArrayList();
        // A sentinel starting at contentLength makes any uncovered tail show up as a gap.
        fullList.add(new Segment(contentLength, contentLength));
        long offset = 0L;
        Iterator<Segment> iterator = fullList.iterator();

        while(iterator.hasNext()) {
            Segment segment = iterator.next();
            if(segment.getStart() > offset) {
                gaps.add(new Range(offset, segment.getStart() - 1L));
                if(before) {
                    return gaps;
                }
            }

            // An open end covers the rest of the file. An end behind the offset leaves it
            // unchanged, so an overlapping segment cannot move it back. Example: length 100 with
            // segments 0-29 and 50-99 yields one gap, 30-49.
            if(segment.getEnd() < 0L) {
                offset = contentLength;
            } else if(segment.getEnd() >= offset) {
                offset = segment.getEnd() + 1L;
            }
        }

        return gaps;
    }

    public static class Range {
        public final long start;
        public final long end;
        public final long length;

        Range(long start, long end) {
            this.start = start;
            this.end = end;
            this.length = end - start + 1L;
        }
    }

    public static class SegmentStartComparator implements Comparator {
        public SegmentStartComparator() {
        }

        /**
         * Compares without subtraction, so large offsets cannot overflow the int result.
         */
        public int compareStart(Segment s1, Segment s2) {
            return s1.getStart() == s2.getStart()?0:(s1.getStart() > s2.getStart()?1:-1);
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            return this.compareStart((Segment)o1, (Segment)o2);
        }
    }
}
