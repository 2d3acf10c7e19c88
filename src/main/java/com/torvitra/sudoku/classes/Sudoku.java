package com.torvitra.sudoku.classes;

import com.google.gson.Gson;

import java.io.InputStream;

/**
 * Game contract for a 9x9 board. Rows and columns are 0-8, cell values 0-9 with 0 meaning empty,
 * and subvalues are indexed by digit minus one.
 */
public interface Sudoku {
    int COLS = 9;
    int LINS = 9;
    /************************************************************************************************
     * Operacions GENERALS
     ***********************************************************************************************/
    String save (Gson gsonBuilder);
    /************************************************************************************************
     * Genera un sudoku.
     * @param difficulty: 0 molt fàcil -> 5 molt difícil
     ***********************************************************************************************/
    boolean generate (int difficulty, InputStream sudokusFile);
    /************************************************************************************************
     * Esborra les dades del jugador (per tornar a jugar-lo). NO regenera el sudoku.
     ***********************************************************************************************/
    void reset ();
    /************************************************************************************************
     * Resol el sudoku (valida els valors)
     ***********************************************************************************************/
    void solve ();
    /************************************************************************************************
     * Operacions sobre una CHEL.LA només
     ***********************************************************************************************/
    int getCellValue (int row, int col);
    /**
     * The value the player currently shows in the cell, as opposed to the correct one from
     * getCellValue.
     */
    int getValue (int row, int col);
    /************************************************************************************************
     * S'ignora si el sudoku està parcialment resolt i s'intenta modificar un valor.
     * El valor ha d'estar comprés entre 0-9. En el cas del 0 s'entén com un esborrat.
     ***********************************************************************************************/
    void setValue (int row, int col, int value);
    /**
     * Equivalent to setting the value to 0.
     */
    void deleteValue (int row, int col);
    /**
     *Ens indica els valors possibles per a una casella
     */
    boolean[] getAvailableValues (int row, int col);
    /**
     * Returns one of VALID_VALUE, INVALID_VALUE or EMPTY_VALUE.
     */
    int isValidValue (int row, int col);
    /************************************************************************************************
     * Compta quants cops apareix el valor donat en el sudoku actual
     ***********************************************************************************************/
    int countValue (int value);
    boolean isValidated (int row, int col);
    /**
     * Locks every cell whose value is correct, so it can no longer be changed.
     */
    void validate ();
    boolean isSolved ();
    /************************************************************************************************
     * Operacions amb SUBVALORS (només a la casella). Els valors són 1-9
     ***********************************************************************************************/
    boolean[] getSubvalues (int row, int col);
    void addSubvalue (int row, int col, int value);
    void deleteSubvalue (int row, int col, int value);
    void changeSubvalue (int row, int col, int value);
    /************************************************************************************************
     * Esborra tots els subvalors de la casella
     ***********************************************************************************************/
    void clearSubvalues (int row, int col);
    /************************************************************************************************
     * Activa o desactiva el càlcul automàtic dels subvalors
     ***********************************************************************************************/
    void setAutoSubvalues (boolean autoSubvalues);
    /**
     * True when at least one pencil mark is set in the cell.
     */
    boolean haveSubValues (int row, int col);
    /************************************************************************************************
     * UNDO
     ***********************************************************************************************/
    void redo ();
    void undo ();
    boolean canRedo ();
    boolean canUndo ();
    /**
     * Whether the cell is editable and has a value or marks to remove.
     */
    boolean canDelete (int row, int col);
    /************************************************************************************************
     * Operacions sobre el TEMPS
     ***********************************************************************************************/
    void incTime ();
    /**
     * Total elapsed time. incTime adds one unit.
     */
    void setTime (int time);
    int getTime ();
    /************************************************************************************************
     * Operacions sobre les PENALITZACIONS
     ***********************************************************************************************/
    void setPenalitzacions (int penalitzacions[]);
    /**
     * Marks the penalty at index id as incurred; getTotalPenalitzacio sums the incurred ones.
     */
    void penalitzacio (int id);
    int getTotalPenalitzacio ();
    /************************************************************************************************
     * Missatges genèrics
     ***********************************************************************************************/
    int VALID_VALUE = 1;
    int INVALID_VALUE = -1;
    int EMPTY_VALUE = 0;
    int getDifficulty ();
}
