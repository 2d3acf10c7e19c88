/*
 * Holds a game's id and name as Gson-exposed fields. Both getters pass the stored value through
 * StringUtils.notNull, setNom passes the name through StringUtils.copy with 40, and toString
 * prefixes the raw id with GAME.
 */
package com.torvitra.sudoku.classes;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class Game {

	@Expose private String id  = null;
	@Expose private String nom = null;

	@Override
	public String toString () {
		return  "GAME." + id;
	}
	public String getId () {
		return StringUtils.notNull (id);
	}
	public String getNom () {
		return StringUtils.notNull (nom);
	}
	public void setNom (String nom) {
		this.nom = StringUtils.copy (nom, 40);
	}
	public void setId (String id) {
		this.id = id;
	}
}
