/*
 * Finds the pieces of one size-limited log output and treats them as a single log.
 * C4_GCLogFile.get reads the sequence number and VM start time from the first lines of a file.
 * findGCLogFiles gathers the sibling files that share that start time and orders them by sequence.
 * newInputStream, getSize and getGCLogName then read, measure and name that list as a whole, and
 * GCLogLocationInfo pairs one of these files with a line number in it.
 */
package com.lanmeno.log.parser.impl.c4.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class C4_LogFilesSupport
{
  private C4_LogFilesSupport()
  {
  }

  public static final class GCLogLocationInfo
  {
    private final C4_GCLogFile file;
    private final int lineInFile;

    GCLogLocationInfo(C4_GCLogFile file, int lineInFile)
    {
      this.file = file;
      this.lineInFile = lineInFile;
    }

    public C4_GCLogFile getGCLogFile()
    {
      return file;
    }

    public int getLineInFile()
    {
      return lineInFile;
    }

  }//class GCLogLocationInfo


  public final static class C4_GCLogFile
  {
    private static final String sequenceMark = "[GCHH : sequence no.";
    private static final String vmStartTimeMark = "[GCHH : start time ms";

    private final Path path;
    /**
     * Both this and sequenceNumber are 0 when get found no usable marks.
     */
    private final long vmStartTime;
    private final int sequenceNumber;

    private C4_GCLogFile(Path path, long vmStartTime, int sequence)
    {
      this.path = path;
      this.vmStartTime = vmStartTime;
      this.sequenceNumber = sequence;
    }

    public Path getPath()
    {
      return path;
    }

    public int getSequenceNumber()
    {
      return sequenceNumber;
    }

    /**
     * Only the first 50 lines are read, and reading stops as soon as both values are found. The
     * start time must be above 0, while a sequence of 0 is accepted. If the marks are missing or
     * reading fails, the file is still returned with start time and sequence 0, so such files
     * compare equal to each other. A mark value that Long.decode rejects throws
     * NumberFormatException out of this method.
     */
    public static C4_GCLogFile get(Path file)
    {
      try (BufferedReader br = Files.newBufferedReader(file, Charset.defaultCharset()))
      {
        String s;
        // gchh contains the information of the vm start time and the gchh sequence no., the mark should be in the
        // first few lines
        int maxLines = 50;

        // -1 means not found yet, matching what extract returns for a line without the mark.
        int sequence = -1;
        long vmStartTime = -1;

        while (maxLines-- > 0 && (s = br.readLine()) != null)
        {
          // [GCHH : sequence no. 37]
          if (sequence < 0)
            sequence = (int) extract(s, sequenceMark);

          if (vmStartTime < 0)
            vmStartTime = extract(s, vmStartTimeMark);

          if (sequence >= 0 && vmStartTime > 0)
            return new C4_GCLogFile(file, vmStartTime, sequence);
        }

      } catch (IOException ex)
      {
      }

      return new C4_GCLogFile(file, 0, 0);
    }
  }//class C4_GCLogFile

  /**
   * Takes the text between the first ':' after the mark and the last ']' of the line, trims it and
   * reads it with Long.decode, so "[GCHH : start time ms : 1500]" gives 1500. If the mark, that
   * ':' or a ']' is missing, it returns -1.
   */
  private static long extract(String string, String mark)
  {
    int idx1, idx2;
    if (((idx1 = string.indexOf(mark)) >= 0) &&
            ((idx1 = string.indexOf(':', idx1 + mark.length())) >= 0) &&
            ((idx2 = string.lastIndexOf(']')) >= 0))
    {
      return Long.decode(string.substring(idx1 + 1, idx2).trim());
    }
    return -1;
  }

  /*
     Collects the given log file together with the files of the same log next to it that were produced by
     limiting the output file size. These are numbered and may have ".current" appended to the currently
     written file, e.g.
     file.log.41
     file.log.42.current
     Only files with the same vm start time are taken. A directory gives an empty list.
   */
  public static List<C4_GCLogFile> findGCLogFiles(Path logFilePath)
  {
    if (Files.isDirectory(logFilePath))
    {
      return Collections.emptyList();
    }

    // Strips a trailing ".<digits>" and any ".current", so "file.log.42.current" and "file.log.41"
    // both give the base name "file.log". Other names are used whole.
    Pattern p = Pattern.compile("(.*)\\.[0-9]+(\\.current)*$");

    List<C4_GCLogFile> gcLogFiles = new ArrayList<>();

    // The given file is always in the list, even without start time marks, and it supplies the
    // start time that siblings must match.
    C4_GCLogFile gcLogFile = C4_GCLogFile.get(logFilePath);
    gcLogFiles.add(gcLogFile);

    String logName = logFilePath.getFileName().toString();
    Matcher matcher = p.matcher(logName);
    if (matcher.matches())
      logName = matcher.group(1);

    long vmStartTime = gcLogFile.vmStartTime;

    // resolveSibling with an empty path yields the parent directory of the log file.
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(logFilePath.resolveSibling("")))
    {
      for (Path path : ds)
      {
        if (path.equals(logFilePath))
          continue;

        String name = path.getFileName().toString();
        // This is a plain prefix test, so names such as "file.log.bak" are also read; the start
        // time check below decides whether they are kept.
        if (!name.startsWith(logName))
          continue;

        gcLogFile = C4_GCLogFile.get(path);
        if (gcLogFile == null || vmStartTime != gcLogFile.vmStartTime)
          continue;

        gcLogFiles.add(gcLogFile);
      }
    } catch (IOException ex)
    {
      // A failed listing is only logged, and the files found so far are still returned.
      Logger.getLogger(C4_LogFilesSupport.class.getName()).log(Level.SEVERE, null, ex);
    }

    // List.sort is stable, so files with equal sequence numbers, such as several without marks at
    // 0, keep the order in which they were added.
    gcLogFiles.sort(Comparator.comparingInt(f -> f.sequenceNumber));

    return Collections.unmodifiableList(gcLogFiles);
  }


  public static InputStream newInputStream(List<C4_LogFilesSupport.C4_GCLogFile> logs) throws IOException
  {
    // A single file is opened directly. For more files, all are opened first; if any open fails,
    // the streams already open are closed, their close errors are attached to that failure as
    // suppressed, and the failure is rethrown. The SequenceInputStream then reads the files back
    // to back in list order, and an empty list gives a stream that is already at its end.
    if (logs.size() == 1)
      return Files.newInputStream(logs.get(0).getPath());

    List<InputStream> streams = new ArrayList<>();
    try
    {
      for (C4_LogFilesSupport.C4_GCLogFile log : logs)
      {
        streams.add(Files.newInputStream(log.getPath()));
      }
    } catch (IOException | RuntimeException ex)
    {
      for (InputStream in : streams)
      {
        try
        {
          in.close();
        } catch (IOException closeEx)
        {
          ex.addSuppressed(closeEx);
        }
      }
      throw ex;
    }

    return new SequenceInputStream(Collections.enumeration(streams));
  }

  public static long getSize(List<C4_LogFilesSupport.C4_GCLogFile> logs) throws IOException
  {
    // Returns the sum of the file sizes in bytes; an unreadable file makes Files.size throw
    // IOException out of this method.
    long size = 0;
    for (C4_LogFilesSupport.C4_GCLogFile log : logs)
    {
      size += Files.size(log.getPath());
    }

    return size;
  }

  public static String getGCLogName(List<C4_LogFilesSupport.C4_GCLogFile> gcLogFiles)
  {
    // Needs a non-empty list, since get(0) is read first. For example, "file.log.41" and
    // "file.log.42.current" with sequences 41 and 42 give "file.log [Sequences: 41, 42]", while a
    // single file keeps its plain name.
    String firstFileName = gcLogFiles.get(0).getPath().getFileName().toString();

    if (gcLogFiles.size() == 1)
      return firstFileName;

    Pattern p = Pattern.compile("(.*)\\.[0-9]+(\\.current)*$");
    Matcher m = p.matcher(firstFileName);
    StringBuilder name = new StringBuilder();
    name.append(m.matches() ? m.group(1) : firstFileName);

    StringJoiner parts = new StringJoiner(", ");
    gcLogFiles
            .stream()
            .map(f -> Integer.toString(f.getSequenceNumber()))
            .forEach(parts::add);

    name.append(" [Sequences: ").append(parts).append("]");

    return name.toString();
  }


}//class C4_LogFilesSupport
