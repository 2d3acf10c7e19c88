/*
 * Keeps a 9x9 puzzle as parallel arrays: cellValues is the solution, values the board in play,
 * fixed the givens, validated the cells the player cannot change, and subvalues nine note flags
 * per cell. generate reads one packed puzzle, marks extra random cells fixed by difficulty, then
 * calls reset, which fills fixed cells and clears notes and history. Player edits go through
 * setValue, which records each change for undo and redo; validate and reset clear that record.
 * Candidate digits come from BitSets of row, column and 3x3 square.
 */
package com.torvitra.sudoku.classes;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Random;
import java.util.Vector;

public class SudokuImpl implements Sudoku {

	/************************************************************************************************
	 * El més complicat de tot són les dades que s'emmagatzemen. Intentem fer-ho ordenadament...
	 ***********************************************************************************************/
	/************************************************************************************************
	 *'cellValues' conté els valors 1-9 que ha de tenir cada casella.
	 * 'values' és el valor que té cada casella durant la partida.
	 **********************************************************************************************/
	@Expose protected int [][] values = new int [Sudoku.LINS][Sudoku.COLS];			// Valors de les cel.les: 0=buides 1-9=numerats
	@Expose protected int [][] cellValues = new int [Sudoku.LINS][Sudoku.COLS];		// Valor correcte de la cel.la (1-->9=valors vàlids)
	@Expose private boolean [][] validated  = new boolean [Sudoku.LINS][Sudoku.COLS];	// Indica: validated=valors que l'usuari NO pot modificar
	/**
	 * The third index is digit - 1, so subvalues[r][c][4] is the note for 5.
	 */
	@Expose private boolean [][][]subvalues  = new boolean [Sudoku.LINS][Sudoku.COLS][Sudoku.LINS]; // subvalors (n)
	/**
	 * Read from the puzzle file, then widened by generate; reset copies these cells from
	 * cellValues into values and locks them.
	 */
	@Expose private boolean [][] fixed  = new boolean [Sudoku.LINS][Sudoku.COLS];		// Caselles inicials del sudoku
	/**
	 * The mask is applied on both read and write, and the field starts equal to the mask, so
	 * getTime returns 0 until setTime is called.
	 */
	@Expose private int time = 0xAAAAAAAA;                            // Temps (guardat amb XOR)
	@Expose private int difficulty = 0;

    /************************************************************************************************
     * Fitxer de sudokus: 2.000 sudokus x 47B per sudoku
     ***********************************************************************************************/
    private static final int sudokuPackedSize = 47;
    private static final int totalSudokus = 2000;
	@Expose private boolean autoSubvalues = false;
	/**
	 * penalties[i] is the cost of penalty id i and usedPenalties[i] records whether it was
	 * incurred; both stay null until setPenalitzacions.
	 */
	@Expose private int [] penalties = null;
	@Expose private boolean [] usedPenalties = null;
 	/**
 	 * Encoded moves in order: the first actMovement entries are applied, and any after them can be
 	 * redone.
 	 */
 	private Vector <Integer> movements = new Vector<Integer>();
 	private int actMovement = 0;
	/**
	 * Shared all-false result handed out for locked or out-of-range cells; callers get this same
	 * instance every time.
	 */
	private boolean []emptyBoolean = {
			false, false, false, false, false, false, false, false, false
	};
	/**
	 * Reseeded by generate, so one seed gives the same puzzle and the same extra givens.
	 */
	private Random rnd = new Random ();
	// Caselles buides que es fixen segons la dificultat
	private int []difficultyNumbers = {30, 20, 10, 6, 4, 0};
    /**
     * Picks one of totalSudokus records at random and skips to it. Each 47-byte record is nine
     * big-endian ints (36 bytes), then ten bytes of fixed-cell bits for cells 0-79, then one byte
     * for cell 80; record 10, for example, starts at byte 470.
     */
    private void readSudoku (InputStream sudokuFile) throws IOException {
        long position = (rnd.nextInt (totalSudokus)) * sudokuPackedSize;
        DataInputStream dataFile = new DataInputStream (sudokuFile);

        dataFile.skipBytes ((int)position);
        for (int i=0; i <Sudoku.LINS; i++)
        {
			// Each int holds a row as nine decimal digits; peeling value % 10 off the right fills
			// column 8 first, so 534678912 gives the row 5,3,4,6,7,8,9,1,2.
			int value = dataFile.readInt();
			for (int j=Sudoku.COLS; j>0; j--) {
				cellValues[i][j-1] = value % 10;
				value /= 10;
			}
        }
        for (int i=0; i <8*10; i+=8)
        {
			int value = dataFile.read();
			for (int j=8; j>0; j--)
			{
				// Bits are taken lowest first but placed from the end of the group, so a byte's
				// top bit marks cell i and its low bit cell i + 7; cell 20 is row 2, column 2.
				int nb  =  i + j - 1;
				int row = nb / Sudoku.COLS;
				int col = nb % Sudoku.COLS;
				fixed [row][col] = ((value &1) == 1);
				value /= 2;
			}
        }
        int value = dataFile.read();
		// Cell 80 (row 8, column 8) falls outside the ten bytes above and gets its own byte, where
		// any nonzero value means fixed.
		fixed [LINS - 1][COLS - 1] = ( (value != 0));
    }

	private int [] shuffleNumbers (int numbers []) {
		// Fisher-Yates shuffle in place from the end: each slot i swaps with a random slot in
		// 0..i, giving every order the same chance; the same array is returned.
		for (int i = numbers.length - 1; i > 0; i --) {
			int random = rnd.nextInt (i + 1);
			int value = numbers [random];

			numbers [random] = numbers [i];
			numbers [i] = value;
		}
		return numbers;
	}
	/*********************************************
	 *Retorna els números que no són a la fila, la columna ni el quadrat
	 *****************************************/
	private BitSet getAvailableNumbers (int row, int col, int [][]values) {
		// Unites the digits used in the row, column and square, then flip(1, 10) inverts bits 1-9
		// so only unused digits remain, with bit 0 left clear. Row 4, column 7 uses square 4/3*3 +
		// 7/3 = 5.
		BitSet bitset = getRowNumbers (row, values);

		bitset.or (getColNumbers (col, values));
		bitset.or (getSquareNumbers (row / 3 * 3 + col / 3, values));
		bitset.flip (1, 10);
		return bitset;
	}
	private BitSet getRowNumbers (int row, int [][]values) {
		BitSet bitset = new BitSet ();

		for (int col = 0; col < Sudoku.COLS; col ++) {
			// Empty cells set bit 0, which is cleared afterwards, so blanks never count as a used
			// digit.
			bitset.set (values [row][col]);
		}
		bitset.clear (0);
		return bitset;
	}
	private BitSet getColNumbers (int col, int [][]values) {
		BitSet bitset = new BitSet ();

		for (int row = 0; row < Sudoku.LINS; row ++) {
			bitset.set (values [row][col]);
		}
		bitset.clear (0);
		return bitset;
	}
	/************************************************************************************************
	 * Quadrats numerats 0-8 per files
	 ***********************************************************************************************/
	private BitSet getSquareNumbers (int square, int [][]values) {
		BitSet bitset = new BitSet ();
		// Squares are numbered row-major: square 5 starts at row 5/3*3 = 3, column 5%3*3 = 6.
		int ini_row = square / 3 * 3;
		int ini_col = square % 3 * 3;
		int fi_row = ini_row + 3;
		int fi_col = ini_col + 3;

		for (int row = ini_row; row < fi_row; row ++) {
			for (int col = ini_col; col < fi_col; col ++) {
				bitset.set (values [row][col]);
			}
		}
		bitset.clear (0);
		return bitset;
	}
	/************************************************************************************************
	 * Èxisteix el valor? a la fila, columna, subquadrat actuals ?
	 ***********************************************************************************************/
	private boolean isValid (int row, int col, int value, int [][]sudoku) {
		// The cell itself is skipped in each of the three scans, so a digit already placed there
		// is not reported as its own conflict.
		for (int aux_col = 0; aux_col < Sudoku.COLS; aux_col++) {
			/* same row */
			if (aux_col != col && sudoku[row][aux_col] == value) {
				return false;
			}
		}
		for (int aux_row = 0; aux_row < Sudoku.LINS; aux_row++) {
			/* same column */
			if (aux_row != row && sudoku[aux_row][col] == value) {
				return false;
			}
		}
		/* same square */
		int ini_row = 3 * (row / 3);
		int ini_col = 3 * (col / 3);
		int fi_row = ini_row + 3;
		int fi_col = ini_col + 3;
		for (int aux_row = ini_row; aux_row < fi_row; aux_row++) {
			for (int aux_col = ini_col; aux_col < fi_col; aux_col++) {
				if (!(aux_row == row && aux_col == col) && sudoku[aux_row][aux_col] == value) {
					return false;
				}
			}
		}
		return true;
	}
	private void clearAllSubvalues () {
		int i, j;

		for (i = 0; i < Sudoku.LINS; i ++) {
			for (j = 0; j < Sudoku.COLS; j ++) {
				clearSubvalues (i, j);
			}
		}
	}
	/************************************************************************************************
	 * Copia les dades de la taula src cap a dst
	 ***********************************************************************************************/
	private void copy (int[][]src, int[][]dst) {
		int i, j;

		// Copies element by element into the existing dst rows, so dst must be at least as large
		// as src in both dimensions.
		for (i = 0; i < src.length; i ++) {
			for (j = 0; j < src [i].length; j ++) {
				dst [i][j] = src[i][j];
			}
		}
	}
	/************************************************************************************************
	 * UNDO
	 ***********************************************************************************************/
	private void pushMovement (int row, int col, int newValue) {
		// Truncating to actMovement discards any undone moves, so a fresh edit ends the redo
		// chain.
		movements.setSize (actMovement);
		// Packs row, column, new digit and old digit as decimal places: row 3, column 5, new 7
		// over old 0 gives 3570.
		movements.add (row * 1000 + col * 100 + newValue * 10 + values [row][col]);
		actMovement ++;
	}
	private void popMovement () {
		if (actMovement > 0) {
			int value = movements.get (actMovement - 1);
			// Decodes 3570 as row 3 and column 5, then restores the old digit from the units
			// place, here 0.
			int row = value / 1000;
			value %= 1000;
			int col = value/ 100;
			int oldValue = value % 10;

			values [row][col] = oldValue;
			actMovement --;
		}
	}
	private void redoMovement () {
		if (actMovement < movements.size ()) {
			int value = movements.get (actMovement);
			int row = value / 1000;
			value %= 1000;
			int col = value / 100;
			// The tens place holds the new digit: 3570 % 1000 = 570, % 100 = 70, / 10 = 7.
			int newValue = value % 100;
			newValue /= 10;
			values [row][col] = newValue;
			actMovement ++;
		}
	}
	/************************************************************************************************
	 * Operacions GENERALS
	 ***********************************************************************************************/
	public String save (Gson gson) {
		return gson.toJson (this);
	}
	/************************************************************************************************
	 * Carreguem un sudoku a l'atzar del fitxer. També restaurem totes les dades per poder començar a jugar
	 * @param difficulty: 0 molt fàcil -> 5 molt difícil
	 ***********************************************************************************************/
	public boolean generate (int difficulty, InputStream sudokuFile) {
		// Seeds from the current time; the three-argument form gives a repeatable draw for a given
		// seed.
		return generate (difficulty, System.currentTimeMillis (), sudokuFile);
	}
	public boolean generate (int difficulty, long seed, InputStream sudokuFile) {
		rnd.setSeed (seed);
		difficulty = Math.min (difficulty, difficultyNumbers.length);
		this.difficulty = Math.max (0, difficulty);
        try {
		    readSudoku (sudokuFile);
        } catch (Exception e) {
            return false;
        }
		// Picks how many extra empty cells become givens: level 0 fixes 30 more, level 5 none.
		int fixedCells = difficultyNumbers [difficulty];
		// Un sudoku té com a màxim 64 caselles buides
		int celles [] = new int [64];
        int nb=0;
		for (int row = 0; row < Sudoku.LINS; row ++) {
			for (int col = 0; col < Sudoku.COLS; col ++) {
				if (!fixed [row][col]) {
					// Non-fixed cells are encoded as row*10 + col, so row 4, column 7 becomes 47,
					// decoded below with / 10 and % 10.
					celles [nb++] = row*10 + col;
				}
			}
		}
		// Only the nb empty cells found take part in the shuffle.
		celles = shuffleNumbers (Arrays.copyOf (celles, nb));
		// After the shuffle the first fixedCells entries are random empty cells; marking them
		// fixed turns them into givens that reset fills from the solution.
		for (nb = 0; nb < fixedCells; nb++) {
			fixed [celles [nb] / 10][celles [nb] % 10] = true;
		}
		reset ();
		return true;
	}
	/************************************************************************************************
	 * Esborra les dades del jugador (per tornar a jugar-lo). NO regenera el sudoku.
	 ***********************************************************************************************/
	public void reset () {
		// Fixed cells get their solution digit and are locked, and all others become empty and
		// editable. Notes and undo history are wiped too, so undo cannot reach back past a reset.
		for (int row = 0; row < Sudoku.LINS; row ++) {
			for (int col = 0; col < Sudoku.COLS; col ++) {
				boolean fixedCell = fixed [row][col];
				if (fixedCell) {
					values [row][col] = cellValues [row][col];
				} else {
					values [row][col] = 0;
				}
				validated [row][col] = fixedCell;
			}
		}
		clearAllSubvalues ();
		clearUndo ();
	}
	private void clearUndo () {
		movements.clear ();
		actMovement = 0;
	}
	/************************************************************************************************
	 * Resol el sudoku (valida els valors)
	 ***********************************************************************************************/
	public void solve () {
		// Overwrites every player digit with the solution and locks all 81 cells, so setValue then
		// ignores further edits.
		copy (cellValues, values);
		for (boolean []validatedRow : validated) {
			Arrays.fill (validatedRow, true);
		}
		clearAllSubvalues ();
	}
	/************************************************************************************************
	 * Operacions sobre una CHEL.LA només
	 ***********************************************************************************************/
	public int getCellValue (int row, int col) {
		// An out-of-range row or column is caught and reported as -1 instead of thrown.
		try {
			return cellValues [row][col];
		} catch (Exception e) {
			return -1;
		}
	}
	public int getValue (int row, int col) {
		try {
			return values [row][col];
		} catch (Exception e) {
			return -1;
		}
	}
	public void setValue (int row, int col, int newValue) {
		try {
			// Edits are refused silently in four cases: a locked cell, a digit outside 0-9,
			// clearing an already empty cell, or writing a digit over another digit. Changing 3 to
			// 5 therefore takes a delete (0) and then a set.
			if (validated [row][col]) {
				return;
			}
			if (newValue <  0 || newValue > 9) return;
			if (newValue ==  0 && values [row][col] == 0) return;
			if (newValue != 0 && values [row][col] != 0) return;
			// The move is recorded before the write because pushMovement reads the old digit from
			// values; placing or clearing a digit also wipes the cell's notes.
			pushMovement (row, col, newValue);
			values [row][col] = newValue;
			Arrays.fill (subvalues [row][col], false);
		} catch (Exception e) {
			return;
		}
	}
	public void deleteValue (int row, int col) {
		setValue (row, col, 0);
	}
	/**
	 *Ens indica els valors possibles per a una casella
	 */
	public boolean[] getAvailableValues (int row, int col) {
		try {
			// Locked cells report no candidates through the shared emptyBoolean, so callers must
			// not write into the result.
			if (validated [row][col]) {
				return emptyBoolean;
			}
			BitSet bitset = getAvailableNumbers (row, col, values);
			boolean[] res = new boolean[Cell.SIZE];
			for (int i = 0; i < Cell.SIZE; i ++) {
				// Slot i holds digit i + 1, matching Cell's layout.
				res[i] = bitset.get (i + 1);
			}
			return res;
		} catch (Exception e) {
			return emptyBoolean;
		}
	}
	public int isValidValue (int row, int col) {
		int curValue;

		try {
			curValue = values [row][col];
			// Empty takes precedence over the comparison; an index error falls through to
			// INVALID_VALUE.
			if (curValue == 0) {
				return Sudoku.EMPTY_VALUE;
			}
			if (curValue == cellValues [row][col]) {
				return Sudoku.VALID_VALUE;
			}
		} catch (Exception e) {
		}
		return Sudoku.INVALID_VALUE;
	}
	/************************************************************************************************
	 * Compta quants cops apareix el valor donat en el sudoku actual
	 ***********************************************************************************************/
	public int countValue (int value) {
		int amount = 0;
		for (int row = 0; row < Sudoku.LINS; row ++) {
			for (int col = 0; col < Sudoku.COLS; col ++) {
				// Passing 0 counts the empty cells.
				if (values [row][col] == value) {
					amount ++;
				}
			}
		}
		return amount;
	}
	/************************************************************************************************
	 * Operacions sobre una CHEL.LA només
	 ***********************************************************************************************/
	public boolean isValidated (int row, int col) {
		try {
			return validated [row][col];
		} catch (Exception e) {
			return false;
		}
	}
	public void validate () {
		for (int row = 0; row < Sudoku.LINS; row ++) {
			for (int col = 0; col < Sudoku.COLS; col ++) {
				// Locks exactly the cells whose digit matches the solution and unlocks any that do
				// not; clearing the history means undo cannot then change a locked cell.
				validated [row][col] = values [row][col] == cellValues [row][col];
			}
		}
		clearUndo ();
	}
	public boolean isSolved () {
		// True only when all 81 player digits equal the solution, whichever cells are locked.
		for (int row = 0; row < Sudoku.LINS; row ++) {
			for (int col = 0; col < Sudoku.COLS; col ++) {
				if (values [row][col] != cellValues [row][col]) {
					return false;
				}
			}
		}
		return true;
	}
	/************************************************************************************************
	 * Operacions amb SUBVALORS
	 ***********************************************************************************************/
	public boolean []getSubvalues (int row, int col) {
		// In auto mode notes are computed live from the board's candidates, and only for empty
		// cells; stored notes are ignored.
		if (autoSubvalues) {
			if (values [row][col] != 0) {
				return emptyBoolean;
			}
			return getAvailableValues (row, col);
		}
		try {
			// Returns the stored array itself, so writes by the caller change the notes.
			return subvalues [row][col];
		} catch (Exception e) {
			return emptyBoolean;
		}
	}
	public void addSubvalue (int row, int col, int value) {
		// Manual note edits are dropped while auto mode is on; otherwise they apply only to empty
		// cells, need value 1-9, and swallow out-of-range input.
		if (autoSubvalues) {
			return;
		}
		try {
			if (values [row][col] == 0) {
				subvalues [row][col][value-1] = true;
			}
		} catch (Exception e) {
		}
	}
	public void deleteSubvalue (int row, int col, int value) {
		if (autoSubvalues) {
			return;
		}
		try {
			if (values [row][col] == 0) {
				subvalues [row][col][value-1] = false;
			}
		} catch (Exception e) {
		}
	}
	public void changeSubvalue (int row, int col, int value) {
		if (autoSubvalues) {
			return;
		}
		try {
			if (values [row][col] == 0) {
				subvalues [row][col][value-1] ^= true;
			}
		} catch (Exception e) {
		}
	}
	public void clearSubvalues (int row, int col) {
		try {
			Arrays.fill (subvalues [row][col], false);
		} catch (Exception e) {
		}
	}
	public void setAutoSubvalues (boolean enable) {
		autoSubvalues = enable;
		// Leaving auto mode wipes all stored notes; entering it keeps them, though getSubvalues
		// then ignores them.
		if (!autoSubvalues) {
			clearAllSubvalues ();
		}
	}
	public boolean haveSubValues (int row, int col) {
		try {
			// Checks only the stored flags, so in auto mode it reports manual notes, not computed
			// candidates.
			for (int i = 0; i < subvalues [row][col].length; i ++) {
				if (subvalues [row][col][i]) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	public void incTime () {
		// Decodes, adds 1 and re-encodes, so the mask stays in place on the stored field.
		setTime (getTime () + 1);
	}
	/************************************************************************************************
	 * Operacions sobre les PENALITZACIONS
	 ***********************************************************************************************/
	public void setPenalitzacions (int pe[]) {
		// A null array is ignored and keeps any earlier setup; otherwise every penalty starts
		// unused and the array is kept by reference.
		if (pe == null) return;
		penalties = pe;
		usedPenalties = new boolean [penalties.length];
		Arrays.fill (usedPenalties, false);
	}
	public void penalitzacio (int id) {
		// Ids outside the penalty list are ignored, and marking one twice changes nothing, since
		// each is counted once.
		if (id < 0 || id >= usedPenalties.length) return;
		usedPenalties [id] = true;
	}
	public int getTotalPenalitzacio () {
		int i, j;

		if (penalties == null || usedPenalties == null) {
			return 0;
		}
		// Sums the cost of each used penalty: costs {5, 10, 20} with ids 0 and 2 used give 25.
		for (i = j = 0; i < penalties.length; i ++) {
			if (usedPenalties [i]) {
				j += penalties [i];
			}
		}
		return j;
	}
	public void redo () {
		redoMovement ();
	}
	public void undo () {
		popMovement ();
	}
	public boolean canRedo () {
		return actMovement < movements.size ();
	}
	public boolean canDelete (int row, int col) {
		// A cell can be cleared only when it is unlocked and holds either a digit or stored notes.
		return !isValidated (row, col) && (getValue (row, col) != 0 || haveSubValues (row, col));
	}
	public boolean canUndo () {
		return actMovement > 0;
	}
	public int getDifficulty () {
		return difficulty;
	}
	public int getTime () {
		// XOR with the same mask undoes the one from setTime: setTime(5) stores 5 ^ mask, and
		// getTime gives back 5.
		return time ^ 0xAAAAAAAA;
	}
	public void setTime (int time) {
		this.time = time ^ 0xAAAAAAAA;
	}
}
