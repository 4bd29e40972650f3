import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Saved records (1 = progress, 2 = settings), kept as the records of the
 * same id in one RecordStore.
 */
public final class Storage
{
	private static final String NAME = "save";

	// fills buf with record id; false if the record is missing or unreadable
	public static boolean read(int id, DataBuffer buf)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(NAME, false);
			try
			{
				if (id <= 0 || id >= rs.getNextRecordID())
					return false;
				byte[] bytes = rs.getRecord(id);
				if (bytes == null)
					return false;
				buf.data = bytes;
				buf.limit = bytes.length;
				buf.position = 0;
				return true;
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			return false;
		}
	}

	// stores buf.data[0..limit) as record id, replacing the old record
	public static void write(int id, DataBuffer buf)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(NAME, true);
			try
			{
				// records are numbered from 1 in the order they are added
				while (rs.getNextRecordID() <= id)
					rs.addRecord(new byte[0], 0, 0);
				rs.setRecord(id, buf.data, 0, buf.limit);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			// not saved; the game goes on with what it holds in memory
			return;
		}
	}
}
