/*
 * ServerException built from an int subscription id, passed on as text with fixed codes 18 and
 * 936.
 */
package com.gb.ap4.server.exceptions;

import com.gb.ap4.server.ServerException;

public class SubscriptionNotFoundException extends ServerException {
   public SubscriptionNotFoundException(int subscriptionId) {
      super(18, "" + subscriptionId, 936);

   }
}
