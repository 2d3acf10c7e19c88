package com.jalvotra.myrecord.jdk;

import com.google.gson.annotations.Expose;

/**
 * Utilitzat internament per parsejar els missatges d'informació
 * emmagatzemats en format JSON que s'intercanvien amb el servidor.
 * <p>
 * En l'addició d'interoperar una propietat cal tenir en compte tenir
 * activada l'opció '@Expose' per poder incloure les propietats en el
 * procés de decodificació.
 * <p>
 * El mètode "clearArray" buida totes les posicions d'un array.
 */
@SuppressWarnings({"unused"})
public class RecordTransport {

    /**
     * Propietat per passar una resposta al servidor o també es pot utilitzar
     * per obtenir la resposta del servidor.
     */
    @Expose
    private String api = null;

    /**
     * Propietat utilitzada per obtenir el resultat d'una operació enviada al
     * servidor.
     */
    @Expose
    private String result = null;

    /**
     * Propietat utilitzada per guardar un registre individual.
     */
    @Expose
    private MyRecord record = null;

    /**
     * Propietat per obtindre la informació dels registros obtinguts en el registro
     * central.
     */
    @Expose
    private MyRecord[] records = null;

    // Nulls every slot in place and keeps the length. A null array is ignored, and no field of
    // this object changes.
    public void clearArray(Object[] array) {
        if (array == null) return;
        for (int n = 0; n < array.length; n++) {
            array[n] = null;
        }
    }

    public void clear() {
        // Only the references are dropped. Arrays already returned by getRecords keep their
        // contents.
        records = null;
        record = null;
        api = null;
        result = null;
    }

    public String getApi() {
        return api;
    }

    public MyRecord getRecord() {
        return this.record;
    }

    // Returns the held array itself. RecordConnector copies its entries into a new array before
    // keeping them.
    public MyRecord[] getRecords() {
        return records;
    }

    public String getResult() {
        return result;
    }

    public void setApi(String value) {
        api = value;
    }

    public void setRecord(MyRecord value) {
        this.record = value;
    }

    // Stores the given array as is. Later changes to it are visible here.
    public void setRecords(MyRecord[] value) {
        records = value;
    }

    public void setResult(String value) {
        result = value;
    }

}
