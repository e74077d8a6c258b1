/*
 * Log implementation that discards everything: each level reports disabled and each logging method
 * does nothing. init names this class in the org.apache.commons.logging.Log system property, which
 * the commons-logging default factory reads to choose its Log class. It must therefore run before
 * any logger is created.
 */
package com.gb.ap4.common.log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

/**
 * This class replace apache common logging, to avoid any logs
 *
 */

public class LIApacheCommonLogWrapper extends PrintStream implements org.apache.commons.logging.Log{

    public static void init(){
        System.setProperty("org.apache.commons.logging.Log", LIApacheCommonLogWrapper.class.getName());
    }

    public LIApacheCommonLogWrapper(){
        super(new ByteArrayOutputStream());
    }

    /**
     * The commons-logging default factory builds Log instances through a constructor taking the
     * logger name, which is ignored here.
     */
    public LIApacheCommonLogWrapper(String name)throws FileNotFoundException{
    	super(new ByteArrayOutputStream());
    }
    
    /**
     * Object prints are dropped; the stream underneath is an in-memory buffer.
     */
    public void print(Object obj){}
    public void println(Object obj){}
    

    public boolean isFatalEnabled(){
        return false;
    }

    public boolean isErrorEnabled() {
        return false;
    }

    public boolean isWarnEnabled() {
        return false;
    }

    public boolean isInfoEnabled() {
        return false;
    }

    public boolean isDebugEnabled() {
        return false;
    }

    public boolean isTraceEnabled() {
        return false;
    }

    public void fatal(Object message, Throwable thr) {
    }

    public void fatal(Object message) {
    }

    public void error(Object message, Throwable thr) {
    }

    public void error(Object message) {
    }

    public void warn(Object message, Throwable thr) {
    }

    public void warn(Object message) {
    }

    public void info(Object message, Throwable thr) {
    }

    public void info(Object message) {
    }

    public void debug(Object message, Throwable thr) {
    }

    public void debug(Object message) {
    }

    public void trace(Object message, Throwable thr) {
    }

    public void trace(Object message) {
    }
}
