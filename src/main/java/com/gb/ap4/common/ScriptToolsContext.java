/*
 * Resolves data model integration names to ids for $DS macros, building the name-to-object map on
 * the first lookup and reusing it for the life of the context.
 */
package com.gb.ap4.common;

import com.gb.ap4.types.APAtom;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.ScriptHolder;

import java.util.HashMap;

public class ScriptToolsContext
{
	DataModel x_dm;
	HashMap x_datamodelobjectsByIntegrationName = null;

	public ScriptToolsContext(DataModel dm)
	{
		x_dm = dm;
	}

	public int getDataModelObjectId(String integrName, ScriptHolder obj)
			throws ObjectNotFoundException
	{
		if (x_datamodelobjectsByIntegrationName == null)
		{
			x_datamodelobjectsByIntegrationName = x_dm.getAllEntriesMapByIntegrationName(true);
		}

		APAtom atom = (APAtom) x_datamodelobjectsByIntegrationName.get(integrName);

		// An unknown name throws, naming the holder whose script referred to it.
		if (atom == null)
		{
			throw new ObjectNotFoundException(
					"Unable to find DataModel object with name '"
							+ integrName + "'", obj);
		}

		// Any entry that is not a DataSet is read as a DataEntry.
		if (atom instanceof DataSet)
		{
			return ((DataSet) atom).getId();
		}

		return ((DataEntry) atom).getId();
	}

}
