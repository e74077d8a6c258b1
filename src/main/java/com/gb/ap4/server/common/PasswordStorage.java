/*
 * Declares an empty PasswordStorage class with no members.
 */
package com.gb.ap4.server.common;

public class PasswordStorage {
}
