package com.gb.ap4.server.reports;

import com.gb.ap4.common.bxml.BxmlElement;

/**
 * A requested output field; the flags record which other request lists also name it, and are set
 * by ReportRequestHeader while parsing.
 */
public class ReportShowField extends ReportField{

	
	boolean x_mappedField = false;	//Included into the report field list
	boolean x_orderByField = false; //Included into the fields to sort list
	boolean x_groupingField = false; //Included into the fields to group by
	boolean x_aggregationField = false; //Included into the fields to aggregate
	
	public ReportShowField(int id, int datatype){
		super(id, datatype);
	}

	/**
	 * Validated by check() right after the base class parses the element, so an invalid field
	 * throws during construction.
	 */
	public ReportShowField(BxmlElement el) throws Exception {
		super(el);
		check();
	}

	public boolean isMappedField(){
		return x_mappedField;
	}
	public void setMappedField(boolean val){
		x_mappedField = val;
	}

	public boolean isOrderByField(){
		return x_orderByField;
	}
	public void setOrderByField(boolean val){
		x_orderByField = val;
	}
	public boolean isGroupingField(){
		return x_groupingField;
	}
	public void setGroupingField(boolean val){
		x_groupingField = val;
	}
	public boolean isAggregationField(){
		return x_aggregationField;
	}
	public void setAggregationField(boolean val){
		x_aggregationField = val;
	}

	@Override
	public void init() {
	}


}
