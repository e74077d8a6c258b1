/*
 * One response header row read by the remover: its survey, response and header ids, its upload
 * time in milliseconds, and whether it is the response's active header.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

public class RecordInfo {

    int x_surveyId;
    int x_recordId;
    int x_recordHeaderId;
    long x_modificationTime;
    boolean x_active;
    String x_error = "";

    /**
     * Fills the survey and header ids with -1 and marks the header inactive.
     */
    public RecordInfo( int responseId, long uploadDt )
    {
        this( -1, responseId, -1, uploadDt, false );
    }

    public RecordInfo( int surveyId, int responseId, int headerId, long uploadDt, boolean isActive )
    {
        x_surveyId = surveyId;
        x_recordId = responseId;
        x_recordHeaderId = headerId;
        x_modificationTime = uploadDt;
        x_active = isActive;
    }
}
