/*
 * Holds a byte array reference, stored and returned without copying.
 */
package com.bribeza.androidsdk.util;

public class ByteArray {

	private final byte[] array;
	public byte[] get() { return array; }
	
	/**
	 * Null is accepted and later returned by get.
	 */
	public ByteArray (byte[] array) {
		this.array = array;
	}
}
