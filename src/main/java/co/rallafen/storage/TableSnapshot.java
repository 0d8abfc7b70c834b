package co.rallafen.storage;

/**
 * A snapshot of a table, as handed to OnTableSnapshot.
 */
public class TableSnapshot {
}
