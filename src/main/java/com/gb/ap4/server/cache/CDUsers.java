/*
 * Maps rows of the AP4_Users table into SBUser objects held in the cache, keyed by UserId, and
 * hands out separate copies of them.
 */
package com.gb.ap4.server.cache;

import com.gb.ap4.server.common.SBUser;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CDUsers extends CacheData
{
	public CDUsers(int type)
	{
		super(type);
	}

	@Override
	public void addCacheObject(ResultSet rs) throws SQLException
	{
		// Called once per result-set row during a reload. A later row with the same UserId
		// replaces the earlier entry in the map.
		SBUser usr = new SBUser(rs.getInt("ClientId"), rs.getInt("UserId"));
		usr.setUserName(rs.getString("UserName"));
		usr.setPwd(rs.getString("UserPassword"));
		usr.setUserRights(rs.getInt("UserRights"));
		usr.setStatus(rs.getInt("Status"));
		addCacheData(usr.getUserId(), new CacheObject(usr.getUserId(), usr));
	}

	@Override
	public String getTableName()
	{
		return "AP4_Users";
	}

	@Override
	String getPrimaryKeyFieldName()
	{
		return "UserId";
	}

	@Override
	Object getCopy(CacheObject co)
	{
		// Builds a new SBUser from the cached one and copies name, rights and status into it. The
		// password field is not copied.
		SBUser src = (SBUser) co.getCachedObject();
		SBUser dst = new SBUser(src.getClientId(), src.getUserId());
		dst.setUserName(src.getUserName());
		dst.setUserRights(src.getUserRights());
		dst.setStatus(src.getStatus());
		return dst;
	}

}
