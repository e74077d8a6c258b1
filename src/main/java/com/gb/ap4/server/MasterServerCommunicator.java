/*
 * Declares a class with no state and no behavior of its own.
 */
package com.gb.ap4.server;

public class MasterServerCommunicator {

}
