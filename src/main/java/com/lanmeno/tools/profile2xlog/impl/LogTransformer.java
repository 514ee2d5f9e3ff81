/*
 * Converts a decoded profile log into text lines: process wraps the given PrintWriter in a
 * LogWriter, builds one transformer per record kind, then walks the log with an anonymous
 * processor whose methods forward each record to its transformer. All transformers share that one
 * LogWriter and the five id-keyed maps held here, so each resolves cross-references (for example
 * trap to compilation to method to class) through the same lookups. VmStartTransformer and
 * UncommonTrapTransformer write their header lines from their constructors, so those headers are
 * printed before log.process emits any record line.
 */
package com.lanmeno.tools.profile2xlog.impl;

import com.lanmeno.gulp.GenericProcessor;
import com.lanmeno.gulp.Gulp;
import com.lanmeno.gulp.GulpLog;
import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.UncommonTrapBuilder;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoader;
import com.lanmeno.jvm.klassloader.KlassLoaderBuilder;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.zing.profilelog.ProfileVmStart;
import com.lanmeno.zing.profilelog.ProfiledClassInit;
import com.lanmeno.zing.profilelog.ProfiledClassLoad;
import com.lanmeno.zing.profilelog.ProfiledClassLoaderMatch;
import com.lanmeno.zing.profilelog.ProfiledClassPartialLink;
import com.lanmeno.zing.profilelog.ProfiledClassUnload;
import com.lanmeno.zing.profilelog.ProfiledFirstCall;
import com.lanmeno.zing.profilelog.ProfiledTier1Compilation;
import com.lanmeno.zing.profilelog.ProfiledTier1Install;
import com.lanmeno.zing.profilelog.ProfiledTier2Compilation;
import com.lanmeno.zing.profilelog.ProfiledTier2Install;
import com.lanmeno.zing.profilelog.ProfiledUncommonTrapEnd;

import java.io.PrintWriter;
import java.util.Map;

import static java.util.Objects.requireNonNull;

/**
 * Each call to process builds a new LogWriter and new transformers, so every call writes its own
 * header lines and the VM start time is not carried from one call to the next.
 */
public final class LogTransformer {

  /**
   * Declared with a wildcard so the KlassLoaderBuilder map taken by the constructor can be stored
   * here; it is only passed on to the transformers.
   */
  private final Map<KlassLoaderId, ? extends KlassLoader> loaderById;
  private final Map<PersistentKlassId, KlassBuilder> klassById;
  private final Map<CompilationId, CompilationBuilder> compilationById;
  private final Map<PersistentMethodId, MethodBuilder> methodById;
  private final Map<UncommonTrapId, UncommonTrapBuilder> trapById;


  /**
   * The maps are stored as given, not copied, so entries the caller adds to them before calling
   * process are visible to the transformers.
   */
  public LogTransformer(
      Map<KlassLoaderId, KlassLoaderBuilder> loaderById,
      Map<PersistentKlassId, KlassBuilder> klassById,
      Map<CompilationId, CompilationBuilder> compilationById,
      Map<PersistentMethodId, MethodBuilder> methodById,
      Map<UncommonTrapId, UncommonTrapBuilder> trapById) {
    this.loaderById = requireNonNull(loaderById, "loaderById");
    this.klassById = requireNonNull(klassById, "klassById");
    this.compilationById = requireNonNull(compilationById, "compilationById");
    this.methodById = requireNonNull(methodById, "methodById");
    this.trapById = requireNonNull(trapById, "trapById");
  }

  /**
   * Every line goes through outputDecorator and then to writer; nothing here flushes or closes
   * writer.
   */
  public void process(GulpLog log, LogDecorator outputDecorator, PrintWriter writer) {
    LogWriter logWriter = new LogWriter(writer, outputDecorator);
    // Built first, so the VM_START header is the first line written to the output.
    VmStartTransformer vmStartTransformer = new VmStartTransformer(logWriter);
    ClassLoaderMatchTransformer classLoaderMatchTransformer =
        new ClassLoaderMatchTransformer(logWriter, loaderById, klassById);
    ClassLoadTransformer classLoadTransformer =
        new ClassLoadTransformer(logWriter, klassById, loaderById);
    ClassPartialLinkTransformer classPartialLinkTransformer =
        new ClassPartialLinkTransformer(logWriter, klassById, loaderById);
    ClassInitTransformer classInitTransformer =
        new ClassInitTransformer(logWriter, klassById, loaderById);
    ClassUnloadTransformer classUnloadTransformer =
        new ClassUnloadTransformer(logWriter, klassById, loaderById);
    // Tier 1 and tier 2 compilation records both go to this one transformer; installs below share
    // one transformer in the same way.
    CompilationTransformer compilationTransformer =
        new CompilationTransformer(logWriter, compilationById, methodById, klassById);
    InstallTransformer installTransformer =
        new InstallTransformer(logWriter, compilationById, methodById, klassById);
    FirstCallTransformer firstCallTransformer =
        new FirstCallTransformer(logWriter, loaderById, klassById, compilationById, methodById);
    UncommonTrapTransformer uncommonTrapTransformer =
        new UncommonTrapTransformer(logWriter, klassById, compilationById, methodById, trapById);

    // Each annotated method takes one record type and forwards it unchanged to a transformer
    // captured from the enclosing method.
    log.process(new GenericProcessor() {

      @Gulp.Process(optional = true)
      public void process(ProfileVmStart vmStart) {
        // Sets the LogWriter start time that later epoch-stamped lines are measured against; lines
        // already written are not changed.
        vmStartTransformer.process(vmStart);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledClassLoaderMatch profiledClassLoaderMatch) {
        classLoaderMatchTransformer.process(profiledClassLoaderMatch);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledClassLoad profiledCLassLoad) {
        classLoadTransformer.process(profiledCLassLoad);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledClassPartialLink classPartialLink) {
        classPartialLinkTransformer.process(classPartialLink);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledClassInit classInit) {
        classInitTransformer.process(classInit);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledClassUnload classUnload) {
        classUnloadTransformer.process(classUnload);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledTier1Compilation compilation) {
        compilationTransformer.process(compilation);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledTier2Compilation compilation) {
        compilationTransformer.process(compilation);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledTier1Install install) {
        installTransformer.process(install);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledTier2Install install) {
        installTransformer.process(install);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledFirstCall firstCall) {
        firstCallTransformer.process(firstCall);
      }

      @Gulp.Process(optional = true)
      public void process(ProfiledUncommonTrapEnd uncommonTrapEnd) {
        uncommonTrapTransformer.process(uncommonTrapEnd);
      }
    });
  }
}
