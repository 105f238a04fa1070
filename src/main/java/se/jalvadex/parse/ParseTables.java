/*
 * Holds the Batch and Company table names as shared string constants.
 */
package se.jalvadex.parse;

public interface ParseTables
{
	public String Batch="Batch";
	public String Company="Company";
}
