package co.rallafen.storage.ext;

/**
 * Callback that receives a message, a Double cost and a table name string.
 */
public interface OnTableCreation {
	void run(String message, Double cost, String table);
}
