package org.velreto.widgets;

/**
 * Marks the dialogs that a wrapper or console opens.
 */
public interface DialogInterface {
}
