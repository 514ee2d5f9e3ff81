/*
 * Checked exception that CommandLineArguments uses to report a bad or incomplete command line.
 */
package com.lanmeno.loganalyzer.cli;

public final class ArgumentException extends Exception {
    public ArgumentException(String msg) {
        super(msg);
    }
    
}
