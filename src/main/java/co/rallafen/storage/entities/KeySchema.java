/*
 * Describes one key attribute by name and StorageRef data type, and maps it to "name" plus the
 * enum constant's name as "dataType".
 */
package co.rallafen.storage.entities;

import co.rallafen.storage.StorageRef;

import java.util.HashMap;
import java.util.Map;

public class KeySchema implements IORMapping {
	private String name;
	private StorageRef.StorageDataType dataType;

	String getName() {
		return this.name;
	}

	void setName(String name) {
		this.name = name;
	}

	StorageRef.StorageDataType getDataType() {
		return this.dataType;
	}

	void setDataType(StorageRef.StorageDataType dataType) {
		this.dataType = dataType;
	}

	@SuppressWarnings("unused")
	private KeySchema() {
	}

	public KeySchema(String name, StorageRef.StorageDataType dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	@Override
	public Map<String, Object> map() {
		Map<String, Object> keySchemaMap = new HashMap<String, Object>();
		keySchemaMap.put("name", this.getName());
		// The data type is stored as its enum name string, so a null dataType makes map() throw.
		keySchemaMap.put("dataType", this.getDataType().name());
		return keySchemaMap;
	}
}
