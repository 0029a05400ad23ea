/*
 * Static helpers for checking the network, reading and copying streams, and finding a printer by
 * id.
 */
package com.caldavik.android.cloudprint.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldavik.android.cloudprint.http.cloudprint.Printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Utility {
	
	public static final int BUFFER_LENGTH = 1024;

	public static final boolean isInternetAvailable(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true whenever an active network exists; its connected state is not checked.
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		return (activeNetwork != null);
	}
	
	public static final String getStringFromStream(InputStream stream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_LENGTH];
		int counter;

		// Reads in 1024-byte chunks until end of stream; the stream is not closed here.
		while ((counter = stream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, counter);
		}

		// The bytes are decoded with the platform default charset.
		return new String(outputStream.toByteArray());
	}
	
	public static final Printer getPrinterById(String id, List<Printer> printerList) {
		Printer printer = null;
		// Scans the whole list, so with duplicate ids the last match wins; no match gives null.
		for (Printer p: printerList) {
			if (p.getId().equals(id)) {
				printer = p;
			}
		}
		return printer;
	}
	
	public static final void copyStream(InputStream in, OutputStream out) throws IOException {

		byte[] buffer = new byte[BUFFER_LENGTH];
		int counter;
		
		// Neither stream is flushed or closed here; the caller owns both.
		while ((counter = in.read(buffer)) != -1) {
			out.write(buffer, 0, counter);
		}
		
	}
}
