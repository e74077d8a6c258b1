/*
 * ServerException built from an int survey id, passed on as text with fixed codes.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class SurveyNotFoundException extends ServerException {
   public SurveyNotFoundException(int surveyId) {
      super(36, "" + surveyId, 535);

   }
}
