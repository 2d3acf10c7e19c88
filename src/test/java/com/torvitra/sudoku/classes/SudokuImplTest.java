package com.torvitra.sudoku.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

public class SudokuImplTest {

	private SudokuImpl sudoku;
	private int row;
	private int col;
	private int right;

	/**
	 * Built from the app's data asset with a fixed seed, so each run gets the same puzzle.
	 */
	private static SudokuImpl generated(int difficulty, long seed) throws IOException {
		SudokuImpl s = new SudokuImpl();
		try (InputStream data = new FileInputStream("src/main/assets/data.pck")) {
			assertTrue(s.generate(difficulty, seed, data));
		}
		return s;
	}

	private static int givens(SudokuImpl s) {
		int n = 0;
		for (int i = 0; i < 81; i++) {
			if (s.getValue(i / 9, i % 9) != 0) n++;
		}
		return n;
	}

	@Before
	public void emptyCell() throws IOException {
		sudoku = generated(2, 7);
		int cell = 0;
		while (sudoku.getValue(cell / 9, cell % 9) != 0) cell++;
		row = cell / 9;
		col = cell % 9;
		right = sudoku.getCellValue(row, col);
	}

	@Test
	public void generateGivesGivensOfAValidSolutionAndMoreForEasierLevels() throws IOException {
		for (int difficulty : new int[] {0, 5}) {
			SudokuImpl s = generated(difficulty, 42);
			for (int i = 0; i < 9; i++) {
				int rowSeen = 0;
				int colSeen = 0;
				int boxSeen = 0;
				for (int j = 0; j < 9; j++) {
					// Bits 1 to 9 mark the digits seen. A full set is 0x3FE, because bit 0 stays
					// clear.
					rowSeen |= 1 << s.getCellValue(i, j);
					colSeen |= 1 << s.getCellValue(j, i);
					boxSeen |= 1 << s.getCellValue(i / 3 * 3 + j / 3, i % 3 * 3 + j % 3);
					assertTrue(s.getValue(i, j) == 0 || s.getValue(i, j) == s.getCellValue(i, j));
					// Givens start validated, and empty cells do not.
					assertEquals(s.getValue(i, j) != 0, s.isValidated(i, j));
				}
				assertEquals(0x3FE, rowSeen);
				assertEquals(0x3FE, colSeen);
				assertEquals(0x3FE, boxSeen);
			}
			assertEquals(difficulty, s.getDifficulty());
			assertFalse(s.canUndo());
		}
		// The same puzzle: the easiest level shows 30 cells more
		assertEquals(givens(generated(5, 42)) + 30, givens(generated(0, 42)));
	}

	@Test
	public void setValueWritesOnlyAnEmptyEditableCellAndDeletesOnlyAWrittenOne() {
		// A digit from 1 to 9 that differs from right, e.g. 9 gives 1 and 4 gives 5.
		int other = right % 9 + 1;
		sudoku.addSubvalue(row, col, other);
		// Neither an out-of-range digit nor 0 is a move, so nothing can be undone.
		sudoku.setValue(row, col, 10);
		sudoku.setValue(row, col, 0);
		assertFalse(sudoku.canUndo());
		sudoku.setValue(row, col, other);
		assertEquals(other, sudoku.getValue(row, col));
		// Writing a digit clears the cell's pencil marks.
		assertFalse(sudoku.haveSubValues(row, col));
		assertEquals(Sudoku.INVALID_VALUE, sudoku.isValidValue(row, col));
		// A written cell is not overwritten: it must be deleted first.
		sudoku.setValue(row, col, right);
		assertEquals(other, sudoku.getValue(row, col));
		sudoku.deleteValue(row, col);
		sudoku.setValue(row, col, right);
		assertEquals(Sudoku.VALID_VALUE, sudoku.isValidValue(row, col));

		int given = 0;
		while (!sudoku.isValidated(given / 9, given % 9)) given++;
		sudoku.deleteValue(given / 9, given % 9);
		assertEquals(sudoku.getCellValue(given / 9, given % 9), sudoku.getValue(given / 9, given % 9));
		assertFalse(sudoku.canDelete(given / 9, given % 9));
	}

	@Test
	public void undoAndRedoWalkTheMovesAndANewMoveDropsTheRedo() {
		sudoku.setValue(row, col, right);
		sudoku.deleteValue(row, col);
		sudoku.undo();
		assertEquals(right, sudoku.getValue(row, col));
		sudoku.undo();
		assertEquals(0, sudoku.getValue(row, col));
		assertFalse(sudoku.canUndo());
		sudoku.redo();
		assertEquals(right, sudoku.getValue(row, col));
		assertTrue(sudoku.canRedo());
		sudoku.deleteValue(row, col);
		sudoku.setValue(row, col, right % 9 + 1);
		assertFalse(sudoku.canRedo());
		sudoku.undo();
		sudoku.undo();
		assertEquals(right, sudoku.getValue(row, col));
	}

	@Test
	public void validateLocksRightDigitsResetAndSolve() {
		int other = right % 9 + 1;
		sudoku.setValue(row, col, other);
		// Validate locks only right digits and clears the undo history.
		sudoku.validate();
		assertFalse(sudoku.isValidated(row, col));
		assertFalse(sudoku.canUndo());
		sudoku.deleteValue(row, col);
		sudoku.setValue(row, col, right);
		sudoku.validate();
		assertTrue(sudoku.isValidated(row, col));
		sudoku.deleteValue(row, col);
		assertEquals(right, sudoku.getValue(row, col));

		sudoku.reset();
		assertEquals(0, sudoku.getValue(row, col));
		assertFalse(sudoku.isValidated(row, col));
		assertFalse(sudoku.isSolved());

		sudoku.addSubvalue(row, col, right);
		sudoku.solve();
		assertTrue(sudoku.isSolved());
		assertTrue(sudoku.isValidated(row, col));
		assertFalse(sudoku.haveSubValues(row, col));
	}

	@Test
	public void automaticPencilMarksFollowTheBoardAndManualOnesComeBackEmpty() {
		// A manual mark. Turning automatic marks on replaces it with the available values.
		sudoku.changeSubvalue(row, col, right);
		assertTrue(sudoku.getSubvalues(row, col)[right - 1]);
		sudoku.setAutoSubvalues(true);
		assertArrayEquals(sudoku.getAvailableValues(row, col), sudoku.getSubvalues(row, col));
		assertTrue(sudoku.getSubvalues(row, col)[right - 1]);
		sudoku.changeSubvalue(row, col, right);
		assertTrue(sudoku.getSubvalues(row, col)[right - 1]);
		// A digit in the same row takes the mark away
		int other = 0;
		while (other == col || sudoku.getValue(row, other) != 0) other++;
		sudoku.setValue(row, other, right);
		assertFalse(sudoku.getSubvalues(row, col)[right - 1]);
		sudoku.setAutoSubvalues(false);
		assertFalse(sudoku.haveSubValues(row, col));
	}

	@Test
	public void penaltiesAddTheUsedOnesOnceAndTheTimeIsKeptXored() {
		assertEquals(0, sudoku.getTotalPenalitzacio());
		sudoku.setPenalitzacions(new int[] {5, 10, 100});
		sudoku.penalitzacio(0);
		sudoku.penalitzacio(0);
		sudoku.penalitzacio(2);
		sudoku.penalitzacio(3);
		// A penalty counts once and index 3 is outside the table: 5 + 100 = 105.
		assertEquals(105, sudoku.getTotalPenalitzacio());

		assertEquals(0, sudoku.getTime());
		sudoku.setTime(1234);
		sudoku.incTime();
		assertEquals(1235, sudoku.getTime());
		String saved = sudoku.save(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
		// The time is saved XORed with 0xAAAAAAAA as an int.
		assertTrue(saved.contains("\"time\":" + (1235 ^ 0xAAAAAAAA)));
		assertNotEquals(-1, saved.indexOf("\"usedPenalties\":[true,false,true]"));
	}
}
