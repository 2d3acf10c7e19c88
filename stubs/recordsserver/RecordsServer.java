// Stand-in for the records server behind RecordConnector.RECORDS_URL (a game's server, not rebuilt here):
// a small HTTP server on 127.0.0.1 that answers the form POSTs of RecordConnector ("apis") with JSON in
// RecordTransport's shape. Not part of the app: the start and the tests start it and point the app at it
// with -Drecords.url=http://127.0.0.1:PORT/recordsweb2.
package recordsserver;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvotra.myrecord.jdk.MyRecord;
import com.jalvotra.myrecord.jdk.RecordTransport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RecordsServer {

	private final Map<String, Map<String, MyRecord>> tables = new HashMap<>();
	private final Gson json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private final HttpServer server;

	/** Starts serving on 127.0.0.1, on the port given. */
	public RecordsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		RecordTransport answer = answer(form);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !cookie.contains("JSESSIONID=")) {
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID() + "; Path=/");
		}
		byte[] out = json.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized RecordTransport answer(Map<String, String> form) {
		RecordTransport t = new RecordTransport();
		String action = form.get("action");
		t.setApi(action);
		t.setResult("OK");
		Map<String, MyRecord> table = tables.computeIfAbsent(String.valueOf(form.get("game")), g -> new HashMap<>());
		if ("addRecord".equals(action)) {
			ErrorEx err = new ErrorEx();
			String sco = CriptUtils.bookDecript(form.get("sco"), err);
			if (err.getError() != null || !CriptUtils.md5Cript(sco).equals(form.get("crc")) || form.get("idUser") == null) {
				t.setResult("CRC_ERROR");
			} else {
				long points = Long.parseLong(sco.trim());
				MyRecord record = table.get(form.get("idUser"));
				if (record == null) {
					record = new MyRecord(form.get("idUser"), null, null, null, points);
					table.put(form.get("idUser"), record);
				}
				record.setNom(form.get("name"));
				record.setExtra(form.get("extra"));
				if (points >= record.getPunts()) {
					record.setPunts(points);
					record.setData(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				}
			}
		} else if (!"getRecords".equals(action)) {
			t.setResult("UNKNOWN_ACTION");
			return t;
		}
		List<MyRecord> list = new ArrayList<>(table.values());
		list.sort((a, b) -> Long.compare(b.getPunts(), a.getPunts()));
		int rows = Math.min(list.size(), Integer.parseInt(form.get("rows")));
		MyRecord[] records = new MyRecord[rows];
		for (int n = 0; n < rows; n++) {
			MyRecord r = list.get(n);
			records[n] = new MyRecord(r.getIdUser(), r.getNom(), r.getExtra(), r.getData(), r.getPunts());
			records[n].setPosicio(n + 1);
		}
		t.setRecords(records);
		return t;
	}
}
