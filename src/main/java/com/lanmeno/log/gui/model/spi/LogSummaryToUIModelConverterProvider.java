package com.lanmeno.log.gui.model.spi;

import java.util.Collection;

import org.openide.util.Lookup;

/**
 * An interface that via @ServiceProvider allows to register providers of
 * LogSummaryToUIModelConverterProvider implementations.
 * <p>
 * Each implementation of LogSummaryToUIModelConverterProvider is responsible
 * for creating a proper instance of LogSummaryToUIModelConverter.
 * 
 */
public interface LogSummaryToUIModelConverterProvider {

	/**
	 * Returns the first provider in Lookup order whose canCreateConverter() is true, or null if
	 * none is.
	 */
	public static LogSummaryToUIModelConverterProvider get() {
		Collection<? extends LogSummaryToUIModelConverterProvider> providers = Lookup.getDefault()
				.lookupAll(LogSummaryToUIModelConverterProvider.class);
		for (LogSummaryToUIModelConverterProvider p : providers) {
			if (p.canCreateConverter()) {
				return p;
			}
		}
		return null;
	}

	public boolean canCreateConverter();

	/**
	 * Creates and returns an instance of LogSummaryToUIModelConverter.
	 */
	public LogSummaryToUIModelConverter createConverter();

}
