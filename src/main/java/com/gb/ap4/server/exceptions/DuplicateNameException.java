/*
 * ServerException built from a name string, passed on with fixed codes.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class DuplicateNameException extends ServerException {
   public DuplicateNameException(String name) {
      super(35, name, 610);

   }
}
