/*
 * Drives whole games through MainActivity under Robolectric, with Host standing in for the device:
 * the app opens on the main menu, Play builds a GameView whose surface Host creates, and the tests
 * touch cells and tap digit or menu buttons. After each step they read back the board that
 * GameView saves as JSON, the visible texts and the current page. Host keeps static lists of
 * started activities and surfaces, so each test ends with closeAll. The tests cover a game played
 * to the game-over page, the popup menu with undo, redo, validate, reset and solve, the clock with
 * the back key, a redraw during a page change and an unreadable puzzle file.
 */
package com.torvitra.sudoku;

import static com.torvitra.sudoku.Host.COUNTERS;
import static com.torvitra.sudoku.Host.DIGITS;
import static com.torvitra.sudoku.Host.board;
import static com.torvitra.sudoku.Host.click;
import static com.torvitra.sudoku.Host.find;
import static com.torvitra.sudoku.Host.idle;
import static com.torvitra.sudoku.Host.page;
import static com.torvitra.sudoku.Host.text;
import static com.torvitra.sudoku.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.PopupMenu;

import com.torvitra.sudoku.classes.SudokuImpl;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The SurfaceHost shadow gives GameView a bitmap-backed canvas that stays locked until it is
 * posted, so the drawing code runs here as it would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.SurfaceHost.class)
public class PlayTest {

	@After
	public void close() {
		// Runs after every test, failed ones too, so that Host's static lists never hand one
		// test's activities or surfaces to the next.
		Host.closeAll();
	}

	/** An item of the game's menu, chosen as a finger does. */
	private static void choose(MainActivity activity, int item) {
		click(activity, R.id.btnMenu);
		// The popup is built by the click above; getLatestPopupMenu returns it, and
		// performIdentifierAction runs the item's handler as a tap would.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	@Test
	public void aGameIsPlayedFromPlayToTheGameOverPage() throws Exception {
		MainActivity activity = Host.menu();
		GameView view = Host.play(activity);
		assertEquals(MainActivity.PAGE_GAME, page(activity));
		SudokuImpl board = board(activity);
		// Taken before any input; Host.game drops the time field, so a later comparison holds
		// while the clock runs on.
		String before = Host.game(activity);
		int[] given = find(board, true);
		int[] empty = find(board, false);
		// The solution digit of the first empty cell, and how many times that digit is already on
		// the board.
		int digit = board.getCellValue(empty[0], empty[1]);
		int count = board.countValue(digit);
		assertEquals(String.valueOf(count), text(activity, COUNTERS[digit - 1]));

		// A digit on a given cell: the buttons are off there and the board stays as it was
		touch(view, given[0], given[1]);
		// value % 9 indexes the button of the next digit, wrapping 9 to 1 (a given 9 taps
		// DIGITS[0], the digit 1), so this is never the cell's own value.
		click(activity, DIGITS[board.getCellValue(given[0], given[1]) % 9]);
		assertEquals(before, Host.game(activity));

		// A pencil mark by a long press, then a digit, delete, undo and redo
		touch(view, empty[0], empty[1]);
		// A long press on a digit sets that pencil mark (subvalues index digit - 1) without
		// writing the digit.
		activity.findViewById(DIGITS[digit - 1]).performLongClick();
		assertTrue(board(activity).getSubvalues(empty[0], empty[1])[digit - 1]);
		click(activity, DIGITS[digit - 1]);
		assertEquals(digit, board(activity).getValue(empty[0], empty[1]));
		// Writing the right digit raises its counter by one.
		assertEquals(String.valueOf(count + 1), text(activity, COUNTERS[digit - 1]));
		click(activity, R.id.btn_delete);
		assertEquals(0, board(activity).getValue(empty[0], empty[1]));
		click(activity, R.id.btn_undo);
		assertEquals(digit, board(activity).getValue(empty[0], empty[1]));
		// Once delete is undone, the second undo removes the digit and redo brings it back.
		click(activity, R.id.btn_undo);
		click(activity, R.id.btn_redo);
		assertEquals(digit, board(activity).getValue(empty[0], empty[1]));

		Host.solve(activity);
		// soundPool is private, so reflection reads it to ask the shadow whether the excellent
		// sound was played.
		Field sounds = MainActivity.class.getDeclaredField("soundPool");
		sounds.setAccessible(true);
		assertTrue(shadowOf((SoundPool) sounds.get(activity)).wasResourcePlayed(R.raw.excellent));
		// Medium gives 5 points; the default help (links 5%, equal values 10%, counters 5%) costs 20%: 1
		assertEquals(MainActivity.PAGE_GAME_OVER, page(activity));
		assertEquals("5", text(activity, R.id.tvGameScore));
		assertEquals("1", text(activity, R.id.tvGamePenalty));
		assertEquals("4", text(activity, R.id.tvTotalScore));
		// The closing message carries the elapsed time in seconds.
		assertTrue(text(activity, R.id.tvMessage1).matches(".*\\d+s.*"));
	}

	@Test
	public void theMenuUndoesAndAsksFirstOnTheQueryPage() throws Exception {
		MainActivity activity = Host.menu();
		GameView view = Host.play(activity);
		int[] empty = find(board(activity), false);
		int digit = board(activity).getCellValue(empty[0], empty[1]);
		touch(view, empty[0], empty[1]);
		// Writes a wrong digit: digit % 9 + 1, e.g. a solution of 9 writes 1 and a solution of 4
		// writes 5.
		click(activity, DIGITS[digit % 9]);

		click(activity, R.id.btnMenu);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// With one move made and none undone, only undo is enabled.
		assertTrue(popup.getMenu().findItem(R.id.undoItem).isEnabled());
		assertFalse(popup.getMenu().findItem(R.id.redoItem).isEnabled());
		// The popup is already open here, so the item is run on it directly instead of through
		// choose.
		popup.getMenu().performIdentifierAction(R.id.undoItem, 0);
		assertEquals(0, board(activity).getValue(empty[0], empty[1]));
		choose(activity, R.id.redoItem);
		assertEquals(digit % 9 + 1, board(activity).getValue(empty[0], empty[1]));

		// Validate: no returns and changes nothing; yes locks the right digits only
		choose(activity, R.id.validateItem);
		assertEquals(MainActivity.PAGE_QUERY_VALIDATE, page(activity));
		click(activity, R.id.btnNo);
		assertEquals(MainActivity.PAGE_GAME, page(activity));
		assertFalse(board(activity).isValidated(empty[0], empty[1]));
		choose(activity, R.id.validateItem);
		click(activity, R.id.btnYes);
		assertEquals(MainActivity.PAGE_GAME, page(activity));
		// Yes locks only right digits, so the wrong one stays unvalidated.
		assertFalse(board(activity).isValidated(empty[0], empty[1]));
		// The default help's 20 plus the 50 that this validation added.
		assertEquals(20 + 50, view.getTotalPenalitzacio());

		// Reset clears the wrong digit; solve shows the solution
		choose(activity, R.id.resetItem);
		assertEquals(MainActivity.PAGE_QUERY_RESET, page(activity));
		click(activity, R.id.btnYes);
		// Reset cleared the wrong digit, which had not been locked.
		assertEquals(0, board(activity).getValue(empty[0], empty[1]));
		choose(activity, R.id.solveItem);
		click(activity, R.id.btnYes);
		assertTrue(board(activity).isSolved());
		// Solving adds 100 on top of the earlier 70.
		assertEquals(20 + 50 + 100, view.getTotalPenalitzacio());
	}

	@Test
	public void theClockRunsWhilePlayingAndBackKeepsTheGame() throws Exception {
		MainActivity activity = Host.menu();
		GameView view = Host.play(activity);
		String start = text(activity, R.id.tvTemps);
		// The clock runs on its own, so real time must pass; idle then runs the updates it posted
		// to the main looper.
		Thread.sleep(1300);
		idle();
		assertNotEquals(start, text(activity, R.id.tvTemps));
		assertTrue(view.getTime() >= 100);

		int[] empty = find(board(activity), false);
		touch(view, empty[0], empty[1]);
		// Any digit will do, so long as the saved game differs from a fresh one.
		click(activity, DIGITS[0]);
		String game = Host.game(activity);
		Host.back(activity);
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		// New game is offered because an unfinished game exists.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNewGame).getVisibility());
		click(activity, R.id.btnPlay);
		// Play again resumes the same board instead of drawing a new puzzle.
		assertEquals(game, Host.game(activity));
	}

	@Test
	public void aFrameDrawnAsTheQueryPageOpensLeavesTheClockRunning() throws Exception {
		MainActivity activity = Host.menu();
		GameView view = Host.play(activity);
		choose(activity, R.id.validateItem);
		// Calling refresh directly while the query page is up reproduces a frame drawn as the page
		// changes.
		view.refresh(); // the clock's redraw that comes as the page changes
		click(activity, R.id.btnNo);
		Thread.sleep(1200);
		// Two samples 300 ms apart after returning to the game prove the clock is still advancing.
		int time = view.getTime();
		Thread.sleep(300);
		assertTrue(view.getTime() > time);
	}

	/** The app on a device whose puzzle file cannot be read. */
	public static class NoPuzzles extends MainActivity {
		/**
		 * Stays false while the activity starts, so that only the later puzzle read fails.
		 */
		boolean broken = false;

		@Override
		public AssetManager getAssets() {
			if (broken) throw new IllegalStateException("no assets");
			return super.getAssets();
		}
	}

	@Test
	public void aPuzzleFileThatCannotBeReadShowsTheErrorPage() throws Exception {
		// Host.menu would start plain MainActivity, so the policies are accepted here before
		// starting the subclass.
		Host.prefs().edit().putBoolean(MainActivity.SETTING_SHOW_POLICIES, false).commit();
		NoPuzzles activity = Host.start(NoPuzzles.class);
		activity.broken = true;
		Host.play(activity);
		assertEquals(MainActivity.PAGE_ERROR, page(activity));
		click(activity, R.id.btnAccept);
		// Accept on the error page finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
