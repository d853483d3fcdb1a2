package com.sunmi.externalprinterlibrary.api;

/**
 * Stand-in for the Sunmi external printer library's exception (not on Maven Central): thrown when
 * the printer cannot be used.
 */
public class PrinterException extends Exception {
    public PrinterException(String message) {
        super(message);
    }
}
