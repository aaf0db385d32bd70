// Stand-in for JIDE's commercial EditorContext, written from what this program calls.
package com.jidesoft.grid;

/**
 * Tells which cell editor a cell takes; this program's models give none.
 */
public class EditorContext {
}
