/*
 * Coordinates the segments of one download between a strategy, the caller's workers and an on-disk
 * record. init clears state and tries to restore type, lengths, strategy and segments from the
 * record; if that fails, it deletes the record and data file. nextSegment hands out restored
 * segments first. Otherwise it returns strategy-made segments, which wait in the transient list
 * until onSegmentData or onSegmentFailed moves them on. Callers feed byte counts through
 * addWroteLength and addReceivedLength, and saveRecord writes the scheduled list with the written
 * count. onSegmentFailed calls the strategy directly, so one must exist first via nextSegment,
 * setStrategyType or a successful load.
 */
package com.uc.browser.download.segment;

import android.text.TextUtils;

import com.uc.browser.download.core.AppContext;
import com.uc.browser.download.core.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks the segments of one download and persists them to a ".cfg" record file beside the data
 * file so an interrupted download can resume. scheduledSegments holds every scheduled
 * segment; transientSegments holds those handed out but not yet confirmed by data or
 * failure.
 */
public class SegmentManager {
  private String dataName;
  private SegmentStrategy strategy;
  /**
   * Null until init, so before then saveRecord returns false and deleteRecord does nothing.
   */
  private SegmentRecordFile recordFile;
  private final List<Segment> scheduledSegments;
  private final List<Segment> transientSegments;
  private long contentLength;
  private long wroteLength;
  private long receivedLength;
  /**
   * Starts at 1 and returns to 1 on reset; 2 or 3 stop nextSegment from handing out segments,
   * while 0 or 1 make needsSingleSegment true.
   */
  private int segmentType;
  /**
   * Save throttle: saveRecord writes when more than 2000 ms or more than 524288 bytes (512 KiB)
   * have passed since the last successful save.
   */
  private int recordIntervalMillis;
  private int recordIntervalBytes;
  /**
   * Both stay 0 until a save succeeds, and a 0 in either forces the next saveRecord call to write.
   */
  private long lastRecordTime;
  private long lastRecordWroteLength;

  public SegmentManager() {
    this.dataName = "";
    this.scheduledSegments = new ArrayList();
    this.transientSegments = new LinkedList();
    this.contentLength = 0L;
    this.wroteLength = 0L;
    this.receivedLength = 0L;
    this.segmentType = 1;

    this.recordIntervalMillis = 2000;
    this.recordIntervalBytes = 524288;
    this.lastRecordTime = 0L;
    this.lastRecordWroteLength = 0L;
  }

  /**
   * Appends ".cfg" to the data name, e.g. "movie.mp4" gives "movie.mp4.cfg".
   */
  public static String cfgFileName(String dataName) {
    StringBuilder builder = new StringBuilder();
    builder.append(dataName);
    builder.append(".cfg");
    return builder.toString();
  }

  public static String cfgFilePath(String dataDir, String dataName) {
    return new File(dataDir, cfgFileName(dataName)).getPath();
  }

  /**
   * With no record file, only the data file must exist as a regular file; with one, the record
   * must also be a non-empty regular file.
   */
  private boolean isRecordValid(File recordFile, File dataFile) {
    if (recordFile == null) {
      return dataFile.exists() && dataFile.isFile();
    } else {
      return recordFile.exists() && recordFile.isFile() && recordFile.length() > 0L && dataFile.exists() && dataFile.isFile();
    }
  }

  public int getSegmentType() {
    return this.segmentType;
  }

  public Segment nextSegment(int currentSegmentCount, int maxSegment, int speed) {
    // Types 2 and 3 get no segments from here, whatever counts are passed in.
    if (segmentType == 2 || segmentType == 3) {
      log("nextSegment", "call ignored by segment type:" + this.segmentType);
      return null;
    }

    // The default strategy is created only on first need; one set by setStrategyType or
    // loadSegments is kept.
    if (this.strategy == null) {
      this.strategy = AppContext.getInstance().getStrategyFactory().createDefault();
      log("nextSegment", "use default strategy: " + this.strategy.getType());
    }
    log("nextSegment", "strategy:" + this.strategy);

    // A restored segment already sits in scheduledSegments, so it is returned without entering
    // transientSegments; only strategy-made segments are tracked there until data or failure
    // arrives.
    Segment segment = findRestoredSegment();
    if (segment == null) {
      log("nextSegment", "currentSegmentCount:" + currentSegmentCount + " max:" + maxSegment + " contentLength:" + this.contentLength + " speed:" + speed);
      segment = this.strategy.nextSegment(this.scheduledSegments, this.transientSegments, currentSegmentCount, maxSegment, this.contentLength, speed);
      if (segment != null) {
        Logger.debug("nextSegment added to transient: " + segment);
        this.transientSegments.add(segment);
      } else {
        Logger.debug("nextSegment null");
      }
    }
    return segment;
  }

  public void setSegmentType(int type) {
    this.segmentType = type;
    if (this.recordFile != null) {
      this.recordFile.setSegmentType(type);
    }
  }

  public void setContentLength(long contentLength) {
    this.contentLength = contentLength;
  }

  public void init(SegmentRecordFile.RecordReader reader, String dataPath, String dataName) {
    this.dataName = dataName;
    log("init", "dataDir:" + dataPath + " dataName:" + dataName + " recordPath:" + reader.getPath());

    // reset must run first because loadSegments appends to scheduledSegments, so segments left
    // from an earlier init would otherwise be duplicated.
    this.reset();
    this.recordFile = new SegmentRecordFile(reader, cfgFilePath(dataPath, dataName));
    File recordFile = null;
    // An invalid reader leaves recordFile null, so isRecordValid checks only the data file, and
    // loading may still be tried through the new record file.
    if (reader.isValid()) {
      recordFile = new File(reader.getPath());
    }

    File dataFile = new File(dataPath, dataName);
    boolean hasRecordFile = this.isRecordValid(recordFile, dataFile);
    boolean loaded = false;
    if (hasRecordFile) {
      loaded = loadSegments();
      log("init", "loadSegments success:" + loaded);
    }

    // When loading failed or was skipped, non-empty record and data files are deleted so the
    // download restarts from a written length of 0 with no leftover bytes.
    if (!loaded) {
      if (recordFile != null && recordFile.exists() && recordFile.length() > 0L) {
        recordFile.delete();
      }
      if (dataFile.exists() && dataFile.length() > 0L) {
        dataFile.delete();
      }
    }
  }

  /**
   * The strategy decides whether the failed segment is kept. The segment leaves the transient list
   * either way, and an accepted one is scheduled only once, since a restored segment may already
   * be listed.
   */
  public boolean onSegmentFailed(Segment segment) {
    boolean accepted = this.strategy.handleSegmentFail(segment);
    this.transientSegments.remove(segment);
    if (accepted && !this.scheduledSegments.contains(segment)) {
      Logger.debug("Task add failed segment to list:" + segment);
      this.scheduledSegments.add(segment);
    }

    return accepted;
  }

  /**
   * Runs when a handed-out segment receives data; the strategy compares it with the transient list
   * and the caller's list. On true it moves from transient to scheduled; on false it leaves the
   * transient list unscheduled.
   */
  public boolean onSegmentData(Segment segment, List<Segment> segments) {
    if (segment == null || segments == null) {
      return false;
    }

    boolean isNew = this.strategy.handleSegmentStart(segment, this.transientSegments, segments);
    this.transientSegments.remove(segment);
    if (isNew && !this.scheduledSegments.contains(segment)) {
      Logger.debug("Task add segment to list:" + segment);
      this.scheduledSegments.add(segment);
    } else if (!isNew) {
      Logger.warn("onWorkerReceiveData parent segment recv data more than this, ignore this segment:" + segment);
    }

    return isNew;
  }

  /**
   * Returns true when the throttle skips writing as well as after a write; false only before init
   * or when the save throws IOException.
   */
  public boolean saveRecord(boolean force) {
    if (this.recordFile == null) {
      return false;
    }

    // The count is read once so the saved value and lastRecordWroteLength match. Example: a save
    // at 1,000,000 bytes one second ago, now 1,600,000: 600,000 exceeds 524,288, so it writes.
    long currentWroteLength = this.wroteLength;
    // Writes at most once per time or byte interval unless forced.
    if (force || this.lastRecordTime == 0L || this.lastRecordWroteLength == 0L
        || System.currentTimeMillis() - this.lastRecordTime > this.recordIntervalMillis
        || currentWroteLength - this.lastRecordWroteLength > this.recordIntervalBytes) {
      // Built on the first save from the current type, content length and strategy type, with 0
      // standing for no strategy.
      if (this.recordFile.getHeader() == null) {
        int strategyType = this.strategy == null ? 0 : this.strategy.getType();
        this.recordFile.initHeader(this.segmentType, this.contentLength, strategyType);
      }

      try {
        this.recordFile.save(this.scheduledSegments, currentWroteLength);
        // The markers move only after a successful save, so a failed write is retried on the next
        // call.
        this.lastRecordWroteLength = currentWroteLength;
        this.lastRecordTime = System.currentTimeMillis();
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }
    }

    return true;
  }

  public long getContentLength() {
    return this.contentLength;
  }

  /**
   * receivedLength counts bytes taken in and gates needsSingleSegment; wroteLength counts bytes
   * written and drives isFinished and the saved position.
   */
  public void addReceivedLength(int len) {
    this.receivedLength += len;
  }

  public void addWroteLength(long len) {
    this.wroteLength += len;
  }

  /**
   * Formats messages as "[Segmentation][tag][dataName]msg" and omits an empty or null message.
   */
  public void log(String tag, String msg) {
    StringBuilder msgBuilder = new StringBuilder();
    msgBuilder.append("[Segmentation]");
    msgBuilder.append("[");
    msgBuilder.append(tag);
    msgBuilder.append("]");
    msgBuilder.append("[");
    msgBuilder.append(this.dataName);
    msgBuilder.append("]");
    if (!TextUtils.isEmpty(msg)) {
      msgBuilder.append(msg);
    }
    Logger.debug(msgBuilder.toString());
  }

  public void setStrategyType(int type) {
    this.strategy = AppContext.getInstance().getStrategyFactory().create(type);
  }

  /**
   * A length of 0 never counts as finished, and only an exact match counts, e.g. 1,048,576 written
   * of 1,048,576.
   */
  public boolean isFinished() {
    return this.contentLength > 0L && this.wroteLength == this.contentLength;
  }

  public long getWroteLength() {
    return this.wroteLength;
  }

  public long getReceivedLength() {
    return this.receivedLength;
  }

  public int getStrategyType() {
    return this.strategy == null ? 0 : this.strategy.getType();
  }

  /**
   * Scans in list order and switches the first RESTORED segment to PENDING, so each restored
   * segment is handed out once; null when none remain.
   */
  public Segment findRestoredSegment() {
    if (this.scheduledSegments.size() == 0) {
      return null;
    } else {
      for (Segment segment : scheduledSegments) {
        if (segment.getState() == Segment.SegmentState.RESTORED) {
          log("nextRestoredSegment", "" + segment);
          segment.setState(Segment.SegmentState.PENDING);
          return segment;
        }
      }

      return null;
    }
  }

  /**
   * Leaves contentLength, strategy, recordFile and the save markers untouched.
   */
  public void reset() {
    this.scheduledSegments.clear();
    this.transientSegments.clear();
    this.wroteLength = 0L;
    this.receivedLength = 0L;
    this.segmentType = 1;
  }

  /**
   * Header fields are read back into the members saveRecord wrote them from; keep this mapping
   * in step with the record writer. Segments that are not complete are marked RESTORED so
   * nextSegment resumes them first.
   */
  public boolean loadSegments() {
    if (!this.recordFile.load()) {
      this.log("loadSegments", "loadRecordFile failed");
      return false;
    } else {
      SegmentRecordHeader header = this.recordFile.getHeader();
      this.segmentType = header.segmentType;
      this.contentLength = header.contentLength;
      // Both counters restart from the saved written position, so a resumed download with bytes on
      // disk makes needsSingleSegment false unless the type is 0 or 1.
      this.wroteLength = this.receivedLength = header.wroteLength;
      this.strategy = AppContext.getInstance().getStrategyFactory().create(header.strategyType);
      this.scheduledSegments.addAll(this.recordFile.getSegments());
      this.log("loadSegments", "Restored segment type:" + this.segmentType + " contentLen:" + this.contentLength + " wroteLen:" + this.wroteLength + " strategyType:" + header.strategyType + " createdStrategyType:" + this.strategy.getType());
      Iterator<Segment> iterator = this.scheduledSegments.iterator();

      // The inner loop skips complete segments and returns true once all are seen; each incomplete
      // one drops out of it and is marked RESTORED.
      while (true) {
        Segment thisSegment;
        do {
          if (!iterator.hasNext()) {
            return true;
          }

          thisSegment = iterator.next();
          this.log("loadSegments", "loaded:" + thisSegment);
        } while (thisSegment.isComplete());

        thisSegment.setState(Segment.SegmentState.RESTORED);
      }
    }
  }

  /**
   * True only when at least one segment is scheduled and every one is SUCCESS; transient segments
   * are not checked.
   */
  public boolean isAllSegmentSuccess() {
    if (this.scheduledSegments.size() == 0) {
      return false;
    } else {
      Iterator<Segment> iterator = this.scheduledSegments.iterator();

      Segment thisSegment;
      do {
        if (!iterator.hasNext()) {
          return true;
        }

        thisSegment = iterator.next();
      } while (thisSegment.getState() == Segment.SegmentState.SUCCESS);

      log("isAllSegmentSuccess", "scheduled segment failed:" + thisSegment);
      return false;
    }
  }

  public void deleteRecord() {
    if (this.recordFile != null) {
      this.recordFile.delete();
    }

  }

  /**
   * Type 0 or 1, or no bytes received yet, gives true; e.g. type 2 with receivedLength 0 still
   * returns true.
   */
  public boolean needsSingleSegment() {
    return this.segmentType == 1 || this.segmentType == 0 || this.receivedLength == 0L;
  }
}
