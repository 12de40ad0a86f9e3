/*
 * Reads a whole asset into a string: it copies the stream into memory in 8 KB chunks, then decodes
 * all the bytes as UTF-8 at once.
 */
package com.welbebex.android.qbook;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text assets.
 */
public class AssetReader {

	/**
	 * The whole asset as UTF-8 text.
	 */
	public static String readAsset(Context context, String name) throws IOException {
		try (InputStream in = context.getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding only after every read keeps a multibyte character intact when it is split
			// across two chunks.
			return out.toString("UTF-8");
		}
	}
}
