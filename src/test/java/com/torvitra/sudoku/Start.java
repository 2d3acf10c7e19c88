package com.torvitra.sudoku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import recordsserver.RecordsServer;

/**
 * The start (README): runs MainActivity in Robolectric, its host here, lets the logo end, writes the screen
 * to target/start.png and prints the page reached, with the records server stand-in (stubs/recordsserver) on
 * this machine. Not part of the test suite: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started first so that the records request made at start finds a server.
		RecordsServer records = new RecordsServer(Integer.getInteger("records.port"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();
		View screen = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view. NATIVE graphics mode makes draw() produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		// Maps the page number back to its PAGE_ constant name. getFields lists public fields
		// only.
		for (Field f : MainActivity.class.getFields()) {
			if (f.getName().startsWith("PAGE_") && f.getInt(null) == Host.page(activity)) {
				System.out.println("Start: the screen shows " + f.getName() + " (target/start.png)");
			}
		}
		records.stop();
	}
}
