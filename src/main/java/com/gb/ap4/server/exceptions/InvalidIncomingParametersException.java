/*
 * ServerException built from a parameter name, passed on with fixed codes 34 and 575.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class InvalidIncomingParametersException extends ServerException {

   public InvalidIncomingParametersException(String paramName) {
      super(34, paramName, 575);
   }
}
