/*
 * Skips a fixed header of the wrapped stream in the constructor, then serves every read, available
 * and close call either from an InflaterInputStream over the remaining bytes or from the source
 * stream itself. The choice depends on a type field in that header. After close both streams are
 * null, so read() returns -1 and the array reads return 0.
 */
package com.ralnelia.translator.l10.main.file;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class DecInputStream extends InputStream {
	static final String ERR_TAG = "DecInputStream";
	static final boolean _DEBUG = true;

	public DecInputStream(InputStream is) throws IOException{
		mSrcIs = is;
		mZlibIs = null;
		skipToData();
	}

	public int available() throws IOException{
		if(mZlibIs != null){
			return mZlibIs.available();
		}
		else if(mSrcIs != null){
			return mSrcIs.available();
		}
		return 0;
	}

	public void close() throws IOException{
		if(mZlibIs != null){
			mZlibIs.close();
		}
		mZlibIs = null;
		if(mSrcIs != null){
			mSrcIs.close();
		}
		mSrcIs = null;
	}

	public int read(byte[] buffer) throws IOException{
		if(mZlibIs != null){
			return mZlibIs.read(buffer);
		}
		else if(mSrcIs != null){
			return mSrcIs.read(buffer);
		}
		return 0;
	}

	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException{
		if(mZlibIs != null){
			return mZlibIs.read(buffer, byteOffset, byteCount);
		}
		else if(mSrcIs != null){
			return mSrcIs.read(buffer, byteOffset, byteCount);
		}
		return 0;
	}

	public int read() throws IOException{
		if(mZlibIs != null){
			return mZlibIs.read();
		}
		else if(mSrcIs != null){
			return mSrcIs.read();
		}
		return -1;
	}

	public boolean markSupported(){
		return false;
	}

	/*	private */
	// Reads the file header; a header value of 400 marks zlib-compressed data
	private void skipToData() throws IOException {
		// The DataInputStream reads from the same source, so the header bytes it consumes are gone
		// from mSrcIs and the inflater built below starts at the first data byte.
		DataInputStream dis = new DataInputStream(mSrcIs);

		if(_DEBUG){
			Log.e(ERR_TAG, "+++101 mSrcIs=" + mSrcIs);
		}
		// Header layout as read here: 16 skipped bytes, a 4-byte big-endian type, 13 skipped
		// bytes, a 4-byte big-endian size, then 4 more skipped bytes, 41 bytes in all.
		dis.skip(8L);
		dis.skip(8L);
		int compressType = dis.readInt();
		if(_DEBUG){
			Log.e(ERR_TAG, "+++107 compressType=" + compressType);
		}
		dis.skip(13L);
		if(compressType == 400){
			mbCompressed = true;
		}
		mSrcDataSize = dis.readInt();
		dis.skip(4L);
		if(_DEBUG){
			Log.e(ERR_TAG, "+++114 mSrcDataSize=" + mSrcDataSize);
		}
		if(mbCompressed){
			if(_DEBUG){
				Log.e(ERR_TAG, "+++117 Comprssed DATA");
			}
			mZlibIs = new InflaterInputStream(mSrcIs);
		}
	}

	private InputStream mSrcIs;
	private InflaterInputStream mZlibIs;

	private boolean mbCompressed = false;
	private int mSrcDataSize;
}
