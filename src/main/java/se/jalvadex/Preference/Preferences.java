/*
 * Stores and reads string values in one private SharedPreferences file; set() stages values on one
 * editor held for the object's life and commit() writes them, so get() sees a staged value only
 * after commit().
 */
package se.jalvadex.Preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one SharedPreferences file named "venn" (private mode) with a single shared editor, so chained
 * set() calls batch together.
 */
public class Preferences {
	private Context _context;
	private SharedPreferences _preferences;
	private SharedPreferences.Editor _editor;
	
	private String _name = "venn";
	
	public Preferences(Context context){
		_context = context;
		_preferences = _context.getSharedPreferences(_name, Context.MODE_PRIVATE);
		_editor = _preferences.edit();
	}
	
	public Preferences commit(){
		_editor.commit();
		
		return this;
	}
	
	public Preferences set(String key, String value){
		_editor.putString(key, value);
		return this;
	}
	
	
	public String get(String key){
		return _preferences.getString(key, null);
	}
	
	/**
	 * Reads what the three-argument set stored; for example, key "id" and prefix "user" look up
	 * "user_id", and an absent key gives null.
	 */
	public String get(String key, String prefix){
		return _preferences.getString(prefix + "_" + key, null);
	}
	
	/**
	 * Returns nothing, so it cannot be chained like the two-argument set.
	 */
	public void set(String key, String prefix, String value){
		set(prefix + "_" + key, value);
	}
}
