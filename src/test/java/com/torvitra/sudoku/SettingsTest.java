/*
 * Checks the main menu's settings pages end to end: difficulty, language, avatars, help switches,
 * the audio cycle, share and info buttons, launch prompts and what survives a restart. Each test
 * starts the app through Host, taps the views as a player would, then compares the texts, the
 * pages, the drawables' source resources and the values written to the default SharedPreferences.
 * pick taps rows on the difficulty and language pages by index, skipping the separators between
 * them. The last test starts a second activity to see which settings, points and unfinished game
 * come back.
 */
package com.torvitra.sudoku;

import static com.torvitra.sudoku.Host.back;
import static com.torvitra.sudoku.Host.board;
import static com.torvitra.sudoku.Host.click;
import static com.torvitra.sudoku.Host.page;
import static com.torvitra.sudoku.Host.prefs;
import static com.torvitra.sudoku.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvitra.sudoku.classes.SudokuImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.SurfaceHost.class)
public class SettingsTest {

	@After
	public void close() {
		Host.closeAll();
	}

	private static int image(MainActivity activity, int id) {
		// The drawable's resource id, read through its shadow, tells which image the view shows.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Row n of the difficulty or language page (a separator stands between two rows). */
	private static void pick(MainActivity activity, int n) {
		((ViewGroup) activity.findViewById(R.id.menuSurface)).getChildAt(2 * n).performClick();
		// Runs what the click posted to the main looper before the test reads the page.
		Host.idle();
	}

	@Test
	public void anotherDifficultyStartsANewGameAtThatLevel() throws Exception {
		MainActivity activity = Host.menu();
		Host.play(activity);
		String game = Host.game(activity);
		// Leaves an unfinished game behind.
		back(activity);
		click(activity, R.id.btnDificultat);
		assertEquals(MainActivity.PAGE_DIFICULTAT, page(activity));
		pick(activity, 2);
		click(activity, R.id.btnPlay);
		// Picking row 2 then Play resumes the old game instead of starting a new one.
		assertEquals(game, Host.game(activity));
		back(activity);
		click(activity, R.id.btnDificultat);
		pick(activity, 5);
		// Row 5 returns to the main menu, showing the extreme label and icon.
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		assertEquals(activity.getString(R.string.dificultat_extrema), text(activity, R.id.eDificultat));
		assertEquals(R.drawable.btn_dificultat_extrem, image(activity, R.id.imDificultat));
		// New game is hidden: the unfinished game is no longer offered.
		assertEquals(View.GONE, activity.findViewById(R.id.btnNewGame).getVisibility());
		Host.play(activity);
		// The row index picked becomes the new board's difficulty.
		assertEquals(5, board(activity).getDifficulty());
	}

	@Test
	public void aLanguageChangesTheTextTheFlagAndTheManualAndIsKept() throws Exception {
		MainActivity activity = Host.menu();
		click(activity, R.id.btnManual);
		// The manual starts in English, the test environment's language.
		assertEquals("file:///android_asset/help_en.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
		click(activity, R.id.btnIdioma);
		assertEquals(MainActivity.PAGE_IDIOMA, page(activity));
		// The language constant doubles as the row index on the language page.
		pick(activity, MainActivity.IDIOMA_CATALA);
		// The language page was opened from the manual, so it returns there, now loading the
		// Catalan help.
		assertEquals(MainActivity.PAGE_MANUAL, page(activity));
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
		back(activity);
		// The button text changes with the language and now follows the resources for the chosen
		// one.
		assertNotEquals("Play", text(activity, R.id.btnPlay));
		assertEquals(activity.getString(R.string.play), text(activity, R.id.btnPlay));
		assertEquals(R.drawable.idioma_ca_selector, image(activity, R.id.btnIdioma));
		assertEquals(MainActivity.IDIOMA_CATALA, prefs().getInt(MainActivity.SETTING_IDIOMA, -1));
	}

	@Test
	@Config(qualifiers = "es")
	public void theFirstLanguageIsTheSystemOne() {
		Host.menu();
		// On the first start, with no language stored, the system's Spanish locale is picked and
		// saved.
		assertEquals(MainActivity.IDIOMA_ESPANYOL, prefs().getInt(MainActivity.SETTING_IDIOMA, -1));
	}

	@Test
	public void avatarsAboveTheLevelAreLockedAndThePickedOneIsKept() throws Exception {
		// 130 stored points show as level 5.
		prefs().edit().putLong(MainActivity.SETTING_PUNTS, 130).commit();
		MainActivity activity = Host.menu();
		assertEquals("5", text(activity, R.id.tvPlayer1level));
		click(activity, R.id.imAvatarBackground);
		assertEquals(MainActivity.PAGE_AVATARS, page(activity));
		ViewGroup avatars = activity.findViewById(R.id.avatarsSurface);
		// Avatars sit three to a row: avatar 20 is row 6, column 2.
		View locked = ((ViewGroup) avatars.getChildAt(20 / 3)).getChildAt(20 % 3);
		assertEquals(0.5f, locked.getAlpha(), 0);
		// A locked avatar is half transparent and shows the level it needs, here 10.
		assertEquals("10", ((TextView) ((ViewGroup) ((ViewGroup) locked).getChildAt(1)).getChildAt(0)).getText().toString());
		// performClick returns false because the locked avatar has no click listener.
		assertFalse(locked.performClick());
		((ViewGroup) avatars.getChildAt(17 / 3)).getChildAt(17 % 3).performClick();
		Host.idle();
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		assertEquals(R.drawable.abatar17, image(activity, R.id.imAvatar));
		back(activity);
		// The picked avatar has been saved by the time back is pressed on the main menu.
		assertEquals(17, prefs().getInt(MainActivity.SETTING_AVATAR, 0));
	}

	@Test
	public void theHelpSwitchesChangeTheBoardAndThePenalty() throws Exception {
		MainActivity activity = Host.menu();
		assertEquals(activity.getString(R.string.help_enabled2), text(activity, R.id.eConfig));
		click(activity, R.id.btnConfig);
		assertEquals(MainActivity.PAGE_CONFIG, page(activity));
		for (int row : new int[] {R.id.btnLinks, R.id.btnValues, R.id.btnTime, R.id.btnCounter, R.id.btnSubindex,
				R.id.btnConflicts}) {
			// Each switch is tapped once, flipping its default.
			click(activity, row);
		}
		assertEquals(android.R.drawable.checkbox_on_background, image(activity, R.id.cbConflicts));
		// Conflicts went from off to on and links from on to off.
		assertEquals(android.R.drawable.checkbox_off_background, image(activity, R.id.cbLinks));
		click(activity, R.id.btnBack);
		assertEquals(activity.getString(R.string.help_enabled), text(activity, R.id.eConfig));

		GameView view = Host.play(activity);
		// Conflicts and automatic pencil marks (20% each) with validated cells (0%)
		assertEquals(40, view.getTotalPenalitzacio());
		assertEquals(View.GONE, activity.findViewById(R.id.tvCounter1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tvTemps).getVisibility());
		SudokuImpl game = board(activity);
		int[] cell = Host.find(game, false);
		// The automatic pencil marks of an empty cell include its solution digit.
		assertTrue(game.getSubvalues(cell[0], cell[1])[game.getCellValue(cell[0], cell[1]) - 1]);
		Host.touch(view, cell[0], cell[1]);
		for (int digit = 1; digit <= 9; digit++) {
			boolean possible = game.getAvailableValues(cell[0], cell[1])[digit - 1];
			// Only digits still possible in the selected cell get a click listener on their
			// button.
			assertEquals(possible, activity.findViewById(Host.DIGITS[digit - 1]).hasOnClickListeners());
		}
	}

	@Test
	public void theBottomPanelAudioShareAppsInfoAndRecords() throws Exception {
		MainActivity activity = Host.menu();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		click(activity, R.id.btnAudio);
		// The first tap moves audio from its default to vibrate.
		assertEquals(MainActivity.AUDIO_VIBRATE, prefs().getInt(MainActivity.SETTING_AUDIO, -1));
		assertEquals(R.drawable.btn_vibrate_selector, image(activity, R.id.btnAudio));
		click(activity, R.id.btnManual);
		// In vibrate mode a button tap vibrates for 50 ms.
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		back(activity);
		click(activity, R.id.btnAudio);
		assertEquals(MainActivity.AUDIO_OFF, prefs().getInt(MainActivity.SETTING_AUDIO, -1));
		click(activity, R.id.btnAudio);
		// The cycle runs on, vibrate to off to on.
		assertEquals(MainActivity.AUDIO_ON, prefs().getInt(MainActivity.SETTING_AUDIO, -1));
		shadowOf(vibrator).setHasVibrator(false);
		// Without a vibrator, a tap on on skips vibrate and goes straight to off.
		click(activity, R.id.btnAudio);
		assertEquals(MainActivity.AUDIO_OFF, prefs().getInt(MainActivity.SETTING_AUDIO, -1));

		click(activity, R.id.btnShare);
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(MainActivity.GOOGLE_PLAY));
		click(activity, R.id.btnNotyx);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

		assertEquals(View.GONE, activity.findViewById(R.id.btnInfo).getVisibility());
		// Eleven taps on the version text reveal the hidden info button.
		for (int tap = 0; tap < 11; tap++) {
			click(activity, R.id.tvVersion);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnInfo).getVisibility());
		click(activity, R.id.btnInfo);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(activity, R.id.btnRecords);
		assertEquals(MainActivity.PAGE_RECORDS, page(activity));
	}

	@Test
	public void theLaunchPromptsAndTheBackKey() throws Exception {
		// Policies not yet accepted, with a game counter of 3.
		prefs().edit().putInt(MainActivity.SETTING_CONTADOR_PARTIDES, 3).commit();
		MainActivity activity = Host.start();
		// The policies page comes first; back from it leads to the main menu, and back from there
		// finishes.
		assertEquals(MainActivity.PAGE_POLICIES, page(activity));
		back(activity);
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		back(activity);
		assertTrue(activity.isFinishing());

		activity = Host.start();
		// With the policies behind it and a counter of 3, the app opens on the avatars page.
		assertEquals(MainActivity.PAGE_AVATARS, page(activity));
		back(activity);
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		back(activity);

		prefs().edit().putInt(MainActivity.SETTING_CONTADOR_PARTIDES, 13).commit();
		activity = Host.start();
		// A counter of 13 asks for a vote.
		assertEquals(MainActivity.PAGE_VOTE, page(activity));
		click(activity, R.id.btnVote);
		// Vote opens the store page of the app's package and returns to the main menu.
		assertEquals("https://play.google.com/store/apps/details?id=" + MainActivity.APP_PACKAGE,
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		// refresh(int) shows a page directly, as a message from the libraries would.
		activity.refresh(MainActivity.PAGE_NEED_UPGRADE);
		click(activity, R.id.btnAccept);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		activity.refresh(MainActivity.PAGE_NEW_PACKAGE);
		click(activity, R.id.btnAccept);
		// Accept on the new-package page finishes the app and records the vote as done.
		assertTrue(activity.isFinishing());
		assertTrue(prefs().getBoolean(MainActivity.SETTING_GOOGLE_PLAY_VOTED, false));
	}

	@Test
	public void nameSettingsScoreAndTheUnfinishedGameSurviveARestart() throws Exception {
		MainActivity activity = Host.menu();
		((EditText) activity.findViewById(R.id.eName)).setText("Lea");
		click(activity, R.id.btnConfig);
		// Turns on automatic pencil marks, which makes the help cost 40% instead of 20%.
		click(activity, R.id.btnSubindex);
		click(activity, R.id.btnBack);
		Host.play(activity);
		Host.solve(activity);
		// Accepting the game-over page saves the points earned.
		click(activity, R.id.btnAccept);
		back(activity);
		GameView view = Host.play(activity);
		int[] cell = Host.find(board(activity), false);
		Host.touch(view, cell[0], cell[1]);
		click(activity, Host.DIGITS[0]);
		String game = Host.game(activity);
		back(activity);
		// The first back leaves the game for the main menu, the second closes the app.
		back(activity);

		activity = Host.start();
		// The typed name comes back after a restart.
		assertEquals("Lea", text(activity, R.id.eName));
		// Medium (5 points) less 40% for the default help and the automatic pencil marks
		assertEquals(3, prefs().getLong(MainActivity.SETTING_PUNTS, -1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnNewGame).getVisibility());
		Host.play(activity);
		assertEquals(game, Host.game(activity));
		back(activity);
		click(activity, R.id.btnNewGame);
		// Clicking New game alone does not create the surface, so Host.surface runs its callbacks.
		Host.surface(activity);
		assertNotEquals(game, Host.game(activity));
		back(activity);
		click(activity, R.id.btnConfig);
		// The pencil mark switch stays on after the restart.
		assertEquals(android.R.drawable.checkbox_on_background, image(activity, R.id.cbSubindex));
	}
}
