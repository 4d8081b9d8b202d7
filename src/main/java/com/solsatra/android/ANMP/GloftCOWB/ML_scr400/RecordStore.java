package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The main file holds a one-byte record count; each record lives in its own private file named
 * fileName_id.
 */
public class RecordStore
{

	private int counter = 0;
	private int recordSize = 0;
	private String fileName = null;
	private int recordId = 0;

	private RecordStore()
	{
		fileName = new String("game2.sav");

		try
		{
			FileInputStream input = GameContext.getContext().openFileInput(fileName);
			// Only the first byte is read; the cast turns 128..255 negative and end of file into
			// -1.
			counter = (byte) input.read();
			input.close();
		} 
		catch(Exception e)
		{
			try
			{
				FileOutputStream output = GameContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
				output.write(0);
				counter = 0;
				output.close();
			}catch(Exception e2) { }
		}

	}

	private RecordStore(String id, boolean createFlag) throws BaseWidget
	{
		// Slashes are replaced because private file names cannot contain a path separator.
		id = id.replace('/', 'S');
		fileName = new String(id);
		boolean showExcep = false;
		try
		{
			FileInputStream input = GameContext.getContext().openFileInput(fileName);
			counter = (byte) input.read();
			input.close();
		} 
		catch(Exception e)
		{
			showExcep = true;
			if(createFlag)
			{
				showExcep = false;
				try
				{
					FileOutputStream output = GameContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
					output.write(0);
					counter = 0;
					output.close();
					
				}
				catch(Exception e2)
				{
					showExcep = true;
					
				}
			}

		}
		if(showExcep)
		{
			// Raised when the file cannot be read and creation was not requested or failed.
			throw new BaseWidget();
		}

	}

	private int readInt(FileInputStream stream) throws IOException
	{
		byte data[] = new byte[4];
		for(int i = 0; i < data.length;++i)
		{
			data[i] = (byte) stream.read();
		}
		// Big-endian: bytes 00 00 01 02 give 258.
		return (data[0]&0xff)<<24| (data[1]&0xff)<<16|(data[2]&0xff)<<8|(data[3]&0xff);
	}
	
	static public RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws BaseWidget
	{
		RecordStore store = null;
		BaseWidget exception = null;
		try
		{
			store = new RecordStore(recordStoreName, createIfNecessary);
		}
		catch(BaseWidget e)
		{
			exception = new BaseWidget();
		}
		if(exception != null)
		{
			throw exception;
		}
		return store;	
	}

	/**
	 * Record file layout: the low 8 bits of id, a 4-byte big-endian length, then the data.
	 */
	private void writeRecord(int id, byte[] data, int offset, int numBytes) throws IOException
	{
		FileOutputStream output = null;
		try
		{
			output = GameContext.getContext().openFileOutput(fileName + "_" + id, Context.MODE_PRIVATE);
			output.write(id);
			byte str[] = new byte[4];
			recordSize = numBytes;
			str[0] = (byte) (recordSize >> 24);
			str[1] = (byte) (recordSize >> 16);
			str[2] = (byte) (recordSize >> 8);
			str[3] = (byte) (recordSize );
			
			output.write(str);
			output.write(data, offset, numBytes);

		}
		finally
		{
			if(output != null)
			{
				try
				{
					output.close();
				} catch(IOException e) { }
			}
		}

	}

	private void readCounter() throws IOException
	{
		FileInputStream input = GameContext.getContext().openFileInput(fileName);
		counter = input.read();
		// An empty main file counts as zero records.
		if(counter < 0)
			counter = 0;
		input.close();
	}

	public byte[] getRecord(int recordId)
	{
		byte[] data = null;
		try
		{
			FileInputStream input = GameContext.getContext().openFileInput(fileName + "_" + recordId);
			this.recordId = (byte) input.read();
			recordSize = readInt(input);
			// A negative length or one longer than the remaining bytes makes the record read as
			// null.
			if(recordSize < 0 || recordSize > input.available())
			{
				input.close();
				throw new IOException();
			}
			data = new byte[recordSize];
			input.read(data, 0, recordSize);
			input.close();
		} catch(Exception e) { data = null; }
		return data;
	}

	public void setRecord(int recordID, byte[] data, int offset, int numBytes) throws BaseWidget
	{
		FileOutputStream output = null;
		try
		{
			readCounter();
			// Nothing is written while the stored count is zero.
			if(counter <= 0)
				return;

			// Opening truncates the main file, so the count is written straight back.
			output = GameContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			output.write(counter);
			writeRecord(recordID, data, offset, numBytes);
		} catch(Exception e) { throw new BaseWidget(e.toString()); }
		finally
		{
			if(output != null)
			{
				try
				{
					output.close();
				} catch(Exception e) { }
			}
		}

	}

	public void closeRecordStore() {
	}
	
	/**
	 * Re-reads the count from disk; read failures come back as BaseWidget.
	 */
	public int getNumRecords() throws BaseWidget
	{
		try
		{
			readCounter();
		} catch(Exception e)
		{
			throw new BaseWidget(e.toString());
		}
		return counter;
	}

	public int addRecord(byte[] data, int offset, int numBytes)
	{
		FileOutputStream output = null;
		int id = 0;
		try
		{
			readCounter();
		} catch(Exception e)
		{
			return id;
		}
		try
		{
			output = GameContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			// Ids start at 1 and follow the stored count.
			recordId = counter + 1;
			writeRecord(recordId, data, offset, numBytes);
			// The main file is already truncated here; if the record write throws, the old count
			// is written back and 0 is returned.
			output.write(counter + 1);
		} catch(Exception e)
		{
			if(output != null)
			{
				try
				{
					output.write(counter);
				} catch(IOException e2) { }
			}
			return 0;
		}
		finally
		{
			if(output != null)
			{
				try
				{
					output.close();
				} catch(IOException e) { }
			}
		}
		counter = recordId;
		id = recordId;
		return id;
	}

}
