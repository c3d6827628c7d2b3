import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persistent storage of player's highscores in recordstore
 */
public class HighScoreStore {
    /** Recordstore containing player's highscores. 9 records for score and 9 records for name of a player. */
    private static RecordStore recordStore = null;

    /** Non-instantiable class */
    private HighScoreStore() {

    }

    /**
     * Opens the store on first use and seeds it when empty. Record ids start at 1, so level n
     * keeps its score in record 2n-1 and its name in record 2n, e.g. level 3 uses records 5 and 6.
     */
    private static void openStore() throws RecordStoreException, IOException {
        if (recordStore == null)
            recordStore = RecordStore.openRecordStore("hs.db", true);

        // Seeding adds score and name records in alternating pairs; reversing the two adds inside
        // the loop would swap every level's score and name ids.
        if (recordStore.getNumRecords() == 0) {
            // Every level starts with score 55 held by "Master", the same defaults the getters
            // return when reading fails.
            byte[] initialScore = encodeInt(55);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Names are stored with writeUTF so getName can read them back with readUTF.
            dos.writeUTF("Master");
            byte[] initialName = baos.toByteArray();

            for (int i = 0; i < 9; i++) {
                recordStore.addRecord(initialScore, 0, initialScore.length);
                recordStore.addRecord(initialName, 0, initialName.length);
            }
        }
    }

    /**
     * Clearing the field makes the next openStore reopen the store rather than use a closed
     * handle.
     */
    private static void closeStore() throws RecordStoreException {
        if (recordStore != null) {
            recordStore.closeRecordStore();
            recordStore = null;
        }
    }

    /**
     * Encodes the int as four big-endian bytes, e.g. 55 becomes 00 00 00 37.
     */
    private static byte[] encodeInt(int number) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(number);
        return baos.toByteArray();
    }

    /**
     * Expects at least four bytes; a shorter record makes readInt throw.
     */
    private static int decodeInt(byte[] input) throws IOException {
        int number = 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        DataInputStream dis = new DataInputStream(bais);
        number = dis.readInt();
        return number;
    }

    /**
     * Gets score for particular level of game.
     * @param level level of game to get score
     * @return score for specified level
     */
    public static int getScore(int level) {
        // Only levels 1 to 9 have records; any other level would map to a record id that was never
        // seeded.
        if (level < 1 || level > 9)
            throw new IllegalArgumentException("Level of game out of range: " + level);

        // Returned unchanged when opening, reading or decoding the store fails.
        int score = 55;

        try {
            openStore();
            // Odd record ids hold scores.
            byte[] encodedScore = recordStore.getRecord(level*2 - 1);
            score = decodeInt(encodedScore);
            closeStore();
        } catch (Exception ex) {
        }

        return score;
    }

    /**
     * Saves score for specified level of the game.
     * @param level level of game
     * @param score desired score for level
     */
    public static void setScore(int level, int score) {
        if (level < 1 || level > 9)
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);

        try {
            openStore();
            byte[] encodedScore = encodeInt(score);
            // A failed write leaves the old score in place and gives the caller no sign of it.
            recordStore.setRecord(level*2 - 1, encodedScore, 0, encodedScore.length);
            closeStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Gets name of the player who owns specified score for particular level of the game.
     * @param level level of game to get name
     * @return name of the player
     */
    public static String getName(int level) {
        if (level < 1 || level > 9)
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);

        // Returned unchanged when the record cannot be read.
        String name = "Master";

        try {
            openStore();
            // Even record ids hold names.
            byte[] encodedName = recordStore.getRecord(level*2);
            ByteArrayInputStream bais = new ByteArrayInputStream(encodedName);
            DataInputStream dis = new DataInputStream(bais);
            name = dis.readUTF();
            closeStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return name;
    }

    /**
     * Saves name of the player who owns specified score for particular level of the game.
     * @param level level of the game
     * @param name desired name of the player
     */
    public static void setName(int level, String name) {
        if (level < 1 || level > 9)
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);

        try {
            openStore();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // writeUTF prefixes the text with its two-byte length, so the record holds that prefix
            // plus the encoded name.
            dos.writeUTF(name);
            byte[] encodedName = baos.toByteArray();
            recordStore.setRecord(level*2, encodedName, 0, encodedName.length);
            closeStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
