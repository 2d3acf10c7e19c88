package com.torvitra.sudoku;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvitra.sudoku.classes.SudokuImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test helper: does the host's part for the app under Robolectric (a surface to draw on, touches) and
 * reads what the player would see.
 */
public class Host {

	static final int[] DIGITS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
			R.id.btn8, R.id.btn9};
	static final int[] COUNTERS = {R.id.tvCounter1, R.id.tvCounter2, R.id.tvCounter3, R.id.tvCounter4,
			R.id.tvCounter5, R.id.tvCounter6, R.id.tvCounter7, R.id.tvCounter8, R.id.tvCounter9};
	/**
	 * Kept so that closeAll can close every activity and surface after a test.
	 */
	static final List<ActivityController<? extends MainActivity>> started = new ArrayList<>();
	static final List<GameView> surfaces = new ArrayList<>();

	/**
	 * The surface a device gives a SurfaceView: lockCanvas() draws into a bitmap. As on a device, a surface
	 * stays locked until unlockCanvasAndPost(): another thread waits for it (here 2 s at most), the same
	 * thread gets no canvas.
	 */
	@Implements(SurfaceView.class)
	public static class SurfaceHost extends ShadowSurfaceView {
		private final Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		private final ReentrantLock locked = new ReentrantLock();
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				try {
					// Waits for another thread's lock. It gives null on timeout or interrupt, the
					// way a device gives no canvas.
					if (!locked.tryLock(2, TimeUnit.SECONDS)) return null;
				} catch (InterruptedException e) {
					return null;
				}
				// ReentrantLock lets the owner lock again. A hold count of 2 means this thread
				// already had the canvas, so the extra hold is dropped and no canvas is given.
				if (locked.getHoldCount() == 1) return new Canvas(screen);
				locked.unlock();
				return null;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// ReentrantLock throws IllegalMonitorStateException if this thread does not hold
				// the lock.
				locked.unlock();
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		// Runs everything queued on the main looper, including messages posted to AppHandler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity start() {
		return start(MainActivity.class);
	}

	static <T extends MainActivity> T start(Class<T> app) {
		ActivityController<T> controller = Robolectric.buildActivity(app).setup();
		started.add(controller);
		idle();
		return controller.get();
	}

	/** Starts the app with the policies already accepted, so that it opens on the main menu. */
	static MainActivity menu() {
		// commit writes at once, so the activity reads the setting as it starts.
		prefs().edit().putBoolean(MainActivity.SETTING_SHOW_POLICIES, false).commit();
		return start();
	}

	/** Closes every activity started, as the system would (the surface goes away and stops the clock). */
	static void closeAll() {
		for (GameView view : surfaces) {
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(view.getHolder());
			}
		}
		for (ActivityController<? extends MainActivity> controller : started) {
			controller.pause().stop().destroy();
		}
		surfaces.clear();
		started.clear();
	}

	static int page(MainActivity activity) throws Exception {
		// page is private and read by name. Renaming it breaks these tests.
		Field page = MainActivity.class.getDeclaredField("page");
		page.setAccessible(true);
		return page.getInt(activity);
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void back(MainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static GameView gameView(MainActivity activity) {
		ViewGroup surface = activity.findViewById(R.id.gameSurface);
		// null until the game surface has a child.
		return surface == null || surface.getChildCount() == 0 ? null : (GameView) surface.getChildAt(0);
	}

	/** Play on the main menu, then the surface is created and laid out as on a device. */
	static GameView play(MainActivity activity) {
		click(activity, R.id.btnPlay);
		return surface(activity);
	}

	static GameView surface(MainActivity activity) {
		GameView view = gameView(activity);
		surfaces.add(view);
		// The fake holder only stores callbacks. They are called here, created then changed, with
		// the view's laid-out size.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
		}
		idle();
		return view;
	}

	/** The saved game less its clock, which runs on. */
	static String game(MainActivity activity) {
		// The time field is stored XORed and so is often negative, e.g. time 0 is saved as
		// -1431655766. Hence the -?.
		return gameView(activity).getJsonMapa().replaceAll("\"time\":-?\\d+", "");
	}

	/** The game as GameView keeps it (its saved form). */
	static SudokuImpl board(MainActivity activity) {
		// A new copy: changing it leaves the game as it is. Read it again after each move.
		return activity.getJson().fromJson(gameView(activity).getJsonMapa(), SudokuImpl.class);
	}

	/** The first cell, in reading order, that is a given one (given) or still empty (!given): {row, col}. */
	static int[] find(SudokuImpl board, boolean given) {
		// Cell n is row n / 9, col n % 9, e.g. n = 40 gives (4, 4). Throws when no cell matches.
		for (int n = 0; n < 81; n++) {
			if ((board.getValue(n / 9, n % 9) != 0) == given) return new int[] {n / 9, n % 9};
		}
		throw new AssertionError();
	}

	/** A finger on the cell that GameView calls (col, lin): the board's (row, col) of SudokuImpl. */
	static void touch(GameView view, int row, int col) {
		// E.g. width 400 gives size 43, and row 2, col 5 is touched at x = 107.5, y = 236.5.
		int size = (view.getWidth() - 8) / 9;
		float x = row * size + size / 2f;
		float y = col * size + size / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Writes every missing right digit through the board and the buttons, up to the last one. */
	static void solve(MainActivity activity) {
		// Read once, so it names the empty cells as they were at the start. The last digit written
		// ends the game.
		SudokuImpl board = board(activity);
		GameView view = gameView(activity);
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (board.getValue(row, col) == 0) {
					touch(view, row, col);
					click(activity, DIGITS[board.getCellValue(row, col) - 1]);
				}
			}
		}
	}
}
