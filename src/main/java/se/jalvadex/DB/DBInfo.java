/*
 * Contract for row objects that DB writes from and fills from query results.
 */
package se.jalvadex.DB;

import java.util.HashMap;

public interface DBInfo {
	public DBInfo clone();
	public String getTable();
	public void mapValueOf(String key, String value);
	public HashMap<String, String> getColumnValuesMap();
}
