// Stand-in for com.gb.modules.mpos (the MPOS module, not served on Maven Central):
// the MPOS handler of the command; the stand-in has no MPOS data store, so it refuses the command.
package com.gb.modules.mpos.syncserver.handlers;

import com.gb.framework.base.GBException;
import com.gb.framework.syncserver.CommandInfo;
import com.gb.framework.syncserver.RequestContext;

public class MposUCGetObjectList {

	public void processBefore(CommandInfo ci, RequestContext context) throws GBException {
		throw new GBException("MPOS data store is not available (MPOS module stand-in): "
				+ getClass().getSimpleName() + " for device " + context.getSession().getDeviceId());
	}
}
