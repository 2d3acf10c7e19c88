/*
 * Callback the connector calls with itself, a message and data.
 */
package com.jalvotra.myrecord.jdk;

public interface RecordInterface {

    void onRecordHandle(
            RecordConnector view,
            String msg,
            String data
    );

}
