/*
 * Node in a tree of data headers: each one holds data entries, child headers linked back through a
 * parent pointer, and JDBC field objects keyed by field name. A header can be read from a server
 * element in either of two layouts. getResponseBxml writes the whole tree as one reply, giving
 * nodes depth-first sequence numbers through getBxml and gathering identity field values on the
 * top-level header. preparePkKeyValue builds the primary key bytes from the stored JDBC objects,
 * so those objects must be added before it runs.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.NamedObject;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DateTime;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class APDataHeader extends ApDbCommonDataHeader
{
	int     x_sequence;
	int     x_datasetId;
	Vector  x_entries;
	Vector  x_headers;

	Hashtable x_jdbcObjects;

	APDataHeader x_parentHeader;

	public APDataHeader()	{init();}

	public APDataHeader(BxmlElement el, StrConversionEnv env) throws Throwable
	{
		init();
		// Holds the offsets of the first two commas of the old layout.
		int[] pos = new int[] { -1, -1 };
		int idx = 0;

		// Having children marks the tagged layout; otherwise the element's whole data is parsed as
		// comma-separated text.
		if(el.getChildCount() > 0)
		{
			// the new format
			setApResponseId(el.getElementDataAsInteger(208, 0, env));
			setApResponseHeaderId(el.getElementDataAsInteger(311, 0, env));
			setApModificationTime(new DateTime(el.getElementData(312, 0)));
		}
		else
		{
			// the old format: "responseId,headerId,<8 byte time>"
			byte[] data = el.getDataAsBinary();
			// The scan stops at the second comma, so commas inside the 8 time bytes do not matter.
			for(int i = 0 ; i < data.length ; i++)
			{
				if(data[i] == ',')
				{
					pos[idx] = i;
					idx++;
					if(idx == 2)
						break;
				}
			}

			// Fewer than two commas means the layout cannot be read.
			if(idx != 2)
				throw new Exception("Invalid DBGetObjectList response from server");
			// Example: for "17,3," followed by 8 time bytes, pos is {2,4}; the response id is the
			// 2 bytes at 0, the header id is 1 byte at 3, and the time is the 8 bytes from 5.
			setApResponseId(Integer.parseInt(env.getString(data, 0, pos[0])));
			setApResponseHeaderId(Integer.parseInt(env.getString(data, pos[0] + 1, pos[1] - pos[0] - 1)));
			setApModificationTime(new DateTime((new ResizableByteArray(data, pos[1] + 1, 8)).getRealData()));
		}
	}

	public APDataHeader(int responseId, DateTime modTime)
	{
		init();
		setApResponseId(responseId);
		setApModificationTime(modTime);
	}

	public BxmlElement getResponseBxml(DataBaseIntegrationDescriptor dbid, JdbcDataHeader hdr) throws Exception
	{
		// One clock reading is used for both reply times and for the modification time, and the
		// second reply time is 10000 ms later.
		long curTime = System.currentTimeMillis();
		BxmlElement ret = new BxmlElement(305);

		// Drops identity values from an earlier call, since getBxml gathers them again on the
		// top-level header.
		removeAllIdentityValues();

		ret.addChild(72, dbid.getSelectedSurveyId(), StrConversionEnv.SCE_CLIENT);
		ret.addChild(307, (new DateTime(curTime)).getBytesData());
		ret.addChild(308, (new DateTime(curTime + 10000)).getBytesData());
		ret.addChild(83, 0, StrConversionEnv.SCE_CLIENT);
		
		ret.addChild(309, hdr.getPkkeyValue());
		
		// When hdr's exist type is 1, the response id and the modification time are both sent as
		// -1. Any other type sends hdr's response id and stamps it with the current time.
		if(hdr.getApExistType() == 1)
		{
			ret.addChild(208, -1, StrConversionEnv.SCE_CLIENT);
			hdr.setApModificationTime(-1L);
		}
		else
		{
			hdr.setApModificationTime(curTime);
			ret.addChild(208, hdr.getApResponseId(), StrConversionEnv.SCE_CLIENT);
		}
		// Placed after the branch so it carries the time just set on hdr.
		ret.addChild(312, hdr.getApModificationTime().getBytesData());


		// insert the user assignment
		BxmlElement users = ret.addChild(520);
		// Either a single child marking all users or one child per selected user name.
		if(dbid.getAssign2AllUsers())
			users.addChild(513);
		else
		{
			Iterator it = dbid.getAssign2userSelectedUsers().iterator();
			while(it.hasNext())
			{
				NamedObject no = (NamedObject)it.next();
				users.addChild(133, no.getName(), StrConversionEnv.SCE_CLIENT);
			}
		}

		BxmlElement rsp = ret.addChild(313);
		// Numbering starts from 0, so this header gets sequence 1, and 310 carries one more than
		// the last sequence used. For example, a header with two childless children ends at 3 and
		// sends "4".
		int seq = getBxml(rsp, this, 0, dbid);

		ret.addChild(310, StrConversionEnv.SCE_CLIENT.getBytes("" + (seq + 1)));

		return ret;
	}

	/**
	 * Gives hdr the next sequence before its children (depth-first preorder), writes its entries
	 * and then its child headers under parent, and returns the last sequence used in the subtree.
	 */
	int getBxml(BxmlElement parent, APDataHeader hdr, int seq, DataBaseIntegrationDescriptor dbid) throws Exception
	{
		BxmlElement ds = parent.addChild(82);
		seq++;
		hdr.setSequence(seq);

		ds.addChild(84, hdr.getDatasetId(), StrConversionEnv.SCE_CLIENT);
		ds.addChild(315, hdr.getSequence(), StrConversionEnv.SCE_CLIENT);
		BxmlElement entries = ds.addChild(86);
		Iterator it = hdr.getEntriesIterator();
		while(it.hasNext())
		{
			APDataObject dobj = (APDataObject)it.next();

			// Each entry must map to a table field; that field's identity flag decides whether its
			// JDBC value is recorded under this header's sequence.
			MapObject mo = dbid.getMapper().findMapObject(dobj.getDataEntryId());
			EDField fld = dbid.getDatabase().findField(mo.getTableName(), mo.getFieldName());

			if(fld.isIdentity())
				hdr.addIdentityObject(hdr.getSequence(), hdr.findJdbcObject(fld.getName()), fld);

			entries.addChild(dobj.getBxml());
		}

		BxmlElement sets = ds.addChild(92);
		it = hdr.getHeadersIterator();
		while(it.hasNext())
			seq = getBxml(sets, (APDataHeader)it.next(), seq, dbid);
		return seq;
	}

	public int getSequence()                    {return x_sequence;}
	public void setSequence(int val)    {x_sequence = val;}

	public int getDatasetId()                   {return x_datasetId;}
	public void setDatasetId(int val)   {x_datasetId = val;}

	public int getEntriesCount()                        {return x_entries.size();}
	public APDataObject getEntry(int idx)       {return (APDataObject)x_entries.elementAt(idx);}
	public void addEntry(APDataObject val)
	{
		x_entries.add(val);
	}
	public Object removeEntry(int idx)          {return x_entries.remove(idx);}
	public Iterator getEntriesIterator()        {return x_entries.iterator();}

	public int getHeadersCount()                        {return x_headers.size();}
	public APDataHeader getHeader(int idx)      {return (APDataHeader)x_headers.elementAt(idx);}
	/**
	 * Also sets the child's parent link, which getTopLevelHeader follows.
	 */
	public void addHeader(APDataHeader val)
	{
		x_headers.add(val);
		val.setParentHeader(this);
	}
	public Iterator getHeadersIterator()        {return x_headers.iterator();}

	public void setParentHeader(APDataHeader hdr)       {x_parentHeader = hdr;}
	public APDataHeader getParentHeader()                       {return x_parentHeader;}

	public void addJdbcObject(String fieldName, JdbcDataObject dobj)
	{
		x_jdbcObjects.put(fieldName, dobj);
	}
	public JdbcDataObject findJdbcObject(String fieldName)
	{
		return (JdbcDataObject)x_jdbcObjects.get(fieldName);
	}
	public Enumeration getJdbcFieldNames()	{return x_jdbcObjects.keys();}
	public Enumeration getAllJdbcObjects()      {return x_jdbcObjects.elements();}

	public void init()
	{
		// Every constructor calls this before setting fields; it also resets base-class state.
		super.init();
		// Both stay -1 until set; getBxml assigns the sequence.
		x_sequence = -1;
		x_datasetId = -1;
		x_entries = new Vector();
		x_headers = new Vector();
		x_jdbcObjects = new Hashtable();
		x_parentHeader = null;
	}

	public void preparePkKeyValue(EDTable tbl) throws Exception
	{
		// join the sorted primary key column values with '_', and store objects to hashtable
		Vector columnnames = tbl.getSortedPkIndexColumnNames(null);
		ResizableByteArray rba = new ResizableByteArray(128);
		// Each key column's JDBC object must already be stored under its field name.
		for (int i = 0; i < columnnames.size(); i++)
		{
			String fieldname = (String)columnnames.elementAt(i);
			JdbcDataObject dobj = findJdbcObject(fieldname);
			byte[] data = dobj.getByteRepresentation();
			
			// put field pkkeyname = data to hashtable
			putPkkeyValueHt(fieldname, dobj);

			// append data
			if (i != 0)
				rba.appendByte((byte)'_');
			// A null or empty value adds nothing but keeps its separator, e.g. "A", empty, "C"
			// give "A__C".
			if (data != null && data.length > 0)
				rba.append(data);
		}
		setPkkeyValue(rba.getRealData());
	}

	/**
	 * Follows parent links up to the header that has none.
	 */
	public APDataHeader getTopLevelHeader()
	{
		APDataHeader ret = this;
		while(ret.getParentHeader() != null)
			ret = ret.getParentHeader();
		return ret;
	}

	/**
	 * The value is stored on the top-level header, not on this one, tagged with the sequence and
	 * the field's data type.
	 */
	public void addIdentityObject(int sequence, JdbcDataObject identityObj, EDField fldIdentity) throws Exception
	{
		APDataHeader toplevelhdr = getTopLevelHeader();
		toplevelhdr.addIdentityValue(new IdentityValue(sequence, identityObj.getByteRepresentation(), fldIdentity.getDatatype()));
	}

	/**
	 * Exist types 1 and 2 count as updated and all other values do not.
	 */
	public boolean isUpdatedRecord()
	{
		return((getApExistType() == 2) ||
				(getApExistType() == 1));
	}

	// check for a sequence's existence, or the lack of it
	public boolean isSequenceExists(int seq)
	{
		if(seq == x_sequence)	return true;		// dont step further, I'm the one
		// Otherwise searches the child subtrees in order and stops at the first match.
		for(int i = 0 ; i < x_headers.size() ; i++)
		{
			boolean ret = ((APDataHeader)x_headers.elementAt(i)).isSequenceExists(seq);
			if(ret)	return ret;
		}
		return false;
	}
}
