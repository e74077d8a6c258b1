/*
 * Holds one response control with the sequence of the data set it came from and whether that set
 * was already used in a report line.
 */
package com.gb.ap4.server.reports;

public class ReportLineObject{
    int x_sequence;
	ResponseControl x_rc;
    /**
     * Copied before ReportLine.convertOneBranch marks the data set as used, so later branches
     * through the same parent get true.
     */
    boolean x_presentInLine; //dont use twice if in switches

	public ReportLineObject(int sequence, ResponseControl rc, boolean presentInLine) {
        x_sequence=sequence;
		x_rc=rc;
        x_presentInLine=presentInLine;
	}
	public ResponseControl getControl(){
		return x_rc;
	}
    public boolean getPresentInLine(){
        return x_presentInLine;
	}

    public int getSequence() {
        return x_sequence;
    }
}
