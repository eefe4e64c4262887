/*
 * Maps an ErrorCode to the text of its error toast.
 */
package com.cyridor.network;

public interface StringResolver {
	public String resolve(ErrorCode id);
}
