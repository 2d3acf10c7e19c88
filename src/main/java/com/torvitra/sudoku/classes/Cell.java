/*
 * Models one board square. cellValue is the correct digit and value is the player's digit, with 0
 * meaning empty. Two nine-slot flag arrays hold candidates and notes, and index i stands for digit
 * i+1. The validated flag gates player edits: setValue, deleteUserValue and solveValue do nothing
 * once it is set, and validate sets it only when isValidValue reports a match. Note edits apply
 * only while value is 0.
 */
package com.torvitra.sudoku.classes;

import com.google.gson.annotations.Expose;

import java.util.Vector;

public class Cell {
	/**
	 * Shared, non-final length of both flag arrays; SudokuImpl also sizes its candidate result
	 * from it.
	 */
	static public int SIZE = 9;

	@Expose public boolean []subvalues = null;
	@Expose public  boolean   validated = false;
	@Expose public   boolean initial = false;
	@Expose public boolean []availableValues = null;
	@Expose public int 	  cellValue = 0;
	@Expose public int 	 value = 0;

	public Cell () {
		int i;

		availableValues = new boolean [SIZE];
		subvalues = new boolean [SIZE];

		// A new cell allows every digit and carries no notes.
		for (i = 0; i < SIZE; i ++) availableValues[i] = true;
		for (i = 0; i < SIZE; i ++) subvalues[i] = false;
	}
	public  Cell clone () {
		Cell cloned = new Cell ();

		cloned.cellValue = this.cellValue;
		cloned.value = this.value;

		// Both arrays are assigned by reference, so the copy and the original read and write the
		// same flags; validated and initial keep the constructor defaults.
		cloned.availableValues = this.availableValues;
		cloned.subvalues = this.subvalues;
		return cloned;
	}
	/************************************************************************************************
	 * Restaura els valors de la casella
	 ***********************************************************************************************/
	void clear () {
		int i;

		// Resets every field to constructor state; this is the only method here that lowers
		// validated.
		cellValue = 0;
		value = 0;
		validated = false;
		initial = false;
		for (i = 0; i < SIZE; i ++) availableValues[i] = true;
		for (i = 0; i < SIZE; i ++) subvalues[i] = false;
	}
	/************************************************************************************************
	 * Permet TOTS els valors
	 ***********************************************************************************************/
	void restoreAvailableValues () {
		int i;

		for (i = 0; i < SIZE; i ++) availableValues[i] = true;
	}
	/************************************************************************************************
	 * Posa tots els valors disponibles a false
	 ***********************************************************************************************/
	void clearAvailableValues () {
		int  i;

		for (i = 0; i < SIZE; i ++) availableValues [i] = false;
	}
	void clearSubvalues () {
		int i;

		for (i = 0; i < SIZE; i ++) subvalues [i] = false;
	}
	/************************************************************************************************
	 * Retorna un vector amb tots els valors disponibles per a aquesta casella
	 ***********************************************************************************************/
	Vector<Integer> getAvailableValues () {
		Vector<Integer> res = new Vector<> ();
		int i;

		for (i = 0; i < SIZE; i ++) {
			if (availableValues [i]) {
				// Index i is reported as digit i + 1: with only slots 2 and 6 true, the result is
				// [3, 7].
				res.add (i + 1);
			}
		}
		return res;
	}
	/************************************************************************************************
	 * Ens indica si el valor donat és valid per a aquesta casella
	 ***********************************************************************************************/
	boolean isAvailableValue (int value) {
		return availableValues [value];
	}
	/************************************************************************************************
	 * Assigna el valor correcte de la casella i esborra els subvalors
	 ***********************************************************************************************/
	void setCellValue (int cellValue) {
		this.cellValue = cellValue;
		clearSubvalues ();
	}
	/************************************************************************************************
	 * Permet (o no) el valor donat (1-9)
	 ***********************************************************************************************/
	void setAvailableValue (int value, boolean permitir) {
		// Takes a digit 1-9 and stores it at index value - 1, so 9 lands in slot 8; 0 or 10 throws
		// ArrayIndexOutOfBoundsException.
		availableValues [value - 1] = permitir;
	}
	void validate () {
		// Locks the cell only when the player's digit equals cellValue; an empty or wrong cell
		// stays editable, and nothing here unlocks it.
		if (isValidValue () == Sudoku.VALID_VALUE) {
			validated = true;
		}
	}
	void addSubvalue (int value) {
		// Notes are ignored once the player has entered a digit; value must be 1-9 or the index
		// goes out of range.
		if (this.value == 0) {
			subvalues [value - 1] = true;
		}
	}
	void deleteSubvalue (int value) {
		if (this.value == 0) {
			subvalues [value - 1] = false;
		}
	}
	void changeSubvalue (int value) {
		if (this.value == 0) {
			// XOR with true flips the flag: a set note is removed and a missing one is added.
			subvalues [value - 1] ^= true;
		}
	}
	/************************************************************************************************
	 * Si havia un valor i no s'ha validat, l'esborrem.
	 ***********************************************************************************************/
	void deleteUserValue () {
		if (!validated) {
			value = 0;
		}
	}
	int getCellValue () {
		return cellValue;
	}
	boolean [] getSubvalues () {
		return subvalues;
	}
	int getValue () {
		return value;
	}
	boolean isInitial () {
		return initial;
	}
	/************************************************************************************************
	 * Comprova que l'usuari hagi posat el valor correcte. Pot ser buit!
	 ***********************************************************************************************/
	int isValidValue () {
		// Empty is checked first, so value 0 reports EMPTY_VALUE whatever cellValue holds;
		// otherwise the digits are compared, e.g. value 4 against cellValue 7 gives INVALID_VALUE.
		if (value == 0) {
			return Sudoku.EMPTY_VALUE;
		}
		if (cellValue == value) {
			return Sudoku.VALID_VALUE;
		}
		return Sudoku.INVALID_VALUE;
	}
	boolean isValidated () {
		return validated;
	}
	/************************************************************************************************
	 * Assigna el valor de l'usuari si la casella no està validada
	 ***********************************************************************************************/
	void setValue (int value) {
		if (!validated) {
			this.value = value;
		}
	}
	/************************************************************************************************
	 * Resol la casella
	 ***********************************************************************************************/
	void solveValue () {
		if (!validated) {
			// Copies the correct digit into the player's slot without setting validated, so only a
			// later validate() locks it.
			value = cellValue;
		}
	}
}
