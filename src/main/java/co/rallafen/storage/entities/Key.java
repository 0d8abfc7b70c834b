/*
 * Pairs a required primary key schema with an optional secondary one, and nests each schema's own
 * map under "primary" and "secondary".
 */
package co.rallafen.storage.entities;

import java.util.HashMap;
import java.util.Map;

public class Key implements IORMapping {
	private KeySchema primaryKey;
	private KeySchema secondaryKey;

	public Key(KeySchema primaryKey) {
		this.primaryKey = primaryKey;
	}

	public Key(KeySchema primaryKey, KeySchema secondaryKey) {
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
	}

	KeySchema getPrimaryKey() {
		return this.primaryKey;
	}

	void setPrimaryKey(KeySchema primaryKey) {
		this.primaryKey = primaryKey;
	}

	KeySchema getSecondaryKey() {
		return this.secondaryKey;
	}

	void setSecondaryKey(KeySchema secondaryKey) {
		this.secondaryKey = secondaryKey;
	}

	@Override
	public Map<String, Object> map() {
		// The primary schema must be set, because its map() is called unconditionally; a null
		// secondary only omits the "secondary" entry.
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put("primary", this.getPrimaryKey().map());

		if (this.getSecondaryKey() != null)
			keyMap.put("secondary", this.getSecondaryKey().map());

		return keyMap;
	}
}
