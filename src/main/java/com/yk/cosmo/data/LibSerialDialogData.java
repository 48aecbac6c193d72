/*
 * Holds a url and its content text, with no parsing logic.
 */
package com.yk.cosmo.data;

public class LibSerialDialogData {

	public String url;
	public String content;
	
}
