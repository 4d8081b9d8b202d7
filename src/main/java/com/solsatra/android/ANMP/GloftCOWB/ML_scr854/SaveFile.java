package com.solsatra.android.ANMP.GloftCOWB.ML_scr854;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The main file holds a one-byte count of slots; each slot lives in its own file named with "_"
 * and the slot number.
 */
public class SaveFile {
	private String fileName = null;
	private int counter = 0;
	private int lastId = 0;
	private int size = 0;

	private SaveFile() {
		fileName = new String("game2.sav");
		try {
			FileInputStream in = AppContext.getContext().openFileInput(
					fileName);
			// The count is narrowed to a byte, so an empty file reads -1 here.
			counter = (byte) in.read();
			in.close();
		} catch (Exception exception) {
			try {
				FileOutputStream out = AppContext.getContext()
						.openFileOutput(fileName, Context.MODE_PRIVATE);
				out.write(0);
				counter = 0;
				out.close();
			} catch (Exception exception2) {
			}
		}
	}

	/**
	 * Slashes are replaced because the name is used as a private file name. Without create, a
	 * missing file throws ResourceException, and so does one that cannot be created.
	 */
	private SaveFile(String fileName, boolean create) throws ResourceException {
		String temp = fileName.replace('/', 'S');
		SaveFile.this.fileName = new String(temp);
		try {
			FileInputStream in = AppContext.getContext().openFileInput(
					SaveFile.this.fileName);
			SaveFile.this.counter = (byte) in.read();
			in.close();
			return;
		} catch (Exception exception) {
			if (create) {
				try {
					FileOutputStream out = AppContext.getContext()
							.openFileOutput(SaveFile.this.fileName,
									Context.MODE_PRIVATE);
					out.write(0);
					SaveFile.this.counter = 0;
					out.close();
				} catch (Exception exception2) {
					throw new ResourceException();
				}
				return;
			}
			throw new ResourceException();
		}
	}

	public static SaveFile openWithKeys(String vendor, String app, String file) {
		return null;
	}

	/**
	 * Reads four bytes as a big-endian int, e.g. 00 00 01 02 gives 258.
	 */
	private int readInt(FileInputStream in) throws IOException {
		byte[] bytes = new byte[4];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) in.read();
		}
		return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16)
				| ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
	}

	public static SaveFile open(String fileName, boolean create) throws ResourceException {
		SaveFile save = null;
		ResourceException exception = null;
		try {
			save = new SaveFile(fileName, create);
			exception = null;
		} catch (ResourceException e) {
			exception = new ResourceException();
		}
		if (exception != null) {
			throw exception;
		}
		return save;
	}

	/**
	 * Slot file layout: one byte slot number, four-byte big-endian length, then the data.
	 */
	private void writeSlot(int slot, byte[] data, int offset, int length)
			throws IOException {
		FileOutputStream out = null;
		try {
			out = AppContext.getContext().openFileOutput(
					fileName + "_" + slot, Context.MODE_PRIVATE);
			out.write(slot);
			byte[] temp = new byte[4];
			size = length;
			temp[0] = (byte) (size >> 24);
			temp[1] = (byte) (size >> 16);
			temp[2] = (byte) (size >> 8);
			temp[3] = (byte) size;
			out.write(temp);
			out.write(data, offset, length);

		} catch (Exception exception) {
			throw exception;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException exception) {
				}
			}
		}
	}

	private void readCounter() throws IOException {
		FileInputStream in = AppContext.getContext().openFileInput(fileName);
		counter = in.read();
		// An empty main file counts as zero slots.
		if (counter < 0) {
			counter = 0;
		}
		in.close();
	}

	/**
	 * Returns the new slot number, or 0 if reading or writing fails. The count is stored in one
	 * byte, so it wraps past 255.
	 */
	public int append(byte[] data, int offset, int length) {
		int current = 0;
		try {
			readCounter();
			FileOutputStream out = null;
			try {
				// Opening the main file truncates it, so the count must be written back in this
				// same block.
				lastId = counter + 1;
				writeSlot(lastId, data, offset, length);
				out = AppContext.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);
				out.write(counter + 1);
			} catch (Exception exception2) {
				throw exception2;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException exception) {
					}
				}
			}
			counter = lastId;
			current = counter;
		} catch (Exception e) {
			return current;
		}
		return current;
	}

	/**
	 * Returns the stored length field of a slot, not its data; any failure throws
	 * ResourceException.
	 */
	public int readSlotValue(int slot) throws ResourceException {
		boolean error = false;
		int result = 0;
		try {
			FileInputStream in = AppContext.getContext().openFileInput(
					fileName + "_" + slot);
			byte tag = (byte) in.read();
			result = readInt(in);
			in.close();
		} catch (Exception e) {
			error = true;
		}
		if (error) {
			throw new ResourceException();
		}
		return result;
	}

	/**
	 * Returns null when the slot file is missing or unreadable.
	 */
	public byte[] readSlot(int slot) {
		byte[] data = null;
		FileInputStream in = null;
		try {
			in = AppContext.getContext().openFileInput(
					fileName + "_" + slot);
			lastId = (byte) in.read();
			size = readInt(in);
			data = new byte[size];
			in.read(data, 0, size);
		} catch (Exception exception) {
			data = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException exception) {
				}
			}
		}
		return data;
	}

	/**
	 * Does nothing until at least one slot has been appended; the count byte is rewritten
	 * unchanged. A failed read or write throws ResourceException.
	 */
	public void write(int slot, byte[] data, int offset, int length) throws ResourceException {
		try {
			readCounter();
			if (counter <= 0)
				return;
			FileOutputStream out = null;
			try {
				out = AppContext.getContext().openFileOutput(fileName,
						Context.MODE_PRIVATE);
				out.write(counter);
				writeSlot(slot, data, offset, length);
			} catch (Exception exception2) {
				throw exception2;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception exception) {
					}
				}
			}
		} catch (Exception e) {
			throw new ResourceException();
		}
	}

	public void close() {
	}

	/**
	 * Read failures are rethrown as Dialog carrying the exception text.
	 */
	public int getCounter() throws Dialog {
		try {
			readCounter();
		} catch (Exception e) {
			throw new Dialog(e.toString());
		}
		return counter;
	}
}
