/*
 * Buffers the log lines of one exchange under a lock, in the order they arrive, and replays them
 * through a log4j logger when log() is called, which leaves the buffer empty. The two error
 * methods skip the buffer and write at once.
 */
package com.melvitro.archive.log;

import com.melvitro.dto.base.DtoOutputListner;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Collects the log lines of one exchange in order; log() writes them out at their levels.
 */
public class ArchiveLogMessage implements DtoOutputListner {
  private static Logger logger = Logger.getLogger(ArchiveLogMessage.class);

  /**
   * One buffered entry; exception is null for fine and info lines.
   */
  private static class Line {
    private Level level;
    private String text;
    private Exception exception;

    private Line(Level level, String text, Exception exception) {
      this.level = level;
      this.text = text;
      this.exception = exception;
    }
  }

  private List<Line> lines = new ArrayList<Line>();

  /**
   * Fine lines are written at log4j DEBUG.
   */
  public synchronized void addFine(String text) {
    lines.add(new Line(Level.DEBUG, text, null));
  }

  public synchronized void addInfo(String text) {
    lines.add(new Line(Level.INFO, text, null));
  }

  public synchronized void addError(String text, Exception e) {
    lines.add(new Line(Level.ERROR, text, e));
  }

  /**
   * Writes the collected lines through the logger and clears them.
   */
  public synchronized void log() {
    for (Line line : lines) {
      logger.log(line.level, line.text, line.exception);
    }
    // Clearing inside the same synchronized call writes each line once; lines added later wait for
    // the next log().
    lines.clear();
  }

  /**
   * Not buffered, so it can appear before lines still waiting for log().
   */
  public void error(String text) {
    logger.error(text);
  }

  public void error(String text, Exception e) {
    logger.error(text, e);
  }
}
