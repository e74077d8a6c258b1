/*
 * Matches sessions whose user name equals that of the reference session; when the reference has no
 * name, only sessions that also lack one match.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import com.gb.ap4.common.util.StrUtil;

public class UserFilter extends DataFilter
{
	public UserFilter(UserFilterType type, SessionItem item)
	{
		x_type = type;
		x_userName = item.getUserName();
	}
	
	public boolean matches(SessionItem item)
	{
		if (item == null)
			return false;
		
		String userName = item.getUserName();
		
		if (StrUtil.isEmpty(x_userName))
			return StrUtil.isEmpty(userName);
		
		return x_userName.equals(userName);
	}
	
	private UserFilterType x_type;
	private String x_userName;

}
