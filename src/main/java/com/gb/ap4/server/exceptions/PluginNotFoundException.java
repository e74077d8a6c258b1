/*
 * ServerException built from a name string, passed on with fixed codes.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class PluginNotFoundException extends ServerException {
   public PluginNotFoundException(String name) {
      super(38, name, 635);

   }
}
