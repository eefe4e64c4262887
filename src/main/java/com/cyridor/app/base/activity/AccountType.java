/*
 * Lists the two kinds of account an account can be: personal or corporate.
 */
package com.cyridor.app.base.activity;

public enum AccountType {
	
	PERSONAL, CORPORATE

}
