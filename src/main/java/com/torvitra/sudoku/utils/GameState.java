/*
 * Holds sudoku settings and results: the selected difficulty, a saved game string, the difficulty
 * the current game started with, and a record per difficulty with a flag marking it as pending
 * sync. write and read move these as a version int followed by the fields in a fixed order. They
 * go through AES cipher streams when a key was given and the ciphers initialised, and as plain
 * data otherwise. getRecord, setRecord and the sync methods use the selected difficulty, while
 * setGameRecord and getGameRecord use the one fixed by startGame.
 */
package com.torvitra.sudoku.utils;

import com.torvitra.sudoku.classes.Difficulty;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class GameState
{
    /**
     * write puts this first, and read changes nothing when the stored value differs.
     */
    private static final int Version = 1;

    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;    
    private byte[] rawKey = null;

    private Difficulty difficulty;
    private String game;
    private Difficulty gameDifficulty;
    /**
     * Both arrays are indexed by Difficulty ordinal and sized to the number of Difficulty values,
     * so reordering that enum changes which difficulty a saved slot belongs to.
     */
    private int records[];
    private boolean syncRecord[];

    public GameState(byte[] rawKey)
    {
        this.rawKey = rawKey;
        if (rawKey != null) initCipher();
        
        difficulty = Difficulty.MITJANA;
        game = null;
        gameDifficulty = Difficulty.MITJANA;

        records = new int[Difficulty.values().length];
        syncRecord = new boolean[records.length];
        for (int i = 0; i < records.length; i++)
        {
            records[i] = 0;
            syncRecord[i] = false;
        }
    }

    /**
     * If the key is rejected or AES is unavailable, both ciphers end up null and write and read
     * use unencrypted streams.
     */
    private void initCipher()
    {
        SecretKeySpec skeySpec;

        try
        {
            skeySpec = new SecretKeySpec(rawKey, "AES");
            encryptCipher = Cipher.getInstance("AES");
            decryptCipher = Cipher.getInstance("AES");
            encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec);            
            decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec);                    
        }
        catch (Exception ex)
        {
            encryptCipher = null;
            decryptCipher = null;
        }
    }
    
    public int getRecord()
    {
        return records[difficulty.ordinal()];
    }

    public void setRecord(int record)
    {
        records[difficulty.ordinal()] = record;
    }

    public int getGameRecord()
    {
        return records[gameDifficulty.ordinal()];
    }
    
    public boolean updateRecord()
    {
        return syncRecord[difficulty.ordinal()];
    }

    /**
     * The flag stores the inverse of the argument, so passing true clears the pending sync for the
     * selected difficulty.
     */
    public void setRecordUpdated(boolean updated)
    {
        syncRecord[difficulty.ordinal()] = !updated;
    }

    /**
     * Stores record for the current game's difficulty and marks it for sync only when none exists
     * (0) or the new value is larger. For example, with 500 stored, 400 is rejected and 600
     * accepted. Returns whether it was stored.
     */
    public boolean setGameRecord(int record)
    {
        boolean ok = records[gameDifficulty.ordinal()] == 0 || records[gameDifficulty.ordinal()] < record;

        if (ok)
        {
            records[gameDifficulty.ordinal()] = record;
            syncRecord[gameDifficulty.ordinal()] = true;

        }
        return ok;
    }

    public void write(OutputStream os)
    {
        DataOutputStream dos = null;
        
        try
        {
            // Closing the CipherOutputStream in finally completes the last cipher block, and
            // closing dos also closes os.
            dos = encryptCipher != null ? new DataOutputStream(new CipherOutputStream(os, encryptCipher)) : new DataOutputStream(os);
            dos.writeInt(Version);
            // A null game is written as an empty string, which read turns back into null.
            if (game != null) dos.writeUTF(game);
            else dos.writeUTF("");
            dos.writeInt(difficulty.ordinal());
            dos.writeInt(gameDifficulty.ordinal());
            for (int i = 0; i < records.length; i++)
            {
                dos.writeInt(records[i]);
                dos.writeBoolean(syncRecord[i]);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (dos != null)
            {
                try { dos.flush(); }
                catch (Exception ex) { ex.printStackTrace(); }
                try { dos.close(); }
                catch (Exception ex) { ex.printStackTrace(); }                
            }
        }        
    }

    public void read(InputStream is)
    {
        DataInputStream dis;
        
        try
        {
            // Fields must be read in the order write produced them. An exception partway, such as
            // an out-of-range difficulty ordinal, is only printed, and fields already read keep
            // their new values.
            dis = decryptCipher != null ? new DataInputStream(new CipherInputStream(is, decryptCipher)) : new DataInputStream(is);
            if (Version == dis.readInt())
            {
                game = dis.readUTF(); if (game.length() == 0) game = null;
                difficulty = Difficulty.values()[dis.readInt()];
                gameDifficulty = Difficulty.values()[dis.readInt()];
                for (int i = 0; i < records.length; i++)
                {
                    records[i] = dis.readInt();
                    syncRecord[i] = dis.readBoolean();
                    // A negative stored record is not valid: it is reset to zero with no pending sync.
                    if (records[i] < 0)
                    {
                        records[i] = 0;
                        syncRecord[i] = false;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public Difficulty getDifficulty()
    {
        return this.difficulty;
    }

    public String getGame()
    {
        return this.game;
    }

    public Difficulty getGameDifficulty()
    {
        return this.gameDifficulty;
    }
    
    public void setDifficulty(Difficulty difficult)
    {
        this.difficulty = difficult;
    }

    public void setGame(String game)
    {
        this.game = game;
    }

    /**
     * Clears the saved game and copies the selected difficulty into the one that setGameRecord and
     * getGameRecord use until the next call.
     */
    public void startGame()
    {
        this.game = null;
        this.gameDifficulty = this.difficulty;
    }
}
