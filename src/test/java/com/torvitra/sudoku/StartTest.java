package com.torvitra.sudoku;

import static com.torvitra.sudoku.Host.click;
import static com.torvitra.sudoku.Host.idle;
import static com.torvitra.sudoku.Host.page;
import static com.torvitra.sudoku.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void aFirstRunAsksForThePoliciesThenTheMainMenuOpensAtOnce() throws Exception {
		MainActivity activity = Host.start();
		assertEquals(MainActivity.PAGE_POLICIES, page(activity));
		click(activity, R.id.btnReadPolicies);
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, read.getAction());
		assertEquals(MainActivity.POLICIES_URL, read.getDataString());
		click(activity, R.id.btnAccept);
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
		assertEquals("0", text(activity, R.id.tvPlayer1level));
		assertEquals("Medium", text(activity, R.id.eDificultat));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.eName).getVisibility());
		assertEquals("Play", text(activity, R.id.btnPlay));

		Host.closeAll();
		// The policies were accepted above, so a restart goes straight to the menu.
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(Host.start()));
	}

	@Test
	public void everyPageInflatesAndRunsItsRefresher() throws Exception {
		MainActivity activity = Host.menu();
		// Walks every page from PAGE_ERROR down to PAGE_LOGO, taking the numbers in between as
		// pages. Each page must inflate something into the surface.
		for (int p = MainActivity.PAGE_ERROR; p >= MainActivity.PAGE_LOGO; p--) {
			activity.refresh(p);
			assertEquals(p, page(activity));
			assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.surface)).getChildCount() > 0);
		}
		// The logo page, refreshed last, runs out into the main menu.
		idle();
		assertEquals(MainActivity.PAGE_MAIN_MENU, page(activity));
	}
}
