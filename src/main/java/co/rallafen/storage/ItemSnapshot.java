package co.rallafen.storage;

/**
 * A snapshot of one table item, as handed to OnItemSnapshot.
 */
public class ItemSnapshot {
}
