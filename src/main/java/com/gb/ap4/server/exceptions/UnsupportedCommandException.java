/*
 * ServerException built from a message string, passed on with fixed codes 33 and 884.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class UnsupportedCommandException extends ServerException {

   public UnsupportedCommandException(String message) {
      super(33, message, 884);
   }
}
