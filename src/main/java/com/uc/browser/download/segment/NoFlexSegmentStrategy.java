/*
 * Default strategy: plans segments with fixed end points, capped at 15 MiB, with a 256 KiB floor
 * raised to three times the speed. The first request gets a transient open range from 0. While
 * that range is the only active segment, nextSegment carves test children ahead of its read
 * position, tracked across calls by testSegmentCount and testEnd. After that it fills the first
 * uncovered gap, and when there are no gaps it splits the receiving segment with the most bytes
 * left. handleSegmentStart settles a started child against its parent, trimming the parent and
 * stopping segments the parent has overtaken.
 */
package com.uc.browser.download.segment;

import com.uc.browser.download.core.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NoFlexSegmentStrategy implements SegmentStrategy {

    /**
     * Counts the test children issued so far; nextSegment gives up once this reaches
     * maxSegmentCount - 1.
     */
    private int testSegmentCount = 0;
    /**
     * Absolute exclusive end of the last test child; the next test child starts no earlier than
     * this.
     */
    private long testEnd = 0;

    /**
     * Passes reSeg false, so a range at most twice the floor is returned whole instead of 0.
     */
    private static long calcFillSize(long remainingSize, int rangeCount, int speed) {
        return calcSegmentSize(remainingSize, rangeCount, speed, false);
    }

    private static long calcSegmentSize(long remainingSize, int rangeCount, int speed, boolean reSeg) {
        return SegmentMath.calcSizeLimited(remainingSize,
                                           15728640L,
                                           262144L,
                                           rangeCount,
                                           speed * 3,
                                           reSeg);
    }

    /**
     * Splits the RECEIVING leaf with the most bytes left roughly in half, since the range count is
     * 2. Example: 10485760 remaining at speed 0 gives a cut of 5242880, so the child starts
     * 5242880 bytes past the read position and runs to the parent's end. Attaching the child makes
     * the parent a non-leaf, so it is not picked again while the child is pending. Returns null
     * when nothing qualifies or the remainder is at most twice the floor.
     */
    private static Segment findResegment(List<Segment> allSegmentList, int speed) {
        Segment resegmentSegment = null;
        Segment mostLeftSegment = null;

        for(Segment segment : allSegmentList) {
            if(!segment.hasChildren()
                    && segment.getRemaining() > 0L
                    && segment.getState() == Segment.SegmentState.RECEIVING
                    && (mostLeftSegment == null || segment.getRemaining() > mostLeftSegment.getRemaining())) {
                mostLeftSegment = segment;
            }
        }

        if(mostLeftSegment != null) {
            long cutSize = calcSegmentSize(mostLeftSegment.getRemaining(), 2, speed, true);
            Logger.verbose("NoFlex nextSegment findReSegIfNeeded, most:" + mostLeftSegment + " cutSize:" + cutSize);
            if(cutSize > 0L) {
                resegmentSegment = new Segment();
                resegmentSegment.setStart(mostLeftSegment.getStart() + mostLeftSegment.getReadOffset() + cutSize);
                resegmentSegment.setEnd(mostLeftSegment.getEnd());
                mostLeftSegment.addChild(resegmentSegment);
                Logger.info("NoFlex nextSegment findReSegIfNeeded, newSegment:" + resegmentSegment);
            }
        }

        return resegmentSegment;
    }

    @Override
    public boolean handleSegmentFail(Segment failedSeg) {
        Segment parent = failedSeg.getParent();
        if(parent == null) {
            Logger.warn("NoFlex handleSegmentFail:" + failedSeg + " no parent, mark failed");
            return true;
        } else {
            parent.removeChild(failedSeg);
            Logger.warn("handleSegmentFail:" + failedSeg);
            return false;
        }
    }

    @Override
    public boolean handleSegmentStart(Segment segment, List<Segment> activeSegments, List<Segment> transientSegments) {
        // A segment stopped by an earlier parent trim must not run.
        if(segment.isStopped()) {
            return false;
        } else if(segment.hasChildren()) {
            Logger.info("NoFlex handleSegmentStart has child segment, return true:" + segment);
            return true;
        } else {
            Segment parent = segment.getParent();
            if(parent == null) {
                Logger.info("NoFlex handleSegmentStart no parent, return true:" + segment);
                return true;
            } else if(parent.getStart() + parent.getReadOffset() >= segment.getStart()) {
                parent.removeChild(segment);
                Logger.warn("NoFlex handleSegmentStart parent overwrite, return false seg:" + segment + " parent:" + parent);
                return false;
            } else {
                if(parent.getEnd() <= 0L) {
                    throw new IllegalStateException();
                } else {
                    parent.setTransient(false);
                    // Clearing the children also unlinks the started segment, which from here on
                    // runs as an independent segment.
                    parent.clearChildren();
                    long newEnd = segment.getStart();

                    Segment next = null;
                    SegmentMath.SegmentStartComparator comparator = new SegmentMath.SegmentStartComparator();
                    // Sorts the caller's list in place by start, so the first match beyond the
                    // read position is the nearest one.
                    Collections.sort(activeSegments, comparator);
                    Iterator<Segment> iterator = activeSegments.iterator();

                    // stop segments inside the parent that the parent has already read past
                    while(iterator.hasNext()) {
                        Segment s = iterator.next();
                        if(s.getStart() > parent.getStart() && s.getEnd() <= parent.getEnd()) {
                            if(s.getStart() <= parent.getStart() + parent.getReadOffset()) {
                                s.stop();
                            } else {
                                // The first active segment inside the parent that lies beyond the
                                // parent's read position bounds the parent's new end. Example:
                                // parent 0-999 read to 300, active 200-399 and 600-999: 200-399 is
                                // stopped, 600-999 becomes next, and the parent ends at 599.
                                next = s;
                                break;
                            }
                        }
                    }

                    if(next != null) {
                        newEnd = next.getStart();
                    }

                    // Without such a segment, the parent ends one byte before the started child.
                    parent.setEnd(newEnd - 1L);
                    transientSegments.add(parent);
                    Logger.info("NoFlex handleSegmentStart parent new end seg:" + segment + " parent:" + parent);
                    return true;
                }
            }
        }
    }

    @Override
    public Segment nextSegment(List<Segment> activeSegments, List<Segment> transientSegments, int currentSegmentCount, int maxSegmentCount, long contentLength, int speed) {
        Logger.info("NoFlex nextSegment currentSegmentCount:" + currentSegmentCount + " max:" + maxSegmentCount);
        if(maxSegmentCount <= currentSegmentCount) {
            return null;
        } else if(activeSegments.isEmpty()) {
            // Only the very first request gets the open transient range; when segments are counted
            // but none is active, nothing is issued.
            if(currentSegmentCount == 0) {
                Segment newSegment = new Segment();
                newSegment.setTransient(true);
                newSegment.setStart(0L);
                return newSegment;
            } else {
                Logger.info("NoFlex nextSegment no normal segment, active:" + currentSegmentCount + " : transient:" + transientSegments.size());
                return null;
            }
        } else if(contentLength <= 0L) {
            Logger.error("NoFlex nextSegment has segments but contentLength invalid");
            return null;
        } else if(activeSegments.size() == 1 && activeSegments.get(0).isTransient()) {
            if(this.testSegmentCount >= maxSegmentCount - 1) {
                Logger.warn("NoFlex nextSegment all test transient segments failed, abort test");
                return null;
            } else {
                Segment testTransientSegment = activeSegments.get(0);
                // The open transient range is given the full length so that test children can be
                // carved from it.
                if(testTransientSegment.getEnd() < 0L) {
                    testTransientSegment.setEnd(contentLength - 1L);
                }

                long start = this.testEnd;
                if(start < testTransientSegment.getReadOffset()) {
                    start = testTransientSegment.getReadOffset();
                }

                long segSize;
                long remainingSize = contentLength - start;
                // The first test child is sized with reSeg set and placed one segment length past
                // the read position. Example: length 104857600, max 4 and readOffset 1048576 give
                // size 15728640 and start 16777216, so the child covers 16777216-32505855. If the
                // bytes after the child would be fewer than another segment plus maxSegmentCount,
                // the child takes the whole tail instead.
                if(this.testSegmentCount == 0) {
                    segSize = calcSegmentSize(remainingSize, maxSegmentCount, speed, true);
                    if(segSize > 0L) {
                        start = testTransientSegment.getReadOffset() + segSize;
                        if(start + segSize + maxSegmentCount > contentLength) {
                            segSize = contentLength - start;
                        }
                    }
                } else {
                    // Later test children start at testEnd and are sized by the free slot count.
                    // Continuing the example with current 2, the size is again 15728640, giving
                    // 32505856-48234495.
                    segSize = calcFillSize(remainingSize, maxSegmentCount - currentSegmentCount, speed);
                }

                if(segSize > 0L) {
                    Segment newSegment = new Segment();
                    newSegment.setStart(start);
                    long end = start + segSize;
                    newSegment.setEnd(end - 1L);
                    testTransientSegment.addChild(newSegment);
                    this.testEnd = end;
                    ++this.testSegmentCount;
                    Logger.info("NoFlex nextSegment test segment added:" + newSegment);
                    return newSegment;
                } else {
                    Logger.info("NoFlex nextSegment no more space for test");
                    return null;
                }
            }
        } else {
            List<SegmentMath.Range> gaps = SegmentMath.findGaps(activeSegments, transientSegments, contentLength, true);
            boolean hasGaps = gaps != null && !gaps.isEmpty();
            if(!hasGaps) {
                Segment newSegment = findResegment(activeSegments, speed);
                Logger.info("NoFlex nextSegment find reseg segment:" + newSegment);
                return newSegment;
            } else {
                SegmentMath.Range range = gaps.get(0);
                // A gap at most twice the floor is taken whole; otherwise it is divided by the
                // free slots. Example: a 1048576-byte gap starting at 0 with 2 free slots gives
                // 0-524287.
                long newSegSize = calcSegmentSize(range.length, maxSegmentCount - currentSegmentCount, speed, false);
                Segment newSegment = new Segment();
                newSegment.setStart(range.start);
                newSegment.setEnd(range.start + newSegSize - 1L);
                Logger.info("NoFlex nextSegment fill segment added:" + newSegment);
                return newSegment;
            }
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}
