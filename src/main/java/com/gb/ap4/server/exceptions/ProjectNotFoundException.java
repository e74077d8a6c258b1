/*
 * ServerException built from an int id or a string, both passed on as text with the same codes; a
 * null string becomes "null".
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class ProjectNotFoundException extends ServerException {

   public ProjectNotFoundException(int projectId) {
      super(39, "" + projectId, 933);
   }

   public ProjectNotFoundException(String parameter) {
      super(39, "" + parameter, 933);
   }
}
