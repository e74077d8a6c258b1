/*
 * Per-survey state for the remover: the retention age, the importer class name and bytes read from
 * project properties, the importer built from them, the survey, and an output connection kept open
 * until the survey is finished. It is also a ClassLoader, so initClass can define the importer
 * class directly from the stored bytes.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.types.ProjectProperties;
import com.gb.ap4.types.Survey;

public class SurveyPropertiesHolder extends ClassLoader {

    /**
     * Set by initClass before it tries to load the importer, so loading happens at most once per
     * holder.
     */
    boolean x_classInited;
    int x_surveyId;
    String x_uin;
	long x_maxRecordAge;
    String x_className;
    byte [] x_classData;
    ProjectProperties x_pp;
    /**
     * Output connection opened by exportResponse and committed and closed by endWorkWithSurvey.
     */
    SqlServer x_server;
    RecordImporter x_ri;
    Survey x_survey;

    public SurveyPropertiesHolder( ProjectProperties pp, int surveyId, String uin )
    {
        x_classInited = false;
        x_uin = uin;
        x_surveyId = surveyId;
        // RESPONSE_MAX_AGE is in milliseconds and is compared against each header's upload age in
        // processOneResponse.
        x_maxRecordAge = pp.getLongProperty( "RESPONSE_MAX_AGE" );
        x_className = pp.getStringProperty( "CLASS_NAME" );
        x_classData = pp.getProperty( "CLASS_DATA" );
        x_ri = null;
        x_pp = pp;
        x_server = null;
        x_survey = null;
    }

    public int getSurveyId()
    {
        return x_surveyId;
    }

    public void setSurveyId( int val )
    {
        x_surveyId = val;
    }

    public String getUin()
    {
        return x_uin;
    }

    public void setUin( String val )
    {
        x_uin = val;
    }

    public long getMaxRecordAge()
    {
        return x_maxRecordAge;
    }

    public void setMaxRecordAge( long val )
    {
        x_maxRecordAge = val;
    }

    public String getClassName()
    {
        return x_className;
    }

    public void setClassName( String val )
    {
        x_className = val;
    }

    public byte [] getClassData()
    {
        return x_classData;
    }

    public void setClassData( byte [] val )
    {
        x_classData = val;
    }

    public boolean isClassInited()
    {
        return x_classInited;
    }

    public void setClassInited( boolean val )
    {
        x_classInited = val;
    }

    public RecordImporter getRecordImporter()
    {
        return x_ri;
    }

    public void setRecordImporter( RecordImporter ri )
    {
        x_ri = ri;
    }

    public SqlServer getSqlSever()
    {
        return x_server;
    }

    public void setSqlSever( SqlServer serv )
    {
        x_server = serv;
    }
 
    public Survey getSurvey()
    {
        return x_survey;
    }

    public void setSurvey( Survey surv )
    {
        x_survey = surv;
    }

    /**
     * Reached only after the parent loader fails, since ClassLoader.loadClass delegates to the
     * parent first. Only the configured class name is defined from CLASS_DATA; any other name, or
     * missing bytes, goes to the default findClass, which throws ClassNotFoundException.
     */
    public Class findClass(String name) throws ClassNotFoundException {
		if( !name.equals(x_className) )
			return super.findClass(name);

		byte [] b = loadClassData(name);

		if( b == null )
			return super.findClass(name);

		return defineClass(name, b, 0, b.length);
	}


	private byte [] loadClassData( String name )
    {
		if( x_className != null && x_className.equals( name ) )
            return x_classData;

		return null;
	}
}
