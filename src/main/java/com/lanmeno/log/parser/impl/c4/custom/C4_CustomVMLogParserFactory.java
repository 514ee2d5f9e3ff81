/*
 * Converts a VM console log into an ".xlog" text file and builds a C4_CustomLogLineParser over the
 * converted file. createParser stores the interaction handler and then wraps the path in a
 * single-file model. The model's constructor registers line parsers from the bundled vm.json
 * resource. modifyFile either reuses an earlier conversion after asking the user or writes a new
 * one. The handler is assigned before the model is constructed, so the model's confirm call reads
 * the handler from the current createParser call.
 */
package com.lanmeno.log.parser.impl.c4.custom;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleModifiableFileLogModel;
import com.lanmeno.log.utils.CommonUtils;
import com.lanmeno.tools.compile2xlog.impl.LogTransformer;
import com.lanmeno.zing.GulpZing;
import com.lanmeno.zing.ZingConsoleLog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.CancellationException;

public final class C4_CustomVMLogParserFactory extends ParserFactory<C4_CustomLogLineParser> {
  private UserInteractionHandler ui;

  public C4_CustomVMLogParserFactory() {
    super(ParserFactory.Confidence.HIGH, new String[][] { { "1 started", "COMPILE_STARTH" } });
  }
  
  @Override
  public C4_CustomLogLineParser createParser(Path path, UserInteractionHandler ui) {
    // Kept in a field because the inner model reads it through the outer instance; each call
    // replaces the handler left by the previous call.
    this.ui = ui;
    return new C4_CustomLogLineParser(new VM_SingleFileLogModel("VM", path));
  }

  private final class VM_SingleFileLogModel extends SingleModifiableFileLogModel {
    public VM_SingleFileLogModel(String id, Path file) {
      super(id, file);
      // A missing resource fails model construction with a RuntimeException, so no parsers are
      // registered for the id.
      final InputStream resourceAsStream = C4_CustomRNLogParserFactory.class.getResourceAsStream("/graphJsons/vm.json");
      if (resourceAsStream == null) {
        throw new RuntimeException("graphJsons/vm.json not found in GCLogAnalyzer2.jar");
      }
      C4_CustomLineParsersSupport.createAndRegisterParsersFromString(id, CommonUtils.inputStreamToString(resourceAsStream));      
    }

    @Override
    protected Path modifyFile(Path file) {
      // With a writable parent directory, /logs/vm.out becomes /logs/vm.out.xlog; otherwise
      // vm.out.xlog is placed in java.io.tmpdir.
      final Path transformedVMFile = Files.isWritable(file.toAbsolutePath().getParent())
        ? Paths.get(file.toAbsolutePath().toString() + ".xlog")
        : Paths.get(System.getProperty("java.io.tmpdir"), file.getFileName() + ".xlog");
      if (Files.exists(transformedVMFile)) {
        final UserInteractionHandler.Response response = C4_CustomVMLogParserFactory.this.ui.confirm(
          "Pre-processed VM log file already exists",
          "File " + transformedVMFile.getFileName() + " already exists. Do you want to open it ?"
        );
        // YES reuses the existing file and CANCEL aborts with CancellationException; any other
        // answer falls through and regenerates, overwriting the file.
        switch (response) {
          case YES:
            return transformedVMFile;
          case CANCEL:
            throw new CancellationException();
          default:
            break;
        }
      }
      final ZingConsoleLog zingConsoleLog = GulpZing.gulpConsole(file.toFile());
      PrintWriter printWriter = null;
      try {
        // Autoflush is on, and an open failure is rethrown without the original IOException as
        // cause.
        printWriter = new PrintWriter(new FileWriter(transformedVMFile.toFile()), true);
      } catch (IOException e) {
        throw new RuntimeException(String.format("Writing to file \'%s\' failed", transformedVMFile.getFileName()));
      }
      final LogTransformer transformer = new LogTransformer();
      try {
      transformer.process(zingConsoleLog, (vmTime, line) -> {
        // Locale.ROOT keeps '.' as the decimal separator; a VM time of 1234 ms yields "1.234:
        // [line]".
        return String.format(Locale.ROOT, "%.3f: [%s]", vmTime.toMilliseconds()/1000.0, line);
      }, printWriter);
      } finally {
        // Closing in finally releases the file even when process throws.
        printWriter.close();
      }
      return transformedVMFile;
    }
  }
}
