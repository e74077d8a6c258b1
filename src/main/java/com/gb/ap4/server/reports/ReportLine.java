package com.gb.ap4.server.reports;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One output row: line objects keyed by control id, plus the header and response ids it belongs
 * to.
 */
public class ReportLine{
	int x_rspHeaderId;//КОМУ ОТВЕТ, а не от кого
    int x_rspId; //can be 0 if this line is part of response header    
	
	Hashtable x_data=new Hashtable();

	/**
	* always cretates one line for one subtop element
	*
	*/
	public ReportLine( int rspHeaderId, int rspId) {
		x_rspHeaderId=rspHeaderId;
		x_rspId=rspId;		
	}
	public ReportLineObject getLineObject(int id) {
		return (ReportLineObject)x_data.get(new Integer(id));
	}
	public void addData(ReportLineObject rlo) {
		ReportLineObject tmpo=(ReportLineObject)x_data.get(new Integer(rlo.getControl().getId()) );
		// When a control id is already present and both the old and new controls have data type 38
		// or 42, the new data is appended after a comma to a copy of the stored control (the stored
		// one is shared with other lines) instead of replacing it. Otherwise the newer object
		// replaces the older one under the same id.
		if(tmpo!=null && isTypeFqn(tmpo.getControl().getDataType()) && isTypeFqn(rlo.getControl().getDataType()) ){
			ResponseControl rc=tmpo.getControl();
			tmpo=new ReportLineObject(tmpo.getSequence(), new ResponseControl(rc.getDataId(), rc.getId(), rc.getDataType(), rc.getData().getRealData(), rc.getTotalDataLen()), tmpo.getPresentInLine());
			x_data.put(new Integer(rc.getId()), tmpo);
			tmpo.getControl().appendData(new byte[]{','}); //mmust be parsed later!!!!!!!!!!!!!
			tmpo.getControl().appendData(rlo.getControl().getData().getRealData());
		}
		else
			x_data.put(new Integer(rlo.x_rc.getId()), rlo);		
	}

	
	public int getResponseId() {
		return x_rspId;
	}
	public int getResponseHeaderId() {
		return x_rspHeaderId;
	}
	//Collection of collections
	static public Vector convertTree2Line(Vector topLevel, int rspHeaderId, int rspId){
		int reqNumLines=0;
		Vector[] topLevelsElements; //collection of vectors. each element of one top element converted to ReportLine, matches one new response in one new line
		ResponseDataSet rf;
		topLevelsElements=new Vector[topLevel.size()];
		Vector ret=new Vector();
		
		//for each subtop element we create collection of new ReportLines. one new response in one new ReportLine
		for(int i=0; i<topLevel.size(); i++){
			topLevelsElements[i] =new Vector();
			rf=(ResponseDataSet)topLevel.elementAt(i);
			convertOneTopElement(rf, topLevelsElements[i]); 			
		
		
			if(topLevelsElements[i].size()>reqNumLines)reqNumLines=topLevelsElements[i].size();
		}				

		// Builds one line per row index up to the longest top element. Example: three top elements
		// yielding 2, 1 and 3 branches give 3 lines.
		for(int i=0; i<reqNumLines;i++){
			ReportLine rl=new ReportLine(rspHeaderId, rspId);
			for(int j=0; j<topLevelsElements.length; j++){
				Vector v=null;
				if(topLevelsElements[j].size()>i){
					v=(Vector)topLevelsElements[j].elementAt(i);
				}
				else if(topLevelsElements[j].size()==1){
					// prev top level was with no data. put now what have got
					v=(Vector)topLevelsElements[j].elementAt(0);
					// An empty branch is never reused.
					if(v.size() !=0){ if(((ReportLineObject)v.elementAt(0)).getSequence()!= -99999) v=null;} else v=null;
				}
				
				if(v!=null){
					for(int k=0; k<v.size(); k++){
						ReportLineObject rlo=(ReportLineObject)v.elementAt(k);						
						rl.addData(rlo);
					}
				}
				
			}
			ret.add(rl);

		}
		return ret;
	}

	//step inside recuurentcy... one top element which can contain some other elements. and so on. So this can be 0 level or the other
	private static void convertOneTopElement(ResponseDataSet rf, Vector topLevelElement) {
		if(rf.getChildsCount()==0){
			//build upward and add one line to topLElementsVector. tis is one branch from the top of three
			convertOneBranch(rf, topLevelElement);
		}
		else{
			//there are childs. so process eack one
			for(int i=0; i<rf.getChildsCount(); i++){
				ResponseDataSet rf2=rf.getChilds(i);
				convertOneTopElement(rf2, topLevelElement);
			}			
		}		
	}
	//from down to up. This is always one branch from the top of three
	private static void convertOneBranch(ResponseDataSet rf, Vector topLevelElement) {
		ResponseControl rc;
		Vector data=new Vector();
		
		while(rf!=null){
			for(int i=0; i<rf.getControlsCount(); i++){
				rc=rf.getControl(i);
				// Null controls are skipped and produce no line object.
				if(rc == null) continue; //do not read some data
				ReportLineObject rlo=new ReportLineObject(rf.getSequence(), rc, rf.getPresentInLine());
				data.add(rlo);
			}
			// Marks the form after its controls are read. Later branches sharing this ancestor
			// create their objects with presentInLine true.
			rf.setPresentInLine(true); //!!!!!!! nnot second time nesxt time
			rf=rf.getParentForm();
		}
		
		topLevelElement.add(data);
	}
	boolean isTypeFqn(int type){
		return type== 38 || type ==42;			
	}
	
	
}
