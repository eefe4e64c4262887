/*
 * Callback run when the user confirms a dialog's positive choice.
 */
package com.cyridor.ui.dialog;

public interface ConfirmAction {
    void run();
}
