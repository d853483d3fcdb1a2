package com.sunmi.externalprinterlibrary.api;

/**
 * Stand-in for the Sunmi external printer library's printer models (the library is not on Maven
 * Central): only the NT series USB printer the app connects to.
 */
public enum SunmiPrinter {
    SunmiNTPrinter
}
