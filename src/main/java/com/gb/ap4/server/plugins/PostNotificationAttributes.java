/*
 * Carries a post-data header together with the changed, deleted and new item collections to
 * notified server plugins, plus an old response header id that is set separately.
 */
package com.gb.ap4.server.plugins;

import com.gb.ap4.server.postdata.PostDataHeader;

import java.util.Collection;

/**
 * Attribute object to send in notifying server plugins ( eg. standAlone) 
 */

public class PostNotificationAttributes
	{
	
	/**
	 * Not set by the constructor, so it reads 0 until setOldResponseHeaderId is called.
	 */
	private int x_oldResponseHeaderId;
	private PostDataHeader x_postData;
	private Collection x_newDS;
  private Collection x_changedDS;
	private Collection x_deletedDS;

	/**
	 * Parameter order is changed, deleted, then new, unlike the field order, so callers must pass
	 * the new collection last.
	 */
	public PostNotificationAttributes(PostDataHeader postData,
                                    Collection changedDS,
                                    Collection deletedDS,
                                    Collection newDs)
		{
		super();
		x_postData=postData;
		x_changedDS=changedDS;
		x_deletedDS=deletedDS;
    x_newDS = newDs;
		}

	public int getOldResponseHeaderId()
		{
		return x_oldResponseHeaderId;
		}

	public void setOldResponseHeaderId(int oldResponseHeaderId)
		{
		x_oldResponseHeaderId=oldResponseHeaderId;
		}

	public PostDataHeader getPostData()
		{
		return x_postData;
		}

  public Collection getChangedDS()
    {
    return x_changedDS;
    }

	public Collection getNewDS()
		{
		return x_newDS;
		}

	public Collection getDeletedDS()
		{
		return x_deletedDS;
		}

	}
