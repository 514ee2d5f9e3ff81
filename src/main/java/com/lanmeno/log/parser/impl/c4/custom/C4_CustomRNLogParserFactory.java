/*
 * Offers a parser factory with high confidence for files that match the marker strings given to
 * the base class. Its model first registers parsers from the bundled rn.json, then converts the
 * profile into a timestamped .xlog text file that is parsed in its place. The conversion gulps the
 * profile and fills id-to-builder maps for class loaders, classes, compilations, methods and
 * uncommon traps in one processing pass. A LogTransformer then writes each line as seconds with
 * three decimals followed by the bracketed text.
 */
package com.lanmeno.log.parser.impl.c4.custom;

import com.lanmeno.jvm.compile.CompilationBuilder;
import com.lanmeno.jvm.compile.CompilationId;
import com.lanmeno.jvm.deopt.UncommonTrapBuilder;
import com.lanmeno.jvm.deopt.UncommonTrapId;
import com.lanmeno.jvm.klass.KlassBuilder;
import com.lanmeno.jvm.klass.PersistentKlassId;
import com.lanmeno.jvm.klassloader.KlassLoaderBuilder;
import com.lanmeno.jvm.klassloader.KlassLoaderId;
import com.lanmeno.jvm.method.MethodBuilder;
import com.lanmeno.jvm.method.PersistentMethodId;
import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleModifiableFileLogModel;
import com.lanmeno.log.utils.CommonUtils;
import com.lanmeno.tools.profile2xlog.impl.LogTransformer;
import com.lanmeno.zing.GulpZing;
import com.lanmeno.zing.ZingProfileLog;
import com.lanmeno.zing.profilelog.CompilationModelBuilder;
import com.lanmeno.zing.profilelog.KlassLoaderModelBuilder;
import com.lanmeno.zing.profilelog.KlassModelBuilder;
import com.lanmeno.zing.profilelog.MethodModelBuilder;
import com.lanmeno.zing.profilelog.ProfileLogProcessor;
import com.lanmeno.zing.profilelog.UncommonTrapModelBuilder;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.CancellationException;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ParserFactory.class)
public final class C4_CustomRNLogParserFactory extends ParserFactory<C4_CustomLogLineParser> {

	/**
	 * Set by each createParser call and read later by modifyFile, so it holds the handler from the
	 * most recent call.
	 */
	private UserInteractionHandler ui;

	public C4_CustomRNLogParserFactory() {
		super(ParserFactory.Confidence.HIGH, new String[][]{{"# ZingProfile", "CLASS_LOADH"}});
	}

	@Override
	public C4_CustomLogLineParser createParser(Path path, UserInteractionHandler ui) {
		this.ui = ui;
		return new C4_CustomLogLineParser(new RN_SingleFileLogModel("RN", path));
	}

	private final class RN_SingleFileLogModel extends SingleModifiableFileLogModel {

		public RN_SingleFileLogModel(String id, Path file) {
			super(id, file);
			// Building a model resets the C4 parser registry and registers the bundled JSON's
			// parsers under id "RN"; a missing resource throws.
			InputStream resourceAsStream = C4_CustomRNLogParserFactory.class.getResourceAsStream("/graphJsons/rn.json");
			if (resourceAsStream == null) {
				throw new RuntimeException("graphJsons/rn.json not found in GCLogAnalyzer2.jar");
			}
			C4_CustomLineParsersSupport.createAndRegisterParsersFromString(id, CommonUtils.inputStreamToString(resourceAsStream));
		}

		@Override
		protected Path modifyFile(Path file) {
			// The output is written next to the input as name.xlog when that directory is
			// writable, and to the temp directory otherwise.
			final Path transformedRNFile = Files.isWritable(file.toAbsolutePath().getParent()) ? Paths.get(file.toAbsolutePath().toString() + ".xlog")
					: Paths.get(System.getProperty("java.io.tmpdir"), file.getFileName() + ".xlog");
			if (Files.exists(transformedRNFile)) {
				// YES reuses the existing file and CANCEL aborts; any other answer falls through
				// and regenerates it, overwriting the old file.
				switch (ui.confirm("Pre-processed RN log file already exists", "File " + transformedRNFile.getFileName() + " already exists. Do you want to open it ?")) {
					case YES:
						return transformedRNFile;
					case CANCEL:
						throw new CancellationException();
				}
			}
			final ZingProfileLog zingProfileLog = GulpZing.gulpProfile(file.toFile());
			PrintWriter printWriter = null;
			try {
				// Auto-flush is on; an open failure is rethrown with only the file name in the
				// message.
				printWriter = new PrintWriter(new FileWriter(transformedRNFile.toFile()), true);
			} catch (IOException e) {
				throw new RuntimeException(String.format("Writing to file '%s' failed", transformedRNFile.getFileName()));
			}

			try {
			Map<KlassLoaderId, KlassLoaderBuilder> loaderById = new HashMap<KlassLoaderId, KlassLoaderBuilder>();
			Map<PersistentKlassId, KlassBuilder> klassById = new HashMap<PersistentKlassId, KlassBuilder>();
			Map<CompilationId, CompilationBuilder> compilationById = new HashMap<CompilationId, CompilationBuilder>();
			Map<PersistentMethodId, MethodBuilder> methodById = new HashMap<PersistentMethodId, MethodBuilder>();
			Map<UncommonTrapId, UncommonTrapBuilder> trapById = new HashMap<UncommonTrapId, UncommonTrapBuilder>();

			// One pass over the profile fills all five maps before they are handed to the
			// transformer as its lookup tables.
			zingProfileLog.process(ProfileLogProcessor.compositeOf(
					new KlassLoaderModelBuilder(loaderById),
					new KlassModelBuilder(klassById),
					new CompilationModelBuilder(compilationById),
					new MethodModelBuilder(methodById),
					new UncommonTrapModelBuilder(trapById)));

			final LogTransformer transformer = new LogTransformer(loaderById, klassById, compilationById, methodById, trapById);

			// For example, a VM time of 1234 ms and text "X" give "1.234: [X]", the
			// relative-timestamp form that C4_CustomLogLineParser.parse reads; Locale.ROOT keeps
			// "." as the decimal separator.
			transformer.process(
					zingProfileLog,
					(vmTime, line) -> String.format(Locale.ROOT, "%.3f: [%s]", vmTime.toMilliseconds() / 1000.0, line),
					printWriter);
			} finally {
				// The writer is closed even when processing throws.
				printWriter.close();
			}
			return transformedRNFile;
		}
	}
}
