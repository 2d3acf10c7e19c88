package com.torvitra.sudoku.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvitra.sudoku.classes.Difficulty;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GameStateTest {

	private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

	private static byte[] written(byte[] key) {
		GameState state = new GameState(key);
		state.setDifficulty(Difficulty.EXTREMA);
		state.startGame();
		state.setGame("{\"time\":1}");
		state.setGameRecord(1234);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		state.write(out);
		return out.toByteArray();
	}

	@Test
	public void theStateIsWrittenEncryptedAndReadBackWithTheSameKeyOnly() {
		byte[] file = written(KEY);
		// Read as ISO-8859-1, one char per byte, the plain "time" never appears.
		assertEquals(-1, new String(file, StandardCharsets.ISO_8859_1).indexOf("time"));
		GameState read = new GameState(KEY);
		read.read(new ByteArrayInputStream(file));
		assertEquals("{\"time\":1}", read.getGame());
		assertEquals(Difficulty.EXTREMA, read.getDifficulty());
		assertEquals(Difficulty.EXTREMA, read.getGameDifficulty());
		assertEquals(1234, read.getRecord());
		assertTrue(read.updateRecord());

		// A different key reads nothing, leaving the defaults: no game, and MITJANA.
		GameState other = new GameState("fedcba9876543210".getBytes(StandardCharsets.US_ASCII));
		other.read(new ByteArrayInputStream(file));
		assertNull(other.getGame());
		assertEquals(Difficulty.MITJANA, other.getDifficulty());
	}

	@Test
	public void anotherVersionLeavesTheDefaults() {
		byte[] file = written(null);
		// Byte 3 is changed to 2, and the read then keeps the defaults.
		file[3] = 2;
		GameState read = new GameState(null);
		read.read(new ByteArrayInputStream(file));
		assertNull(read.getGame());
		assertEquals(Difficulty.MITJANA, read.getGameDifficulty());
		assertFalse(read.updateRecord());
	}

	@Test
	public void timesShowTheUnitsNeededAndHundredthsOnRequest() {
		// Times are in hundredths of a second: 512 is 5 s, 12305 is 2 m 3 s 05, and 9006100 is
		// 8640000 + 360000 + 6000 + 100.
		assertEquals("5s", AppUtils.tempsAsString(512, false));
		assertEquals("2m 3s 05\"", AppUtils.tempsAsString(12305, true));
		assertEquals("1h 0m 0s", AppUtils.tempsAsString(360000, false));
		assertEquals("1d 1h 1m 1s", AppUtils.tempsAsString(9006100, false));
	}
}
