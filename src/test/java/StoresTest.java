/*
 * Checks the record layouts of both RMS stores. Settings holds two one-byte records, sound and
 * then the level reached, which storeLevelNumber only raises: 4 then 2 keeps 4. hs.db holds two
 * records per level, 18 in all. Each pair is a 4-byte big-endian score, then the name as a 2-byte
 * length and its characters, so level 3 uses records 5 and 6.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class StoresTest {
	@Before
	public void host() throws Exception {
		GameHost.start();
	}

	@Test
	public void settingsStoreStartsWithSoundOnAndLevelOneAndOnlyRaisesTheLevel() throws Exception {
		assertTrue(SaveStore.isSoundOn());
		assertEquals(1, SaveStore.getLevelNumber());
		SaveStore.setSoundOn(false);
		SaveStore.storeLevelNumber(4);
		SaveStore.storeLevelNumber(2);
		RecordStore store = RecordStore.openRecordStore("Settings", false);
		assertEquals(2, store.getNumRecords());
		assertArrayEquals(new byte[] {70}, store.getRecord(1));
		assertArrayEquals(new byte[] {4}, store.getRecord(2));
		store.closeRecordStore();
		assertFalse(SaveStore.isSoundOn());
		assertEquals(4, SaveStore.getLevelNumber());
	}

	@Test
	public void highScoreStoreStartsWithMasterAndKeepsScoreAndNamePerLevel() throws Exception {
		for (int level = 1; level <= 9; level++) {
			assertEquals(55, HighScoreStore.getScore(level));
			assertEquals("Master", HighScoreStore.getName(level));
		}
		HighScoreStore.setScore(3, 21);
		HighScoreStore.setName(3, "Bo");
		RecordStore store = RecordStore.openRecordStore("hs.db", false);
		assertEquals(18, store.getNumRecords());
		assertArrayEquals(new byte[] {0, 0, 0, 55}, store.getRecord(1));
		assertArrayEquals(new byte[] {0, 0, 0, 21}, store.getRecord(5));
		assertArrayEquals(new byte[] {0, 2, 'B', 'o'}, store.getRecord(6));
		store.closeRecordStore();
		assertEquals(21, HighScoreStore.getScore(3));
		assertEquals("Bo", HighScoreStore.getName(3));
		try {
			// Levels outside 1 to 9 have no record and are refused with IllegalArgumentException.
			HighScoreStore.getScore(10);
			fail("level 10 has no record");
		} catch (IllegalArgumentException expected) {
		}
	}
}
