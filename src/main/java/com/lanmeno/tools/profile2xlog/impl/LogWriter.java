/*
 * Formats space-separated output lines: each line is a tag followed by its fields, passed with a
 * VM-relative time through the LogDecorator and printed to the PrintWriter. The stored VM start
 * time turns absolute epoch timestamps into that relative time.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.jvm.time.EpochTime;
import com.lanmeno.jvm.time.VmTime;

import java.io.PrintWriter;
import java.util.StringJoiner;

import static java.util.Objects.requireNonNull;

public class LogWriter {

  private final PrintWriter delegate;

  private final LogDecorator decorator;

  /**
   * Null until setVmStartTime is called; the EpochTime overload of writeLine hands it to
   * VmTime.compute as it stands.
   */
  private EpochTime vmStartTime;

  public LogWriter(PrintWriter delegate, LogDecorator decorator) {
    this.delegate = requireNonNull(delegate, "delegate");
    this.decorator = requireNonNull(decorator, "decorator");
  }

  public void setVmStartTime(EpochTime vmStartTime) {
    this.vmStartTime = vmStartTime;
  }

  public EpochTime getVmStartTime() {
    return vmStartTime;
  }

  // Header lines carry the record tag suffixed with "H".
  public void writeHeader(String tag, String...fields) {
    StringJoiner joiner = new StringJoiner(" ");
    joiner.add(tag + "H");
    for (String field : fields) {
      joiner.add(field);
    }
    // Headers are stamped with time zero and, unlike writeLine, print fields untrimmed and with no
    // N/A substitution.
    delegate.println(decorator.decorate(VmTime.ZERO, joiner.toString()));
  }

  public void writeLine(EpochTime time, String tag, Object...fields) {
    StringJoiner joiner = new StringJoiner(" ");
    joiner.add(tag);
    for (Object field : fields) {
      String value = field == null ? "" : String.valueOf(field).trim();
      // Null or blank fields become N/A so no column is left empty; for example, fields null, " x
      // ", "" give "TAG N/A x N/A".
      joiner.add(value.isEmpty() ? "N/A" : value);
    }
    delegate.println(decorator.decorate(VmTime.compute(vmStartTime, time), joiner.toString()));
  }

  public void writeLine(VmTime time, String tag, Object...fields) {
    StringJoiner joiner = new StringJoiner(" ");
    joiner.add(tag);
    for (Object field : fields) {
      String value = field == null ? "" : String.valueOf(field).trim();
      joiner.add(value.isEmpty() ? "N/A" : value);
    }
    delegate.println(decorator.decorate(time, joiner.toString()));
  }
}
