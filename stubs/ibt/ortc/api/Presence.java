package ibt.ortc.api;

/**
 * Stand-in for the ORTC messaging library's Presence type, which is not part of this source.
 * OnPresence only passes it on; no member of it is called here.
 */
public class Presence {
}
