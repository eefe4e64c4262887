/*
 * Single-method callback reporting a selected action as an int code.
 */
package com.cyridor.app.account;

public interface SelectionListener {
    void onSelected(int action);
}
