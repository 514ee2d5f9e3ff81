package com.lanmeno.log.parser.spi;

/**
 * An object found in a lookup that holds resources to release when its log is closed.
 */
public interface Destroyable {

    void destroy();
}
