/*
 * Byte output stream whose reset drops a buffer grown past its initial size and returns to the
 * preallocated array. For example, 1500 bytes written into 1024 grow the buffer, and reset
 * restores the 1024 array.
 */
package com.elrorix.midi.util;

import java.io.ByteArrayOutputStream;

public class ReusableByteArrayOutputStream extends ByteArrayOutputStream {
	
	private static final int DEFAULT_BUFFER_LIMIT = 1024;
	
	private final byte[] fixedSizeBuffer;
    
	public ReusableByteArrayOutputStream(int bufferSize) {
		super(bufferSize);
		fixedSizeBuffer = new byte[bufferSize];
		this.buf = fixedSizeBuffer;
	}
	
	public ReusableByteArrayOutputStream() {
		this(DEFAULT_BUFFER_LIMIT);
	}
	
	@Override
	public synchronized void reset() {
        super.reset();
        
        if (buf.length > fixedSizeBuffer.length) {
        	buf = fixedSizeBuffer;
        }
    }
}
