package co.rallafen.storage;

/**
 * A reference to the storage. Of it, only the key data types are used here.
 */
public class StorageRef {

	/**
	 * Data type of a table key; KeySchema.map() stores its name.
	 */
	public enum StorageDataType {
		STRING, NUMBER
	}
}
