/*
 * Records the hits of one search in one object: the text searched, parallel position and length
 * arrays with one entry per hit, and the object's id and type, each kept as a number or as a
 * string. Search builds it through the Object constructors and appends any further hits. The
 * BxmlElement constructor and getBxml convert it to and from elements, writing the arrays as CSV
 * strings.
 */
package com.gb.ap4.common.search;

import com.gb.ap4.common.ResizableIntArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class SearchResult {
	public static final int RESULT_CONTROLNAME = 0;
	public static final int RESULT_FORMNAME = 1;
	public static final int RESULT_QUESTION = 2;
	public static final int RESULT_ANSWER = 3;
	public static final int RESULT_SCRIPT = 4;
	public static final int RESULT_INTEGRATIONNAME = 5;
	public static final int RESULT_SURVEYNAME = 6;
	public static final int RESULT_DATAMODELID = 7;
	public static final int RESULT_DATAMODELTYPE = 8;
	public static final int RESULT_CONTROLTYPE = 9;
	public static final int RESULT_WIZARD = 10;
	
	String x_foundedTxt;
	/**
	 * x_foundedTxtPos and x_foundedTxtLen are parallel: entry i of each gives the start and length
	 * of hit i.
	 */
	ResizableIntArray x_foundedTxtPos;
	ResizableIntArray x_foundedTxtLen;
	int x_resultType;
	int x_objectId;
	/**
	 * Set instead of x_objectId when the id is a String; the unused form keeps its default, -1 or
	 * "".
	 */
	String x_objectIdStr;
	int x_objectType;
	String x_objectTypeStr;
	/**
	 * Reference to the owning group, null until setSearchResultGroup is called.
	 */
	SearchResultGroup x_srg;
	
	public SearchResult(BxmlElement el) {
		init();
		x_foundedTxt = el.getElementDataAsString(599, 0, StrConversionEnv.SCE_CLIENT);
		x_foundedTxtPos = new ResizableIntArray(el.getElementDataAsString(600, 0, StrConversionEnv.SCE_CLIENT));
		x_foundedTxtLen = new ResizableIntArray(el.getElementDataAsString(601, 0, StrConversionEnv.SCE_CLIENT));
		x_resultType = el.getElementDataAsInteger(602, 0, StrConversionEnv.SCE_CLIENT);
		x_objectId = el.getElementDataAsInteger(465, 0, StrConversionEnv.SCE_CLIENT);
		x_objectIdStr = el.getElementDataAsString(603, 0, StrConversionEnv.SCE_CLIENT);
		x_objectType = el.getElementDataAsInteger(472, 0, StrConversionEnv.SCE_CLIENT);
		x_objectTypeStr = el.getElementDataAsString(604, 0, StrConversionEnv.SCE_CLIENT);
	}
	
	public BxmlElement getBxml(StrConversionEnv env) {
		// Both the numeric and the string forms of id and type are written, whichever one is in
		// use.
		BxmlElement ret = new BxmlElement(598); 
		ret.addChild(599, x_foundedTxt, env);
		ret.addChild(600, x_foundedTxtPos.toCsvString(), env);
		ret.addChild(601, x_foundedTxtLen.toCsvString(), env);
		ret.addChild(602, x_resultType, env);
		ret.addChild(465, x_objectId, env);
		ret.addChild(603, x_objectIdStr, env);
		ret.addChild(472, x_objectType, env);
		ret.addChild(604, x_objectTypeStr, env);
		
		return ret;
	}
	
	/**
	 * Used for results with no text match, such as type or id results; the text and positions stay
	 * empty.
	 */
	public SearchResult(int objectId, int objectType) {
		init();
		x_objectId = objectId;
		x_objectType = objectType;
	}

	/**
	 * Only Integer and String are accepted for each argument, and any other class throws a
	 * RuntimeException; for example, Integer 5 sets x_objectId to 5 and leaves x_objectIdStr as
	 * "".
	 */
	public SearchResult(Object objectId, Object objectType) {
		init();
		if (objectId instanceof Integer)
			x_objectId = ((Integer)objectId).intValue();
		else
		if (objectId instanceof String)
			x_objectIdStr = (String)objectId;
		else
			throw new RuntimeException("Invalid objectid class : " + objectId.getClass());
		
		if (objectType instanceof Integer)
			x_objectType = ((Integer)objectType).intValue();
		else
		if (objectType instanceof String)
			x_objectTypeStr = (String)objectType;
		else
			throw new RuntimeException("Invalid objecttype class : " + objectType.getClass());
		
	}
	
	/**
	 * Starts the arrays with the first hit; later hits are added through appendFoundedTxtPos.
	 */
	public SearchResult(String foundedTxt, int foundedTxtPos, int foundedTxtLen, Object objectId, Object objectType) {
		this(objectId, objectType);
		x_foundedTxt = foundedTxt;
		x_foundedTxtPos.append(foundedTxtPos);
		x_foundedTxtLen.append(foundedTxtLen);
	}

	public void appendFoundedTxtPos(int pos, int len) {
		x_foundedTxtPos.append(pos);
		x_foundedTxtLen.append(len);
	}
	
	public void init() {
		x_foundedTxt = "";
		x_foundedTxtPos = new ResizableIntArray(0);
		x_foundedTxtLen = new ResizableIntArray(0);
		// The result type stays -1 unless it is set by setResultType or read from an element.
		x_resultType = -1;
		x_objectId = -1;
		x_objectIdStr ="";
		x_objectType = -1;
		x_objectTypeStr ="";
		x_srg = null;
	}

	public String getFoundedTxt() {
		return x_foundedTxt;
	}

	public void setFoundedTxt(String val) {
		this.x_foundedTxt = val;
	}
	
	public ResizableIntArray getFoundedTxtPos() {
		return x_foundedTxtPos;
	}

	public ResizableIntArray getFoundedTxtLen() {
		return x_foundedTxtLen;
	}
	
	public void setResultType(int type) {
		x_resultType = type;
	}
	
	public int getResultType() {
		return x_resultType;
	}
	
	public int getFoundedTxtPosSize() {
		return x_foundedTxtPos.getDataSize();
	}

	public int getObjectType() {
		return x_objectType;
	}

	public void setObjectType(int val) {
		x_objectType = val;
	}

	public String getObjectTypeStr() {
		return x_objectTypeStr;
	}

	public void setObjectTypeStr(String val) {
		x_objectTypeStr = val;
	}

	public SearchResultGroup getSearchResultGroup() {
		return x_srg;
	}

	public void setSearchResultGroup(SearchResultGroup grp) {
		x_srg = grp;
	}
	
	public void setObjectId(int id) {
		x_objectId = id;
	}
	
	public int getObjectId() {
		return x_objectId;
	}
	
	public String getObjectIdStr() {
		return x_objectIdStr;
	}
}
