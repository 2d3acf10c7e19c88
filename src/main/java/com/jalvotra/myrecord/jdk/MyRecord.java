/*
 * Holds one leaderboard entry: player id, name, score, date text, position and an extra string.
 * Gson fills it from server replies, and RecordConnector also builds one for the local player.
 */
package com.jalvotra.myrecord.jdk;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class MyRecord {

    @Expose private String nom = null;
    @Expose private long punts = 0;
    @Expose private String data = null;
    /**
     * The constructor does not set this, so it stays 0 unless the server reply or setPosicio
     * supplies it.
     */
    @Expose private int posicio = 0;
    @Expose private String idUser = null;
    @Expose private String extra = null;

    public MyRecord() {
    }

    /**
     * The name is stored as given here. setNom instead passes it through StringUtils.copy with 12.
     */
    public MyRecord(String idUser, String name, String extra, String data, long points) {

        this.idUser = idUser;
        nom = name;
        this.data = data;
        punts = points;
        this.extra = extra;

    }

    public String getData() {
        return data;
    }

    public String getNom() {
        return StringUtils.notNull(nom);
    }

    public int getPosicio() {
        return posicio;
    }

    public long getPunts() {
        return punts;
    }

    public void setNom(String name) {
        nom = StringUtils.copy(name, 12);
    }

    public void setPosicio(int position) {
        posicio = position;
    }

    public void setPunts(long points) {
        punts = points;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    @Override
    public String toString() {
        return "RECORD";
    }
}
