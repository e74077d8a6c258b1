package com.gb.ap4.server.plugins;

import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataHeader;

/**
 * Plugin that intercepts the client's response data on the server.
 */
public interface ResponseInterceptor
  {
  
  /**
   * intercept response data from server: generaly clients post data
   *
   * @param pdh
   * @param user
   * @param clThread
   * @throws Exception
   */
  public abstract void 
    interceptData(PostDataHeader pdh, 
                  SBUser user, 
                  ClientThread clThread) 
      throws Exception;
  
}
