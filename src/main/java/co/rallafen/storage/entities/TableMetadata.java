package co.rallafen.storage.entities;

/**
 * The metadata that describes a table, as handed to OnTableMetadata.
 */
public class TableMetadata {
}
