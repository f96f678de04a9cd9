package com.draranor.interfaces;

/**
 * The type of AdapterMessage's listener for deleting a message; nothing calls it, since the list's
 * swipe menu deletes (FragmentMessages).
 */
public interface InterfaceMessageDelete {
}
