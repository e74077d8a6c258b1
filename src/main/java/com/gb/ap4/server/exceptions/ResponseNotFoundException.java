/*
 * ServerException built from an int response id, passed on as text with fixed codes.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class ResponseNotFoundException extends ServerException {
   public ResponseNotFoundException(int responseId) {
      super(37, "" + responseId, 574);

   }
}
