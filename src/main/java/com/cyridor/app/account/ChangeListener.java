/*
 * Callback, with no arguments, that JobStatusMonitor calls whenever its tracked offer state
 * changes.
 */
package com.cyridor.app.account;

public interface ChangeListener
{
    public void onChanged();
}
