/*
 * Lets a type write its own members when JSONWriter.dumpObject wraps it in an object.
 */
package com.lanmeno.loganalyzer.cli.dump.json;

public interface JSONSerializable
{
    void dumpJSON(final JSONWriter writer);
}
