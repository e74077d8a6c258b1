/*
 * ServerException built from an int id, passed on as text with fixed codes.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class AttachNotFoundException extends ServerException {
   public AttachNotFoundException(int id) {
      super(40, "" + id, 611);

   }
}
