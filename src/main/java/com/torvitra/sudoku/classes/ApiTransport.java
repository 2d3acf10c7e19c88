/*
 * Carries one API exchange as Gson-exposed fields: an api string, a result string, a Game, and
 * either one MyRecord or an array of them. clear() empties every slot of the records array before
 * dropping all references, so afterwards every getter returns null.
 */
package com.torvitra.sudoku.classes;

import com.jalvotra.myrecord.jdk.MyRecord;
import com.google.gson.annotations.Expose;

public class ApiTransport {

	@Expose private String     api = null;
	@Expose private String 	result = null;
	@Expose private Game 	  game = null;

	@Expose private MyRecord record  = null;
	@Expose private MyRecord []records  = null;

	/**
	 * Writes null into each slot in place, and a null array is ignored. Because setRecords keeps
	 * the caller's array, clear() also empties that same array for whoever passed it in.
	 */
	public void clearArray (Object [] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i ++) {
				array [i] = null;
			}
		}
	}
	public void clear () {
		clearArray (records);
		records = null;
		record = null;
		game = null;
		api  = null;
		result = null;
	}
	public String getApi () {
		return api;
	}
	public Game getGame () {
		return game;
	}
	public MyRecord getRecord () {
		return record;
	}
	public MyRecord [] getRecords () {
		return records;
	}
	public String getResult () {
		return result;
	}
	public void setApi (String api) {
		this.api = api;
	}
	public void setGame (Game game) {
		this.game = game;
	}
	public void setRecord (MyRecord record) {
		this.record = record;
	}
	public void setRecords (MyRecord [] records) {
		this.records = records;
	}
	public void setResult (String result) {
		this.result = result;
	}

}
