/*
 * Turns the data model in an SSSConfig into a flat list of SSSObjects plus a table by DataEntry
 * id, and stores both back through setEntries. Data sets are walked depth-first, each set's own
 * entries before its child sets. The system fields are appended afterwards unless skipped.
 */
package com.gb.ap4.server.sss;

import com.gb.ap4.common.Constant;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.users.APUDataEntryType;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SSSConverter {
	public static void convertSurveyStructure(SSSConfig scfg) {

		Hashtable nodes = new Hashtable();
		Vector ret = new Vector();

		DataModel dm = scfg.getDm();

		Iterator it = dm.getDataSetIterator();

		while (it.hasNext())
			convertOneSet((DataSet) it.next(), nodes, ret);

		if (!scfg.isSkipSystemFields())
			convretSystemLevelForm(scfg, nodes, ret);

		scfg.setEntries(ret, nodes);
	}

	private static void convertOneSet(DataSet ds, Hashtable nodes, Vector ret) {
		Iterator it = ds.getEntriesIterator();

		while (it.hasNext()) {
			DataEntry de = (DataEntry) it.next();

			if (de.getEntryType().getDataEntryType() == 48 ||
					de.getEntryType().getDataEntryType() == 932) {
				// we have to skip this type
			} else { 
				// The position is the current list size, so positions run 0, 1, 2 in list order
				// across all sets.
				SSSObject sobj = new SSSObject(de, ret.size());
				
				ret.add(sobj);
				nodes.put(new Integer(de.getId()), sobj);
			}
		}

		it = ds.getSetsIterator();
		while (it.hasNext())
			convertOneSet((DataSet) it.next(), nodes, ret);
	}

	private static void convretSystemLevelForm(SSSConfig scfg, Hashtable nodes, Vector ret) {
		for (int i = 0; i < Constant.SYSFIELD_FQN.length; i++) {
			DataEntry de = new DataEntry(i, null);
			SSSObject sobj = new SSSObject(de, ret.size());

			// user name fields are exported as text of the longest user name
			if (de.getId() == 	-2 ||
						de.getId() == 	-4) {
				sobj.setDatabaseLen(scfg.getMaxUsernameLen());
				de.setEntryType((APUDataEntryType.getById(30)));
			} else if (de.getId() == 	-9 ||
					de.getId() == 	-8) {
				sobj.setDatabaseLen(50);
			}
			
			ret.add(sobj);
			// A later object with the same id replaces the earlier one in the table, but both stay
			// in the list.
			nodes.put(new Integer(de.getId()), sobj);
		}
	}
}
