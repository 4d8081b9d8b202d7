package com.solsatra.android.ANMP.GloftCOWB.ML_scr480;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordStore
{
	private String fileName;
	private int lastId;
	private int nextId;
	private int size;

	private RecordStore() {
		this.fileName = null;
		this.lastId = 0;
		this.nextId = 0;
		this.size = 0;
		this.fileName = new String("game2.sav");
		try {
			final FileInputStream openFileInput = ScreenLayout.getContext().openFileInput(this.fileName);
			// Sign-extended through byte, so ids above 127 read back negative here.
			this.lastId = (byte) openFileInput.read();
			openFileInput.close();

		} catch (Exception ex) {
			try {
				final FileOutputStream openFileOutput = ScreenLayout.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
				openFileOutput.write(0);
				this.lastId = 0;
				openFileOutput.close();
			} catch (Exception ex2) {
			}
		}
	}

	private RecordStore(final String filename, final boolean b) throws ResourceNotFoundException {
		this.fileName = null;
		this.lastId = 0;
		this.nextId = 0;
		this.size = 0;
		// Slashes become 'S' so the name is a valid private file name.
		this.fileName = new String(
				filename.replace('/', 'S'));
		// Fails only when the file is missing and creation was not requested. A failed create
		// still counts as success.
		boolean ok = true;
		try {
			final FileInputStream openFileInput = ScreenLayout.getContext().openFileInput(this.fileName);
			this.lastId = (byte) openFileInput.read();
			openFileInput.close();
			ok = false;
		} catch (Exception ex) {
			if (b) {
				ok = false;
				try {
					final FileOutputStream openFileOutput = ScreenLayout.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
					openFileOutput.write(0);
					this.lastId = 0;
					openFileOutput.close();
					ok = false;
				} catch (Exception ex2) {
				}
			}
		}
		if (ok) {
			throw new ResourceNotFoundException();
		}
	}

	/**
	 * Big-endian. A read at end of stream gives -1, which becomes 0xFF bytes.
	 */
	private int readInt(final FileInputStream fileInputStream) throws IOException {
		final byte[] array = new byte[4];
		for (int i = 0; i < array.length; ++i) {
			array[i] = (byte) fileInputStream.read();
		}
		return (array[0] & 0xFF) << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF);
	}

	public static RecordStore open(String s, final String s2, final String s3) {
		return null;
	}

	/**
	 * Throws ResourceNotFoundException without declaring it.
	 */
	public static RecordStore open(final String s, final boolean b) {
		RecordStore recordStore = null;
		boolean b2 = true;
		try {
			recordStore = new RecordStore(s, b);
			b2 = false;
		} catch (ResourceNotFoundException obj) {
		}
		if (b2) {
			throw sneakyThrow(new ResourceNotFoundException());
		}
		return recordStore;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	private void writeRecord(final int n, final byte[] array, final int n2, final int n3) throws IOException {
		FileOutputStream openFileOutput = null;
		try {
			final String fileName = this.fileName;
			openFileOutput = ScreenLayout.getContext().openFileOutput(fileName + "_" + n, Context.MODE_PRIVATE);
			openFileOutput.write(n);
			final byte[] array2 = new byte[4];
			this.size = n3;
			array2[0] = (byte) (this.size >> 24);
			array2[1] = (byte) (this.size >> 16);
			array2[2] = (byte) (this.size >> 8);
			array2[3] = (byte) this.size;
			openFileOutput.write(array2);
			openFileOutput.write(array, n2, n3);
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (openFileOutput != null) {
				try {
					openFileOutput.close();
				} catch (IOException ex2) {
				}
			}
		}
	}

	private void readLastId() throws IOException {
		final FileInputStream fileInputStream = ScreenLayout.getContext().openFileInput(this.fileName);
		// Unlike the constructors this is not byte-cast, so ids run 0 to 255. An empty file counts
		// as 0.
		this.lastId = fileInputStream.read();
		if (this.lastId < 0) {
			this.lastId = 0;
		}
		fileInputStream.close();
	}

	/**
	 * Returns 0 if the counter cannot be read. The record is written before the counter, so a
	 * failed counter write can leave a record past the count. Returns 0 when writing fails.
	 */
	public int addRecord(final byte[] array, final int n, final int n2) {
		int n3 = 0;
		FileOutputStream openFileOutput = null;
		try {
			this.readLastId();
		} catch (Exception ex2) {
			return 0;
		}
		try {
			// Opening in private mode truncates the file, so the counter byte must be written back
			// after the record.
			this.nextId = this.lastId + 1;
			this.writeRecord(this.nextId, array, n, n2);
			openFileOutput = ScreenLayout.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
			// write keeps only the low byte, so ids wrap after 255.
			openFileOutput.write(this.lastId + 1);
		} catch (Exception ex3) {
			return 0;
		} finally {
			if (openFileOutput != null) {
				try {
					openFileOutput.close();
				} catch (IOException ex4) {
				}
			}
		}
		this.lastId = this.nextId;
		n3 = this.nextId;
		return n3;
	}

	/**
	 * Throws ResourceNotFoundException when the record file is missing or unreadable.
	 */
	public int getRecordSize(final int n) throws ResourceNotFoundException {
		int size = 0;
		boolean b = true;
		try {
			final FileInputStream fileInputStream = ScreenLayout.getContext().openFileInput(fileName + "_" + n);
			final byte b2 = (byte) fileInputStream.read();
			size = readInt(fileInputStream);
			fileInputStream.close();
			b = false;
		} catch (Exception ex) {
		}
		if (b) {
			throw new ResourceNotFoundException();
		}
		return size;
	}

	/**
	 * Returns null on any failure. A single read call may fill fewer bytes than the stored length.
	 */
	public byte[] getRecord(final int n) {
		byte[] result = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = ScreenLayout.getContext().openFileInput(this.fileName + "_" + n);
			this.nextId = (byte) fileInputStream.read();
			this.size = readInt(fileInputStream);
			result = new byte[this.size];
			fileInputStream.read(result, 0, this.size);
			fileInputStream.close();
		} catch (Exception ex) {
			result = null;
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException ex2) {
			}
		}
		return result;
	}

	public void setRecord(final int n, final byte[] array, final int n2, final int n3) throws IOException {
		FileOutputStream openFileOutput = null;
		try {
			this.readLastId();
			// Does nothing until at least one record has been added.
			if (this.lastId <= 0) {
				return;
			}
		} catch (Exception ex2) {
			return;
		}
		try {
			openFileOutput = ScreenLayout.getContext().openFileOutput(this.fileName, Context.MODE_PRIVATE);
			openFileOutput.write(this.lastId);
			this.writeRecord(n, array, n2, n3);
		} catch (Exception ex3) {
			throw ex3;
		} finally {
			if (openFileOutput != null) {
				try {
					openFileOutput.close();
				} catch (Exception ex4) {
				}
			}
		}
	}

	public void close() {
	}

	/**
	 * The count equals the last id, since ids start at 1 and are never removed.
	 */
	public int getNumRecords() throws StoreReadException {
		try {
			this.readLastId();
		} catch (Exception obj) {
			throw new StoreReadException(obj.toString());
		}
		return this.lastId;
	}
}
