/*
 * Loads a scene resource into a table keyed by name. The stream starts with a short entry count,
 * and each entry is a short type tag, 1 mesh, 2 point or 3 named point, followed by that type's
 * fields.
 */
package baselib.scenetools;

import baselib.misc.RandomUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class SceneData
{
	private int entryCount;

	private Hashtable entries = new Hashtable();

	public SceneData(String path_) throws IOException
	{
		InputStream is = getClass().getResourceAsStream(path_);
		DataInputStream dis = new DataInputStream(is);
		readEntries(dis);
		is.close();
	}

	private void readEntries(DataInputStream dis) throws IOException
	{
		entryCount = dis.readShort();

		for (int i = 0; i < entryCount; i++)
		{
			SceneEntry entry;
			int entryType = dis.readShort();

			// Tags other than 1, 2 and 3 read no entry body.
			switch (entryType)
			{
				case 1:
				{
					entry = new MeshEntry(dis);
					// A repeated name replaces the earlier entry, whatever its type.
					entries.put(entry.getName(), entry);
				}
					break;

				case 2:
				{
					entry = new PointEntry(dis);
					entries.put(entry.getName(), entry);
				}
					break;

				case 3:
				{
					entry = new NamedPointEntry(dis);
					entries.put(entry.getName(), entry);
				}
					break;

			}
		}
	}

	public void traceEntries()
	{
		// Hashtable key order is unspecified, so names come out in no fixed order.
		Enumeration e = entries.keys();

		while (e.hasMoreElements())
		{
			String k = (String)e.nextElement();
			RandomUtil.trace(k);
		}
	}

	/**
	 * Returns null when no mesh entry has that name.
	 */
	public MeshEntry getEntry(String name)
	{
		Object result = entries.get(name);
		return result instanceof MeshEntry ? (MeshEntry)result : null;
	}

}
