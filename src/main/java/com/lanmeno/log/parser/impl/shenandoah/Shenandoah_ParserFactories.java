/*
 * Supplies the factory that builds a Shenandoah_LogParser over a single-file log model labeled
 * Shenandoah, passing HIGH confidence and one keyword group, "Shenandoah", to the base factory.
 */
package com.lanmeno.log.parser.impl.shenandoah;

import com.lanmeno.log.parser.spi.ParserFactory;
import com.lanmeno.log.parser.spi.UserInteractionHandler;
import com.lanmeno.log.parser.support.SingleFileLogModel;

import java.nio.file.Path;

public final class Shenandoah_ParserFactories {

	private Shenandoah_ParserFactories() {
	}

	public static final class Shenandoah_ParserFactory extends ParserFactory<Shenandoah_LogParser> {
		public Shenandoah_ParserFactory() {
			super(Confidence.HIGH, new String[][] { { "Shenandoah" } });
		}

		@Override
		public Shenandoah_LogParser createParser(Path path, UserInteractionHandler ui) {
			return new Shenandoah_LogParser(new SingleFileLogModel("Shenandoah",path));
		}
	}
}
