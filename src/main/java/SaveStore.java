/*
 * Keeps two one-byte records in the Settings record store: record 1 holds the sound setting and
 * record 2 the highest level reached. Every access opens the store, seeding both records on first
 * use, and closes it again.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {

	/**
	 * Record 1 stores the element at index 0 for on and index 1 for off. Record 2 stores index 2,
	 * which writeValue overwrites with the level before writing.
	 */
	private static final byte[] defaultRecord = {84, 70, 1};
	private static RecordStore store = null;

	private static void openStore() throws RecordStoreException {
		if (store == null) {
			store = RecordStore.openRecordStore("Settings", true);
		}
		// Records in a new store get ids in the order they are added, so these become 1 and 2.
		if (store.getNumRecords() == 0) {
			store.addRecord(defaultRecord, 0, 1);
			store.addRecord(defaultRecord, 2, 1);
		}
	}

	private static void closeStore() throws RecordStoreException {
		if (store != null) {
			store.closeRecordStore();
			store = null;
		}
	}

	public static boolean isSoundOn() {
		try {
			return readValue(1);
		} catch (Exception e) {
			return false;
		}
	}
	
	public static int getLevelNumber() throws RecordStoreException {
		openStore();
		byte [] ar = store.getRecord(2);
		int level = 1;
		if (ar != null) {
			level = ar[0];
		}
		closeStore();
		GameMIDlet.log("getLevelNumber...  " + level);
		return level;
	}

	public static void setSoundOn(boolean value) {
		try {
			writeValue(1, value, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void storeLevelNumber(int newLevel) {
		try {
			// Only a higher level is written; getLevelNumber closes the store and writeValue
			// reopens it.
			if (newLevel > getLevelNumber()) {
				writeValue(2, true, newLevel);
				GameMIDlet.log("storeLevelNumber...  " + newLevel);
				Drawable.levelStored = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writeValue(int id, boolean value, int level) throws RecordStoreException {
		openStore();
		if (id != 1 && id != 2) {
			closeStore();
			throw new IllegalArgumentException("SaveStore.writeValue - invalid id: " + id);
		}
		if (id == 2) {
			// The level is cast to a byte, so only values up to 127 read back unchanged.
			defaultRecord[2] = (byte) level;
			store.setRecord(id, defaultRecord, 2, 1);
		} else if (value) {
			store.setRecord(id, defaultRecord, 0, 1);
		} else {
			store.setRecord(id, defaultRecord, 1, 1);
		}
		closeStore();
	}
	
	private static boolean readValue(int id) throws RecordStoreException {
		openStore();
		boolean value = false;
		switch (id) {
		case 1:
			byte [] ar = store.getRecord(id);
			if (ar != null && ar.length == 1){
				value = defaultRecord[0] == ar[0];
			}
			break;
		default:
			closeStore();
			throw new IllegalArgumentException("SaveStore.readValue - invalid id: " + id);
		}
		closeStore();
		return value;
	}
	
	
}
