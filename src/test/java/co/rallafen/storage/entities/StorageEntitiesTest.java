/*
 * Checks three storage entities. Heartbeat must refuse out-of-range fails and time with a
 * StorageException and keep its last values. Key must map each KeySchema to its name and data-type
 * name, leaving an absent secondary out. Throughput must keep a null write entry.
 */
package co.rallafen.storage.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import co.rallafen.storage.StorageRef.StorageDataType;
import co.rallafen.storage.ext.StorageException;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.util.HashMap;
import java.util.Map;

public class StorageEntitiesTest {

	/**
	 * Runs the setting, requires a StorageException and compares its message exactly, so any
	 * change of wording fails the test too.
	 */
	private static void assertRejected(String message, ThrowingRunnable setting) {
		assertEquals(message, assertThrows(StorageException.class, setting).getMessage());
	}

	@Test
	public void heartbeatTakesSettingsWithinTheirRanges() throws StorageException {
		Heartbeat heartbeat = new Heartbeat(true, 1, 60);
		heartbeat.setFails(6);
		heartbeat.setTime(10);
		assertEquals(Integer.valueOf(6), heartbeat.getFails());
		assertEquals(Integer.valueOf(10), heartbeat.getTime());

		String failsMessage = "Parameter 'fails' must be between 1 and 6.";
		String timeMessage = "Parameter 'time' must be between 10 and 60.";
		// Both bounds are inclusive: 0 and 7 lie just outside 1..6, as 9 and 61 lie just outside
		// 10..60.
		assertRejected(failsMessage, () -> heartbeat.setFails(0));
		assertRejected(failsMessage, () -> heartbeat.setFails(7));
		assertRejected(timeMessage, () -> heartbeat.setTime(9));
		assertRejected(timeMessage, () -> heartbeat.setTime(61));
		// The four refused calls left the last accepted values, 6 and 10, in place.
		assertEquals(Integer.valueOf(6), heartbeat.getFails());
		assertEquals(Integer.valueOf(10), heartbeat.getTime());

		// The constructor checks fails before time.
		assertRejected(failsMessage, () -> new Heartbeat(true, 0, 0));
	}

	@Test
	public void keyMapsItsSchemasAndLeavesAnUnsetSecondaryOut() {
		Map<String, Object> primary = new HashMap<String, Object>();
		primary.put("name", "id");
		primary.put("dataType", "STRING");
		Map<String, Object> secondary = new HashMap<String, Object>();
		secondary.put("name", "timestamp");
		secondary.put("dataType", "NUMBER");

		// The expected maps hold the plain strings "STRING" and "NUMBER", so the data type must be
		// stored as the enum's name.
		Map<String, Object> both = new Key(new KeySchema("id", StorageDataType.STRING),
				new KeySchema("timestamp", StorageDataType.NUMBER)).map();
		assertEquals(primary, both.get("primary"));
		assertEquals(secondary, both.get("secondary"));

		Map<String, Object> primaryOnly = new Key(new KeySchema("id", StorageDataType.STRING)).map();
		assertEquals(primary, primaryOnly.get("primary"));
		// With one schema the key must be missing, not mapped to null; containsKey tells the two
		// apart where get would not.
		assertFalse(primaryOnly.containsKey("secondary"));
	}

	@Test
	public void throughputMapsReadAndWriteKeepingNull() {
		Map<String, Object> map = new Throughput(5, null).map();
		assertEquals(5, map.get("read"));
		assertNull(map.get("write"));
		// Size 2 proves write is present with a null value, unlike Key's unset secondary, which is
		// left out.
		assertEquals(2, map.size());
	}
}
