package co.rallafen.storage.ext;

import co.rallafen.storage.entities.TableMetadata;

/**
 * Callback that receives a TableMetadata instance, passed as its tableSchema parameter.
 */
public interface OnTableMetadata {
	void run(TableMetadata tableSchema);
}
