package com.gb.ap4.gui.surveybuilder.sdktools;

import com.gb.ap4.common.bxml.BxmlElement;

/**
 * A platform the SDK tools generate for. The generator passed in names the table variable,
 * the SDK object and the output folder.
 */
public abstract class DestinationPlatform
{
	/**
	 * The database methods act on the generator's current table variable. generateDatabase creates
	 * the table that the other two write into.
	 */
	public abstract String getName();

	/**
	 * @return true when this platform can build the table variable database here
	 */
	public abstract boolean checkIfDbGenerationSupported();

	/**
	 * Creates the database with the table of the current table variable
	 */
	public abstract void generateDatabase(TVGeneratorBase gen) throws Exception;

	/**
	 * Writes the rows of a Rows element into the database of the current table variable
	 */
	public abstract void saveOrUpdateTVRow(BxmlElement rows, TVGeneratorBase gen) throws Exception;

	/**
	 * Creates the indexes of the current table variable in its database
	 */
	public abstract void generateIndexes(TVGeneratorBase gen) throws Exception;
}
