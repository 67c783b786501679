/*
 * Reads and writes files in the app's private storage and packs key-value records into them. The
 * static methods forward to the nested Impl, and the app-file variants use the context held by
 * CoreMediator.instance. A record is the output of encodeEntry, appended by writeAppFile with a
 * trailing newline. readEntries splits a file's bytes on those newlines, decrypts each line and
 * regroups the values by key, so encodeEntry and readEntries must stay in step.
 */
package com.tm.db;

import android.content.Context;
import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.message.PayloadBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class FileStorage {

	static Impl store = new Impl();

	public static byte[] readStream(InputStream iStream) {
		return Impl.readStream(iStream);
	}

	public static void writeFile(Context context, byte[] byteData, String name, int mode) {
		Impl.writeFile(context, byteData, name, mode);
	}

	public static void writeAppFile(byte[] byteData, String file) {
		Context context = CoreMediator.instance.context;
		Impl.writeFile(context, byteData, file, Context.MODE_APPEND);
	}

	public static boolean isFileEmpty(String file) {
		// A missing file also counts as empty, since readFile then returns null.
		byte[] data = Impl.readFile(CoreMediator.instance.context, file);
		return data == null || data.length == 0;
	}

	public static byte[] readFile(Context context, String file) {
		return Impl.readFile(context, file);
	}

	public static byte[] readAppFile(String file) {
		return Impl.readFile(CoreMediator.instance.context, file);
	}

	public static byte[] readAndDelete(String file) {
		Context context = CoreMediator.instance.context;
		byte[] result = Impl.readFile(context, file);
		// The file is deleted even when reading it failed and the result is null.
		context.deleteFile(file);
		return result;
	}

	public static HashMap<String, ByteArrayOutputStream> readEntries(byte[] data) {
		return Impl.readEntries(data);
	}

	public static byte[] encodeEntry(byte[] key, byte[] value) {
		return Impl.encodeEntry(key, value);
	}

	static final class Impl {

		public static byte[] readStream(InputStream iStream) {
			if (iStream == null) {
				return null;
			}
			ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			byte[] result = null;
			try {
				int count = iStream.read(buf);
				// Stops when read returns -1 at end of stream, or 0. The input stream is closed in
				// every case, and null is returned on IOException or null input.
				while (count > 0) {
					bOutputStream.write(buf, 0, count);
					count = iStream.read(buf);
				}
				bOutputStream.flush();
				result = bOutputStream.toByteArray();
			} catch (IOException e) {
			} finally {
				ByteCodec.closeQuietly(iStream);
				ByteCodec.closeQuietly(bOutputStream);
			}
			return result;
		}

		public static void writeFile(Context context, byte[] byteData, String file, int mode) {
			FileOutputStream oStream = null;
			try {
				oStream = context.openFileOutput(file, mode);
				oStream.write(byteData);
				// The newline ends each record and readEntries splits on it; NO_WRAP Base64 keeps
				// any newline out of a record's body.
				oStream.write('\n');
				oStream.flush();
			} catch (Exception e) {
				CoreMediator.reportException(e);
			} finally {
				ByteCodec.closeQuietly(oStream);
			}
		}

		// Builds "key;value", encrypts it and returns it Base64 encoded.
		public static byte[] encodeEntry(byte[] key, byte[] value) {
			byte[] result = null;
			// For example, key "ab" and value "x" give the 4 bytes "ab;x" before encryption.
			byte[] entryValue = new byte[key.length + value.length + 1];
			System.arraycopy(key, 0, entryValue, 0, key.length);
			entryValue[key.length] = ';';
			System.arraycopy(value, 0, entryValue, key.length + 1, value.length);
			try {
				byte[] encodedValue = PayloadBuilder.encryptPayload(entryValue, false);
				result = Base64.encode(encodedValue, Base64.NO_WRAP);
			} catch (Exception e) {
				CoreMediator.reportException(e);
			}
			return result;
		}

		public static byte[] readFile(Context context, String fileName) {
			byte[] result = null;
			try {
				File f = context.getFileStreamPath(fileName);
				if (f.exists()) {
					result = readStream(context.openFileInput(fileName));
				}
			} catch (Exception e) {
				CoreMediator.reportException(e);
			}
			return result;
		}

		// Each line holds one Base64 encoded, encrypted "tag;value" record; values of equal tags are joined.
		public static HashMap<String, ByteArrayOutputStream> readEntries(byte[] data) {
			ArrayList<byte[]> rows = new ArrayList<byte[]>();
			int lineEndWinIndex = ByteArrays.indexOf(data, 0, (byte) '\n');
			// Each pass copies the bytes from pos up to the next newline, then moves past it. The
			// loop ends once the found index is not positive or pos passes the end. A line that
			// fails to decode or decrypt is reported and skipped, and the following lines are
			// still read.
			for (int pos = 0; lineEndWinIndex > 0 && pos < data.length; pos = lineEndWinIndex + 1, lineEndWinIndex = ByteArrays.indexOf(data, pos, (byte) '\n')) {
				byte[] entry = new byte[lineEndWinIndex - pos];
				System.arraycopy(data, pos, entry, 0, entry.length);
				try {
					byte[] row = Base64.decode(entry, Base64.NO_WRAP);
					row = PayloadBuilder.decryptAes(row);
					rows.add(row);
				} catch (Exception e) {
					CoreMediator.reportException(e);
				}
			}
			if (rows.isEmpty()) {
				return null;
			}
			HashMap<String, ByteArrayOutputStream> result = new HashMap<String, ByteArrayOutputStream>();
			for (byte[] row : rows) {
				int indexSep = ByteArrays.indexOf(row, 0, (byte) ';');
				// Rows with an empty tag, or with nothing after the first ';', are dropped, and
				// the value itself may contain ';'. For example, rows "a;x", "a;y" and "b;z" in
				// line order give a→"xy" and b→"z".
				if (indexSep > 0 && indexSep + 1 < row.length) {
					String tag = new String(row, 0, indexSep);
					int valuePos = indexSep + 1;
					int valueLen = row.length - indexSep - 1;
					ByteArrayOutputStream content = result.get(tag);
					if (content == null) {
						content = new ByteArrayOutputStream();
						result.put(tag, content);
					}
					try {
						content.write(row, valuePos, valueLen);
					} catch (Exception e) {
						CoreMediator.reportException(e);
					} finally {
						// Closing a ByteArrayOutputStream has no effect, so later rows with the
						// same tag can still be written to this stream.
						ByteCodec.closeQuietly(content);
					}
				}
			}
			return result;
		}
	}

}
