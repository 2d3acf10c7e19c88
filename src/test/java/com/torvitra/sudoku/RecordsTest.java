/*
 * Tests how records travel between the app, the RecordConnector library and a RecordsServer
 * listening on the port from the records.port system property. Some tests start that server and
 * seed it through connectors built by send. Others put a raw ServerSocket on the same port to hold
 * a request open or to count connections. Connector answers come on another thread: send waits on
 * a latch, and rows polls the records page, idling the main looper, until the busy placeholder is
 * gone.
 */
package com.torvitra.sudoku;

import static com.torvitra.sudoku.Host.click;
import static com.torvitra.sudoku.Host.idle;
import static com.torvitra.sudoku.Host.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvotra.myrecord.jdk.RecordConnector;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import recordsserver.RecordsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.SurfaceHost.class)
public class RecordsTest {

	/**
	 * The game key passed to every connector built in this class.
	 */
	private static final String GAME = "SUDOKU2_ALTA";
	private RecordsServer server;

	@After
	public void close() {
		Host.closeAll();
		// Only the tests that start a server stop one; the others use a raw ServerSocket or none.
		if (server != null) server.stop();
	}

	/** A player's connector, as the library runs it, after its request has been answered. */
	private static RecordConnector send(String idUser, String name, long score, String api) throws Exception {
		// The library answers on another thread; the latch lets the test wait up to 10 s and fail
		// if no answer comes.
		CountDownLatch answered = new CountDownLatch(1);
		RecordConnector connector = new RecordConnector((c, msg, data) -> {
			// Only this message, spelled as the library sends it, releases the latch.
			if (msg.equals("RECORDS_COMPLITED")) answered.countDown();
		}, idUser, name, "3", score, GAME);
		connector.onGetRecords(api);
		assertTrue(answered.await(10, TimeUnit.SECONDS));
		return connector;
	}

	/** The records page's rows, once the app's request has been answered. */
	private static LinearLayout rows(MainActivity activity) throws Exception {
		LinearLayout rows = activity.findViewById(R.id.recordSurface);
		for (int wait = 0; wait < 100 && (rows.getChildCount() == 0 || rows.getChildAt(0) instanceof TextView
				&& ((TextView) rows.getChildAt(0)).getText().toString().equals(activity.getString(R.string.listBussy))); wait++) {
			Thread.sleep(50);
			idle();
		}
		// Returned even if still busy, so a late answer shows up as a failed assertion.
		return rows;
	}

	private static String name(LinearLayout rows, int row) {
		// Column 1 of a row holds the player's name.
		return ((TextView) ((LinearLayout) rows.getChildAt(row)).getChildAt(1)).getText().toString();
	}

	@Test
	public void recordsEnteredComeBackInTheRecordsPageInScoreOrder() throws Exception {
		server = new RecordsServer(Integer.getInteger("records.port"));
		// Two stored records, 40 and 2 points, give the order that the page must keep.
		send("ana", "ana", 40, "addRecord");
		send("bo", "bo", 2, "addRecord");
		MainActivity activity = Host.menu();
		click(activity, R.id.btnRecords);
		assertEquals(MainActivity.PAGE_RECORDS, page(activity));
		LinearLayout rows = rows(activity);
		assertEquals(3, rows.getChildCount());
		// Names are shown with a capital first letter: ana becomes Ana.
		assertEquals("Ana", name(rows, 0));
		assertEquals("Bo", name(rows, 1));
		assertEquals(activity.getString(R.string.me), name(rows, 2));
		// The player's own row has its name drawn in dark red.
		assertEquals(Color.argb(255, 127, 0, 0),
				((TextView) ((LinearLayout) rows.getChildAt(2)).getChildAt(1)).getCurrentTextColor());

		// A won game sends the new total, which comes back between the other two
		Host.play(activity);
		Host.solve(activity);
		// Accepting the game-over page sends the new total; the 4 points are the 5 less 1 from the
		// medium game in PlayTest.
		click(activity, R.id.btnAccept);
		rows = rows(activity);
		assertEquals(3, rows.getChildCount());
		// With 4 points the own row falls between Ana's 40 and Bo's 2.
		assertEquals(activity.getString(R.string.me), name(rows, 1));
		assertEquals("4", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(2)).getText().toString());
	}

	@Test
	public void theOwnRowIsAddedOnlyWhenMissingAndHasPoints() throws Exception {
		server = new RecordsServer(Integer.getInteger("records.port"));
		send("ana", "ana", 40, "addRecord");
		RecordConnector me = send("me", "me", 7, "getRecords");
		// A player with points who is missing from the table gets a row appended after the stored
		// ones.
		assertEquals(2, me.getNumRecords());
		assertTrue(me.isMyRecord(me.getRecord(1)));
		assertEquals(7, me.getRecord(1).getPunts());
		// With 0 points no own row is added, so only Ana's record comes back.
		assertEquals(1, send("me", "me", 0, "getRecords").getNumRecords());
		// addRecord stores the player, giving the same two rows.
		assertEquals(2, send("me", "me", 7, "addRecord").getNumRecords());
		// Ana is already in the table, so no extra own row is added to the two stored ones.
		assertEquals(2, send("ana", "ana", 40, "getRecords").getNumRecords());

		// The library's own dialog lists the same table
		RecordConnector shown = new RecordConnector(Host.menu(), "me", "me", "0", 7, GAME);
		shown.onGetRecords("getRecords");
		for (int wait = 0; wait < 100 && shown.getNumRecords() == 0; wait++) Thread.sleep(50);
		shown.showRecords();
		String listed = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog lists each record as name - score.
		assertTrue(listed, listed.contains("ana - 40") && listed.contains("me - 7"));
	}

	@Test
	public void theRecordsPageSaysSoWhenTheServerIsDownOrTheTableEmpty() throws Exception {
		MainActivity activity = Host.menu();
		click(activity, R.id.btnRecords);
		rows(activity);
		// With nothing listening on the port the request fails, and the page shows a single error
		// row.
		assertEquals(activity.getString(R.string.listError), name(activity));
		server = new RecordsServer(Integer.getInteger("records.port"));
		activity = Host.menu();
		click(activity, R.id.btnRecords);
		rows(activity);
		// A fresh activity asks the now-running, empty server and gets the empty-table message.
		assertEquals(activity.getString(R.string.listEmpty), name(activity));
	}

	@Test
	public void theRecordsPageOpenedWhileTheListIsFetchedShowsItWhenItArrives() throws Exception {
		// A bare socket on the records port stands in for a server that answers only when the test
		// decides, with a backlog of one connection.
		try (ServerSocket slow = new ServerSocket(Integer.getInteger("records.port"), 1, InetAddress.getLoopbackAddress())) {
			MainActivity activity = Host.menu();
			click(activity, R.id.btnRecords);
			// The request is still unanswered, so the page shows the busy text.
			assertEquals(activity.getString(R.string.listBussy), name(activity));
			try (Socket app = slow.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
				int length = 0;
				// Reads the request headers up to the blank line, keeping Content-Length.
				for (String line = request.readLine(); !line.isEmpty(); line = request.readLine()) {
					// The header name with its colon is 15 characters, so the rest is the number.
					if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
				}
				// Consumes the body unread so the reply follows a complete request.
				request.read(new char[length]);
				// Ana's avatar is one that this app does not have: the row shows the first one
				byte[] body = "{\"records\":[{\"nom\":\"ana\",\"punts\":40,\"idUser\":\"ana\",\"extra\":\"45\"}]}".getBytes(StandardCharsets.UTF_8);
				// A minimal HTTP reply whose Content-Length matches the JSON body.
				app.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				app.getOutputStream().write(body);
				app.getOutputStream().flush();
				// rows polls until the busy text gives way to Ana's row.
				assertEquals("Ana", name(rows(activity), 0));
			}
		}
	}

	@Test
	public void aSecondRequestWhileOneIsOnItsWayIsNotSent() throws Exception {
		// A backlog of 2 would let a second connection queue if one were made.
		try (ServerSocket slow = new ServerSocket(Integer.getInteger("records.port"), 2, InetAddress.getLoopbackAddress())) {
			RecordConnector connector = new RecordConnector((c, msg, data) -> { }, "me", "me", "3", 7, GAME);
			connector.onGetRecords("getRecords");
			connector.onGetRecords("getRecords");
			// Takes the first connection and closes it without answering.
			slow.accept().close();
			slow.setSoTimeout(1000);
			// No second connection arrives within 1 s, so the second onGetRecords opened none.
			assertThrows(SocketTimeoutException.class, slow::accept);
		}
	}

	private static String name(MainActivity activity) {
		// When the page holds a message instead of records, it is the first child of
		// recordSurface.
		return ((TextView) ((LinearLayout) activity.findViewById(R.id.recordSurface)).getChildAt(0)).getText().toString();
	}
}
