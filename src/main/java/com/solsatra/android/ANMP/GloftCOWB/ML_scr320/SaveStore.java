package com.solsatra.android.ANMP.GloftCOWB.ML_scr320;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class handles the I/O from the SaveStore files
 */
public class SaveStore {
	private String fileName = null;
	private int recordCount = 0;
	private int recordId = 0;
	private int dataLength = 0;

	/**
	 * Opens the default save file, creating it if it is missing
	 */
	private SaveStore() {
		fileName = new String("game2.sav");
		try {
			FileInputStream fis = AppContext.getContext().openFileInput(fileName);
			// The count is the first byte of the file; on any read failure a new file holding a
			// zero count is written.
			recordCount = (byte) fis.read();
			fis.close();
		} catch (Exception e) {
			try {
				final FileOutputStream fos = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
				fos.write(0);
				recordCount = 0;
				fos.close();
			} catch (Exception e2) {
			}
		}
	}

	private SaveStore(String name, boolean create) throws ResourceException {
		// Android file names cannot contain path separators, so '/' is replaced.
		name = name.replace('/', 'S');

		fileName = new String(name);

		boolean exception = false;

		try {
			FileInputStream fis = AppContext.getContext().openFileInput(fileName);
			recordCount = (byte) fis.read();
			fis.close();
		} catch (Exception e) {
			// When create is false a missing file raises ResourceException.
			if (create) { // create
				try {
					final FileOutputStream fos = AppContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
					fos.write(0);
					recordCount = 0;
					fos.close();
				} catch (Exception e2) {
				}
			} else
				exception = true;
		}

		if (exception) {
			throw new ResourceException();
		}
	}

	/**
	 * read int from input stream
	 *
	 * @param fis input stream
	 * @return the big-endian int read
	 * @throws IOException
	 */
	private int readInt(FileInputStream fis) throws IOException {
		int i = 0;
		byte[] buffer = new byte[4];
		int j;

		for (j = 0; j < buffer.length; j++)
			buffer[j] = (byte) fis.read();
		i = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | ((buffer[3] & 0xff) << 0);

		return i;
	}

	/**
	 * getInstance an SaveStore by filename (name parameter) in app private storage
	 *
	 * @param name SaveStore name
	 * @param create whether to create the SaveStore if it is missing
	 * @throws ResourceException
	 * @return the instance
	 */
	public static SaveStore open(String name, boolean create) {
		boolean exception = false;
		SaveStore res = null;
		try {
			res = new SaveStore(name, create);
		} // open or create the SaveStore if "create" is true
		catch (ResourceException e) {
			exception = true;
		}

		if (exception) {
			throw SaveStore.<RuntimeException>sneakyThrow(new ResourceException());
		}

		return res;
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Record layout: one byte holding the id, a four-byte big-endian length, then the data.
	 */
	private void writeRecord(final int id, final byte[] data, final int offset, final int numBytes)
		throws IOException {
		FileOutputStream fos = null;

		try {
			fos = AppContext.getContext().openFileOutput(fileName + "_" +
				id, Context.MODE_PRIVATE);
			fos.write(id);

			byte[] b = new byte[4];
			dataLength = numBytes;
			b[0] = (byte) (dataLength >> 24);
			b[1] = (byte) (dataLength >> 16);
			b[2] = (byte) (dataLength >> 8);
			b[3] = (byte) dataLength;

			fos.write(b);
			fos.write(data, offset, numBytes);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ignored) {
				}
		}
	}

	private void readCount() throws IOException {
		final FileInputStream fis = AppContext.getContext().openFileInput(fileName);
		// An empty main file (read returns -1) counts as zero records.
		recordCount = fis.read();
		if (recordCount < 0)
			recordCount = 0;
		fis.close();
	}

	/**
	 * add data records to a SaveStore
	 *
	 * @param data the data to be saved
	 * @param offset start position of data copied in the byte array
	 * @param numBytes number of bytes to be copied
	 * @return the id of the new record, or 0 if the count could not be read or the record or count
	 *         not written
	 */
	public int addRecord(byte[] data, int offset, int numBytes) {
		try {
			readCount();
		} catch (Exception ex) {
			return 0;
		}

		int result = 0;
		FileOutputStream fos = null;
		try {
			recordId = recordCount + 1;

			writeRecord(recordId, data, offset, numBytes);

			fos = AppContext.getContext().openFileOutput(fileName,
				Context.MODE_PRIVATE);
			fos.write(1 + recordCount);
		} catch (Exception ex) {
			return 0;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ignored) {
				}
		}

		recordCount = recordId;

		result = recordId;

		return result;
	}

	/**
	 * replace the data in records - set new record
	 *
	 * @param id the id of the record that must be replaced
	 * @param data the data to be saved
	 * @param offset start position of data copied in the byte array
	 * @param numBytes number of bytes to be copied
	 * @throws SaveException if the count or the record could not be written
	 */
	public void setRecord(int id, byte[] data, int offset, int numBytes) throws SaveException {
		try {
			readCount();
		} catch (Exception ex) {
			return;
		}

		// An empty store is never written, whatever id is passed.
		if (recordCount <= 0) {
			return;
		}

		FileOutputStream fos = null;

		try {
			fos = AppContext.getContext().openFileOutput(fileName,
				Context.MODE_PRIVATE);
			// The count is rewritten unchanged.
			fos.write(recordCount);

			writeRecord(id, data, offset, numBytes);
		} catch (Exception ex) {
			throw new SaveException(ex.toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
		}

	}

	/**
	 * return the data of a record
	 *
	 * @param id the id of the record to read
	 * @return the record data, or null if it could not be read
	 */
	public byte[] getRecord(int id) {
		byte[] ret = null;
		FileInputStream fis = null;

		try {
			fis = AppContext.getContext().openFileInput(fileName + "_" + id);

			recordId = (byte) fis.read();
			dataLength = readInt(fis);
			ret = new byte[dataLength];
			fis.read(ret, 0, dataLength);
			fis.close();
		} catch (Exception ex) {
			ret = null;
			if (fis != null)
				try {
					fis.close();
				} catch (IOException ignored) {
				}
		}

		return ret;
	}

	/**
	 * close the SaveStore
	 */
	public void close() {
	}

	/**
	 * @return records count
	 */
	public int getCount() throws ConfigException {
		try {
			readCount();
		} catch (Exception ex) {
			throw new ConfigException(ex.toString());
		}

		return recordCount;
	}
}
