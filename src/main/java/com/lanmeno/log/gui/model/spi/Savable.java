/*
 * A single-method functional interface whose save may throw IOException.
 */
package com.lanmeno.log.gui.model.spi;

import java.io.IOException;

@FunctionalInterface
public interface Savable {
	public void save() throws IOException;
}
