/*
 * Declares an empty public class, with no fields or methods at all.
 */
package com.gb.ap4.tools.performancetest;

public class ResponsesReader {
}
