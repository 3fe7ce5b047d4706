/*
 * Robolectric tests of the local database kept by DatabaseHandler: photo entries, user rows, and
 * restoring the database from a backup file on external storage. JUnit makes a new test instance
 * per test, so each test gets its own handler, and the assertions follow counts and highest ids
 * after each insert, update and delete.
 */
package com.zalvalia.pinasconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final DatabaseHandler db = new DatabaseHandler(context);

	@Test
	public void localEntries() {
		db.createPCData(new PCConnectDataEntry(1, "Beach", "01012026101010"));
		db.createPCData(new PCConnectDataEntry(2, "Market", "02012026101010"));
		assertEquals("Market", db.getPCData(2).get_title());
		assertNull(db.getPCData(9));
		// updatePCData returns the number of rows changed, one here because id 1 exists.
		assertEquals(1, db.updatePCData(new PCConnectDataEntry(1, "Bay", "03012026101010")));

		List<PCConnectDataEntry> all = db.getAllPCData();
		// The list puts id 2 before the updated id 1, so it is not in ascending id order, and
		// these index-based checks depend on that order.
		assertEquals(2, all.get(0).getid());
		assertEquals("Bay", all.get(1).get_title());
		assertEquals("03012026101010", all.get(1).get_photo());
		assertEquals(2, db.getDropsPCCount());
		// getMaxID is the highest id, 2 here, and falls to 1 once entry 2 is deleted below.
		assertEquals(2, db.getMaxID());

		db.deletePCData(all.get(0));
		assertEquals(1, db.getDropsPCCount());
		assertEquals(1, db.getMaxID());
		db.deleteAllPCData();
		assertEquals(0, db.getDropsPCCount());
	}

	@Test
	public void localUser() {
		// Each id is one more than the current getMaxUser, so on an empty store the users get 1
		// and 2, which the later getMaxUser check expects.
		db.createPCUserData(new PCUserDataEntry(db.getMaxUser() + 1, "ana@example.com", "pw", "Ana", "Cruz"));
		db.createPCUserData(new PCUserDataEntry(db.getMaxUser() + 1, "ben@example.com", "pw", "Ben", "Reyes"));
		List<PCUserDataEntry> users = db.getAllPCUser();
		assertEquals("ben@example.com", users.get(1).get_email());
		assertEquals("Reyes", users.get(1).get_lastname());
		assertEquals(2, db.getPCUserCount());
		assertEquals(2, db.getMaxUser());

		db.deleteAllPCUser();
		assertEquals(0, db.getPCUserCount());
	}

	@Test
	public void importDatabaseRestoresBackupOnlyWhenOneExists() throws Exception {
		db.createPCData(new PCConnectDataEntry(1, "Beach", "01012026101010"));
		// With no backup file yet, importDatabase returns false and the live Beach row is
		// untouched.
		assertFalse(db.importDatabase());
		assertEquals("Beach", db.getPCData(1).get_title());

		File backup = new File(Environment.getExternalStorageDirectory(),
				"K2Files/Drops/Database/safebase.db");
		assertTrue(backup.getParentFile().mkdirs());
		// Copies the live database file, which still holds Beach, to the backup path that
		// importDatabase reads.
		Files.copy(context.getDatabasePath("pinasconnect").toPath(), backup.toPath());
		db.deleteAllPCData();
		db.createPCData(new PCConnectDataEntry(2, "Market", "02012026101010"));

		// Restoring discards the newer Market row and brings back the single backed-up Beach row.
		assertTrue(db.importDatabase());
		List<PCConnectDataEntry> all = db.getAllPCData();
		assertEquals(1, all.size());
		assertEquals("Beach", all.get(0).get_title());
	}
}
