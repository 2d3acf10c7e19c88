/*
 * Fetches a score table from a records server on a background thread and keeps the result for the
 * caller to read. onGetRecords posts the action, row count and game code, plus the player's id,
 * name, extra and encoded score when the score is not negative. It then parses the JSON reply into
 * RecordTransport and stores the entries through setRecords. The worker thread calls the
 * RecordInterface with "RECORDS_BUSY" when it starts and "RECORDS_COMPLITED" when it ends. Callers
 * then read status, records and score from this object.
 */
package com.jalvotra.myrecord.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RecordConnector {

    private final String RECORDS_JDK_VERSION = "v2.0.6";

    /**
     * status starts OK, becomes BUSY when a request starts, and becomes OK or ERROR when it ends.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_BUSY = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * The system property "records.url" can override the built-in default base address; each
     * request adds "apis" to it.
     */
    public static final String RECORDS_URL = System.getProperty("records.url", "https://records.example/recordsweb2");

    /**
     * Sent as "rows", the number of entries asked from the server.
     */
    public static final int MAX_RECORDS = 20;

    private Gson json = null;
    /**
     * Set by onGetRecords on the calling thread and cleared by the worker thread, so only one
     * request runs at a time.
     */
    private boolean busy = false;
    /**
     * Sent with each request and replaced whenever a response brings a new session id.
     */
    private String sessionId = null;

    private MyRecord[] records = null;
    private String codeGame = null;

    private String idUser = null;
    private String name = null;
    private String extra = null;

    private long score = 0;
    private long lastScore = 0;

    private int status = STATUS_OK;

    /**
     * The anonymous Runnable needs this reference, since `this` inside it is the Runnable.
     */
    private RecordConnector oThis = this;
    private RecordInterface activity = null;

    public RecordConnector(
            RecordInterface view,
            String idUser,
            String name,
            String extra,
            long score,
            String codeGame
    ) {

        this.activity = view;

        // An empty id is replaced by a random UUID, so isMyRecord always has an id to match
        // against.
        this.idUser = (StringUtils.isEmpty(idUser) ? UUID.randomUUID().toString() : idUser);
        this.score = score;
        this.name = name;
        this.codeGame = codeGame;
        this.extra = extra;

        // Gson only maps @Expose fields, so any new field in MyRecord or RecordTransport needs
        // that annotation to travel.
        this.json = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

    }

    public void onGetRecords(final String API) {

        // A second call while a request runs returns at once and no callback is sent for it.
        if (busy) return;
        busy = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                status = STATUS_BUSY;

                // Cleared first, so getNumRecords returns 0 while the request runs.
                records = null;

                // Runs on the worker thread, not on the thread that called onGetRecords.
                activity.onRecordHandle(
                        oThis,
                        "RECORDS_BUSY",
                        null
                );

                ErrorEx err = new ErrorEx();

                String url = FileUtils.concatFolder(RECORDS_URL, "apis");
                String usName = null;
                String sco = null;
                Map<String, Object> m = new HashMap<String, Object>();

                usName = name;

                if (StringUtils.isEmpty(usName)) {
                    usName = "noname";
                }

                m.put("action", API);
                m.put("rows", RecordConnector.MAX_RECORDS);
                m.put("game", codeGame);

                // With a negative score only action, rows and game are sent. A score of 0 still
                // sends the player fields.
                if (score >= 0) {

                    sco = NumberToString.toString(score);

                    m.put("idUser", idUser);
                    m.put("name", usName);
                    m.put("extra", extra);
                    // The same score digits go through CriptUtils.bookCript for "sco" and through
                    // CriptUtils.md5Cript for "crc".
                    m.put("sco", CriptUtils.bookCript(sco, err));
                    m.put("crc", CriptUtils.md5Cript(sco));

                }

                // Failures are collected in err instead of being thrown, and the steps below check
                // err before going on.
                HttpURLConnection conn = HttpUtils.requestUrlConnection(url
                        , 1
                        , HttpUtils.encodeParams(m)
                        , null, sessionId
                        , 5000, err);

                String newSession = HttpUtils.getSessionId(conn);
                // A response without a session id keeps the previous one.
                if (StringUtils.isEmpty(newSession) == false) {
                    sessionId = newSession;
                }

                InputStream is = HttpUtils.getInputStream(conn, url, err);

                String content = null;

                // The body is read only when there is a stream and no error so far; otherwise
                // content stays null and t stays null.
                if (is != null && err.getError() == null) {
                    content = StreamUtils.inputStreamToString(is, "utf-8", err);
                }

                RecordTransport t = null;

                // The connection is closed after the body is read and before parsing.
                HttpUtils.disconnect(conn, err);

                if (content != null) {
                    // Every parse failure is recorded as the same JSON_ERROR, so status can only
                    // tell error from success.
                    try {
                        t = json.fromJson(content, RecordTransport.class);
                    } catch (JsonSyntaxException ex) {
                        err.setError(
                                "JSON_ERROR",
                                "DESCRIPTION: Error de serialització",
                                "CODE: SYNTAX_ERROR",
                                "EXCEPTION: " + ex.getMessage()
                        );
                    } catch (JsonIOException ex) {
                        err.setError(
                                "JSON_ERROR",
                                "DESCRIPTION: Error de serialització",
                                "CODE: SYNTAX_ERROR",
                                "EXCEPTION: " + ex.getMessage()
                        );
                    } catch (IllegalArgumentException ex) {
                        err.setError(
                                "JSON_ERROR",
                                "DESCRIPTION: Error de serialització",
                                "CODE: SYNTAX_ERROR",
                                "EXCEPTION: " + ex.getMessage()
                        );
                    } catch (Exception ex) {
                        err.setError(
                                "JSON_ERROR",
                                "DESCRIPTION: Error de serialització",
                                "CODE: SYNTAX_ERROR",
                                "EXCEPTION: " + ex.getMessage()
                        );
                    }
                }

                // Records are kept only when nothing failed and a transport was parsed. Otherwise
                // records stays null from the start of the request.
                if (err.getError() == null && t != null) {
                    records = setRecords(t.getRecords());
                    status = STATUS_OK;
                } else {
                    status = STATUS_ERROR;
                }

                // busy is cleared before the completion callback, so the handler can start another
                // request straight away.
                busy = false;

                activity.onRecordHandle(
                        oThis,
                        "RECORDS_COMPLITED",
                        null
                );

            }
        });
        thread.start();

    }

    // Copies the received records and appends the own score when it is not among them
    private MyRecord[] setRecords(MyRecord[] array) {

        // Filled here and published by the caller once complete, so no reader sees empty slots.
        MyRecord[] records;
        boolean exists = false;

        // A reply without records is treated as an empty list.
        if (array == null) {
            array = new MyRecord[0];
        }

        // The loop checks every entry and does not stop at the first match.
        for (int n = 0; n < array.length; n++) {
            if (array[n].getIdUser().equals(idUser)) {
                exists = true;
            }
        }

        // A zero score never adds the local player.
        if (score == 0) {
            exists = true;
        }

        // Example: 20 entries without this idUser and a score of 150 give 21 slots. The last slot
        // holds the local player with null data and position 0.
        if (exists) {
            records = new MyRecord[array.length];
        } else {
            records = new MyRecord[array.length + 1];
        }

        for (int n = 0; n < array.length; n++) {
            records[n] = array[n];
        }

        if (!exists) {
            // The current name is used as stored here, without the setNom handling.
            records[records.length - 1] = new MyRecord(
                    idUser,
                    name,
                    extra,
                    null,
                    score
            );
        }

        return records;

    }

    public int getNumRecords() {
        // Counts entries up to the first null slot.
        int num = 0;
        if (records != null) {
            for (int n = 0; n < records.length; n++) {
                if (records[n] == null) break;
                num++;
            }
        }
        return num;
    }

    public MyRecord getRecord(int index) {
        // An out-of-range index or an empty list gives null instead of an exception.
        if (records == null || index < 0 || index >= records.length) return null;
        return records[index];
    }

    public boolean isMyRecord(MyRecord record) {
        if (record == null) return false;
        return idUser.equals(record.getIdUser());
    }

    /**
     * Renames this player's entries already in the loaded list, so the display matches without a
     * new request.
     */
    public void setName(String name) {
        this.name = name;
        if (records == null) return;
        for (int n = 0; n < records.length; n++) {
            if (isMyRecord(records[n])) {
                records[n].setNom(name);
            }
        }
    }

    private String getRecordsAsString() {
        StringBuilder sb = new StringBuilder();
        if (records != null) {
            for (int n = 0; n < records.length; n++) {
                // One line per entry, for example "#0 name - 150".
                sb.append("#" + n + " " + records[n].getNom() + " - " + records[n].getPunts() + "\n");
            }
        }
        return sb.toString();
    }

    public void showRecords() {

        // The interface object must also be an Activity, or this cast throws ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);
        builder.setTitle("Records");
        builder.setMessage(getRecordsAsString());
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    public String getVersion() {
        return RECORDS_JDK_VERSION;
    }

    /**
     * lastScore keeps only the latest increment, while score adds it up. Example: a score of 100
     * plus 30 gives score 130 and lastScore 30.
     */
    public void incScore(int points) {
        lastScore = points;
        score += points;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Sets both values to points, so lastScore equals score after this call.
     */
    public void setScore(int points) {
        score = points;
        lastScore = points;
    }

    public String getExtra() {
        return extra;
    }

    public long getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public long getLastScore() {
        return lastScore;
    }

    public String getIdUser() {
        return idUser;
    }

    public boolean isStatusOk() {
        return status == STATUS_OK;
    }

    public boolean isStatusError() {
        return status == STATUS_ERROR;
    }

    public boolean isStatusBusy() {
        return status == STATUS_BUSY;
    }

    public int getStatus() {
        return status;
    }

}
