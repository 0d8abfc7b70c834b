package co.rallafen.storage.ext;

/**
 * Checked exception carrying only a message, thrown by Heartbeat's range-checking setters.
 */
public class StorageException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}
}
