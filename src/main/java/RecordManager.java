/*
 * Keeps game data in the device record store. saveData writes an int array as one record of
 * "save", and loadData reads the newest record back as seven ints. purgeStore and isEmpty inspect
 * or remove a named store. Each method opens its store, creating it if absent, and most errors are
 * caught and printed or ignored.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordManager {
	public RecordStore store = null;

	/**
	 * Deletes the store only when it holds records; an empty store is just closed, and a failure
	 * while opening still falls through to the delete attempt.
	 */
	public final void purgeStore(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			store.closeRecordStore();
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	public final void saveData(int[] data) {
		try {
			store = RecordStore.openRecordStore("save", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Record IDs start at 1 and are never reused, so the first two saves add records 1 and
			// 2. From then on the newest record is deleted before adding; for example, next ID 3
			// deletes record 2 and adds 3, while record 1 stays.
			if (store.getNextRecordID() > 2) {
				store.deleteRecord(store.getNextRecordID() - 1);
			}
		} catch (Exception ex) {
		}

		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		DataOutputStream dataoutputstream = new DataOutputStream(
				bytearrayoutputstream);

		try {
			// Each int becomes 4 big-endian bytes, so seven ints make a 28-byte record.
			for (int i = 0; i < data.length; i++)
				dataoutputstream.writeInt(data[i]);
		} catch (IOException ex) {
		}

		byte[] bytes = bytearrayoutputstream.toByteArray();
		try {
			bytearrayoutputstream.close();
			dataoutputstream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final int[] loadData() {
		int[] result = null;

		try {
			store = RecordStore.openRecordStore("save", true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// Reads the record with the highest ID, which the last save added; with no save yet
			// the next ID is 1 and result stays null.
			if (store.getNextRecordID() >= 2) {
				byte[] bytes = store.getRecord(store.getNextRecordID() - 1);

				ByteArrayInputStream bytearrayoutputstream = new ByteArrayInputStream(
						bytes);
				DataInputStream dataoutputstream = new DataInputStream(
						bytearrayoutputstream);

				// Exactly seven ints are read. A shorter record stops at the exception and leaves
				// the remaining entries 0, and extra bytes are ignored.
				result = new int[7];
				try {
					for (int i = 0; i < result.length; i++)
						result[i] = dataoutputstream.readInt();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				try {
					dataoutputstream.close();
					bytearrayoutputstream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
		}

		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * True only when the store opens and holds no records; a failure while opening returns false.
	 */
	public final boolean isEmpty(String name) {
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
