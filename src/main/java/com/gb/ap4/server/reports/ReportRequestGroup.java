package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.server.sqlbase.SqlServer;

import java.util.Vector;

public class ReportRequestGroup {
	/**
	* field in group as many as brackets in or statemant: for instance (a or (b and (c or b) ) ) -- three elements
	*/	
	public static final int RELATION_OR=0;
	public static final int RELATION_AND=1;
	public static final String FOUNDEDRESPONSESEQUENCE="responsesequencefounded"; //can be many fields in one sequence. if 0 then agg.
	static final int LEVEL_TOP=0;//у зависимых тоже 0
	static final int LEVEL_MIDDLE=1;
	static final int LEVEL_BOTTOM=2;
	 
	
	int x_relationInGroup;//whterher we join relations with AND or OR beetwen levels in relations collection 
	Vector	x_childs;
	int x_level;//depth, 0 - first level, 1- midle, 2-lowest level 
	int x_fieldLevelSum=0;//how many fields on bottom level
	

	public ReportRequestGroup(int relationInGroup, int level) {
		x_relationInGroup=relationInGroup;
		x_childs=new Vector();
		x_level=level;//depth - starting with nil
	}

	/**
	* fjuct as addfield in ReportReqestQueue
	* fill collectons in hierarhy based on SQL search condition. not in dateils, but like brackets
	* create internal hierarhy for it based on not filled container
	* for example (b and (c or b) and a) -- three openinfs in priority
	*/
	public void createFromFilterItem(FilterItem fi, ReportRequestHeader rrh ) 
		throws Exception
	{ 
		ReportRequestGroup orgrp;
		// The filter's AND index selects or creates the OR group under this node. Its OR index
		// then selects or creates the AND group beneath that. An index past the end appends one
		// new group, not one at that exact position.
		if(fi.getAndIndex()>=x_childs.size()){ //create new
			orgrp=new ReportRequestGroup(RELATION_OR, x_level+1); //level top +1
			x_childs.add(orgrp);
		}
		else {
			//already exist
			orgrp=(ReportRequestGroup)x_childs.elementAt(fi.getAndIndex());
		}
		ReportRequestGroup andgrp;
		if(fi.getOrIndex()>=orgrp.getChildCount()){
			andgrp=new ReportRequestGroup(RELATION_AND, orgrp.x_level+1); //level midle (0+1)
			orgrp.x_childs.add(andgrp);
		}
		else {
			andgrp=(ReportRequestGroup)orgrp.x_childs.elementAt(fi.getOrIndex());	
		}		
		
		//add filter field
		andgrp.x_childs.add(new ReportFilterField( fi, StrConversionEnv.SCE_CLIENT, rrh, andgrp ));
	}
	
	
	
	/**
	* middle level - lev - not separate column
	* @param queriesVector vector  to be filled with smaller querys in the same order as in creation filterdetails
	*/
	public void processMiddleLevel(Vector queriesVector, int index, ReportRequestHeader rrh, SqlServer serv) {
		int i=0;
		//first of two statemants - create new temporary table
		createTemporaryTable(rrh, queriesVector, index, serv);//cretate
		
		//now fill it. second statement
		InitialReportQueryStatement irqs=new InitialReportQueryStatement();
		for(i=0; i<x_childs.size(); i++){
			//for each child
			ReportRequestGroup rrg=(ReportRequestGroup)x_childs.elementAt(i);
			// Only the first child writes the insert-into prefix. The following selects are
			// attached by union to that same insert.
			rrg.processLowLevel(irqs, index, i==0?true:false, rrh, serv );
			
			if(i!= x_childs.size()-1) {
				irqs.append("\nunion\n");			
			}
		}
		//insert data into temp table
		queriesVector.add(irqs);
	}

	InitialReportQueryStatement createTemporaryTable(ReportRequestHeader rrh, Vector queriesVector, int index, SqlServer serv){
		
		InitialReportQueryStatement irqs=new InitialReportQueryStatement();
		InitialReportQueryStatement irqsIdx=new InitialReportQueryStatement();
		
	
		String[] sysfieldList=rrh.getSystenFieldArray();
		
		String tableName=rrh.getTmpTableName(index, serv , true);
		

		String sql=serv.getCreateTmpTableSql4Report(tableName, "responseheaderid", FOUNDEDRESPONSESEQUENCE, sysfieldList);
		irqs.append(sql);
		
		String sqlIdx="CREATE  INDEX "+ tableName +"_IDX1 ON " + tableName + "(responseheaderid)"; 
		irqsIdx.append(sqlIdx);

		queriesVector.add(irqs);
		queriesVector.add(irqsIdx);		
		return irqs;
	}
	
	/**
	* the bottom,or most detailed level from preveous level we should take sequences
	*/
	public void processLowLevel(InitialReportQueryStatement irqs, int index, boolean selectIntoTmp, ReportRequestHeader rrh, SqlServer serv) {
		int pos2insertSelect; 
		Vector lastTableNames=new Vector();
		int startTableNum=0;
		String sq,sq1,sq2;
		String t1name, t2name;

		if(selectIntoTmp){
			irqs.append("insert into ");
			irqs.append(rrh.getTmpTableName(index, serv, false));
			irqs.append("\n");
		}
		
		irqs.append("SELECT " );
		// Remembers where the select list goes. It is filled in only after the FROM and WHERE
		// parts, once the last joined table alias is known.
		pos2insertSelect=irqs.getCurrentQueryBuferSize();
		irqs.append("FROM\n" );
		
		int i;
		// The first query reads the whole survey by parameter. Later queries only read response
		// headers already found in the previous index's temp table.
		if(index==0){
			for(i=0; i<x_fieldLevelSum; i++){
				irqs.append("(select * from AP4_ResponsesView where surveyid=?) T"+i );
				irqs.addParameter(rrh.x_surveyId);
				// No comma after the last derived table.
				if( i!= x_fieldLevelSum-1) irqs.append(",");
				irqs.append("\n");
			}
		}
		else{ // later size. get from AP4_Fres table
			for(i=0; i<x_fieldLevelSum; i++){
				irqs.append("(select * from AP4_ResponsesView where responseheaderid in(select distinct(responseheaderid) from "+ rrh.getTmpTableName(index-1, serv, false) +")) T"+i );
				if( i!= x_fieldLevelSum-1) irqs.append(",");
				irqs.append("\n");
			}
		}
		
		irqs.append("WHERE\n" );
		for(i=0; i<x_childs.size(); i++){
			ReportFilterField rrf=(ReportFilterField)x_childs.elementAt(i);
			startTableNum=rrf.appendFieldConditions(i, startTableNum, irqs, lastTableNames);		
		}


		//some fields - connect them
		if(lastTableNames.size()>1){
			//some elements to join with sequence omly 
			for(i=0; i<lastTableNames.size()-1; i++){
				ReportFilterField rrf1=(ReportFilterField)x_childs.elementAt(i);
				ReportFilterField rrf2=(ReportFilterField)x_childs.elementAt(i+1);
				if(rrf1.getLevel()==0) sq1=".responsesequence";
				else sq1=".responseparrentsequence";
				if(rrf2.getLevel()==0) sq2=".responsesequence";
				else sq2=".responseparrentsequence";
				// push sequence and response header
				t1name = (String)lastTableNames.elementAt(i);
				t2name = (String)lastTableNames.elementAt(i+1);

			
				//!!!!!!!!!!! it is more correct to compare parents over AP4_Responses table !!!brackets and overall w.!
				irqs.append("and "+("T" + t1name + ".responseheaderid=T" + t2name + ".responseheaderid\n"));
				irqs.append("and "+("T" + t1name + sq1 + "=T" + t2name + sq2 + "\n"));
			}				
		}
		
		
		
		//append to select the same sequences elements what in last field in collection. so on top bottom it is same like top
		String addModifier=" AS " + FOUNDEDRESPONSESEQUENCE; //appy if advanced
		// Loops only once, over the last table name. When lastTableNames is empty, elementAt(-1)
		// throws.
		for(int idx=lastTableNames.size()-1; idx<lastTableNames.size(); idx++){
			sq=(String)lastTableNames.elementAt(idx);
			String fieldName="responseparrentsequence";
			ReportFilterField rrf1=(ReportFilterField)x_childs.elementAt(idx);		
			if(rrf1.getLevel()==0){
				fieldName="responsesequence";
			}			
			// The selected sequence column is aliased to FOUNDEDRESPONSESEQUENCE, matching the
			// temp table column. The GROUP BY below uses the same columns, so duplicate rows
			// collapse.
			irqs.insert(pos2insertSelect, "T"+ sq +".responseheaderid, T" + sq + "."+fieldName+ " "+addModifier + " " + rrh.getSystemFieldList(sq)+"\n");
			
			//group by 
			irqs.append("\nGROUP BY T"+ sq+".responseheaderid, T" + sq + "."+fieldName+ " "+ rrh.getSystemFieldList(sq));
			irqs.append("\n");
		}
	}
	public int getChildCount() {
		
		return x_childs.size();
	}

}
