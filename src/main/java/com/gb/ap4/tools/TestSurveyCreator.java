/*
 * Builds a synthetic survey for testing and saves it as a binary file. The survey holds a shared
 * responses dataset with YES and NO answers, plus a tree of datasets, levels deep, in which each
 * dataset gets a random set of questions. The constructor reads the output file, the child-count
 * bounds and the depth from the command line. It then builds the tree through recursive
 * createDataSet calls starting at the root and writes the survey's binary form to the file.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.device.APDeviceLayout;
import com.gb.ap4.types.users.APUDataEntryType;

public class TestSurveyCreator
{
	String	x_surveyfile;

	int	x_maxChildsDs;
	int	x_minChildsDs;
	int	x_levels;

	DataSet	x_responses;

	/**
	 * A counter shared across the whole tree and appended to dataset names so each name differs,
	 * e.g. DS_2_3.
	 */
	int x_dsidxidx = 0;

	public TestSurveyCreator( String[] args ) throws Exception
	{
		DataSet	curds = null;
		ParseOptions	po = new ParseOptions("surveyfile maxcds mincds levels");
		if( ! po.parse( args ) )
			usage();

		if( po.getFlagOptions("?") != 0 || po.getFlagOptions("h") != 0 )
			usage();

		x_surveyfile = po.getStringOptions("surveyfile", null);

		x_maxChildsDs = getIntParameter( po, "maxcds", true );
		x_minChildsDs = getIntParameter( po, "mincds", true );
		x_levels = getIntParameter( po, "levels", true );


		APDeviceLayout	dl = APDeviceLayout.xs_layouts[0];
		Survey	s = Survey.createNewSurvey( dl, "Survey_" + System.currentTimeMillis() );
		// Created before any question so that its id exists for the answer links set in
		// createQuestions.
		x_responses = createResponsesDs( s );

		DataSet	ds = createDataSet( null, 0, s, 0 );
		s.getDataModel().addDataSet(ds);

		FileUtil.saveFile(x_surveyfile, s.getBxml(null,StrConversionEnv.SCE_CLIENT).getBinary(null).getRealData());
	}

	DataSet createDataSet( DataSet parentds, int level, Survey s, int idx )
	{
		// level is incremented on entry, so the root is level 1 and recursion stops when level
		// reaches x_levels. A levels value of 1 yields a single dataset.
		level++;
		DataSet	ds = DataSet.createNewDataset( "DS_" + level + "_" + x_dsidxidx, 277, s.getDataModel() );
		x_dsidxidx++;
		ds.setIntegrationName( ds.getName() );
		if( parentds != null )
			s.getDataModel().addChildDataSet( parentds, ds );
		createQuestions( ds, s.getDataModel() );

		if( level == x_levels )
			return ds;

		// With mincds 2 and maxcds 5 the count is 2 plus getNextRandomInt(3). Equal bounds give a
		// fixed count.
		int	numdss;
		if( x_maxChildsDs == x_minChildsDs )
			numdss = x_maxChildsDs;
		else
			numdss = x_minChildsDs + Util.getNextRandomInt( x_maxChildsDs-x_minChildsDs );
		for( int i = 0; i < numdss; i++ )
			createDataSet( ds, level, s, i );

		return ds;
	}
	void createQuestions( DataSet ds, DataModel dm )
	{
		// Each dataset gets 5 plus a random number of questions, each with a random user type and
		// that type's first input type.
		int	numquestions = 5 + Util.getNextRandomInt( 10 );
		for( int i = 0; i < numquestions; i++ )
		{
			DataEntry	de = new DataEntry();
			APUDataEntryType	type = TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[ Util.getNextRandomInt( TypesConstant.DATAMODEL_AVAILABLE_USERTYPES.length) ];
			de.setEntryType( type );
			de.setInputType( type.getInputTypes()[0]);
			dm.getNextDataModelId( de, ds );
			de.setText( "Question_" + de.getId() );
			de.setIntegrationName( "__Question_" + de.getId() );
			if( type.isRequiredResponses( de.getInputType().getType() ) )
				de.setAnswersDataSetId( x_responses.getId() );
			dm.addDataEntry(ds, de );
		}
	}



	DataSet	createResponsesDs( Survey s )
	{
		DataSet	ds = DataSet.createNewDataset( "DS_responses", 276, s.getDataModel() );
		ds.setIntegrationName( ds.getName() );
		s.getDataModel().addDataSet( ds );

		DataEntry	de = new DataEntry();
		de.setText("YES");
		de.setIntegrationName("_YES_");
		s.getDataModel().getNextDataModelId( de, ds );
		s.getDataModel().addDataEntry(ds,de);

		de = new DataEntry();
		de.setText("NO");
		de.setIntegrationName("_NO_");
		s.getDataModel().getNextDataModelId( de, ds );
		s.getDataModel().addDataEntry(ds,de);

		return ds;
	}


	void usage()
	{
		System.out.println("TestSurveyCreator -surveyfile <filename> -maxcds <max child DS>  -mincds <min child DS> -levels <lvls count>");
		System.exit(0);
	}

	/**
	 * A missing value still fails when exceptionIfNull is false, because parseInt(null) throws and
	 * is reported as an invalid value.
	 */
	int getIntParameter( ParseOptions po, String optName, boolean exceptionIfNull  ) throws Exception
	{
		String	val = po.getStringOptions( optName, null );
		if( val == null && exceptionIfNull )
			throw new Exception("Parameter is missing: " + optName );
		try
		{
			return Integer.parseInt( val );
		}
		catch( Exception ex )
		{
			throw new Exception("Invalid value for parameter: " + optName );
		}
	}



	public static void main( String[] args )
	{
		try
		{
			new TestSurveyCreator(args);
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}
}
