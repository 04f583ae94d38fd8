/*
 * Checks DbObjectFactory turning aXMLRPC-shaped maps into Song, Folder and Playlist objects, and
 * checks comparison, mime types and where writeToDisk may write.
 */
package objects;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* A struct as aXMLRPC delivers it */
	static HashMap<String, Object> struct(Object... keysAndValues)
	{
		HashMap<String, Object> map = new HashMap<>();
		// Arguments alternate key and value, so the count must be even; each key must be a String.
		for(int i = 0; i < keysAndValues.length; i += 2)
		{
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static final HashMap<String, Object> SONG = struct("classname", "Song", "oid", 7, "name", "A - T.mp3",
			"folder", 2, "title", "T", "artist", "A");

	@Test
	public void arrayOfStructsBecomesObjectsDroppingOthers()
	{
		// The plain string and the struct with classname Album are both left out, so three objects
		// remain, in input order.
		DbObject[] res = DbObjectFactory.createObjects(new Object[] {
				SONG,
				"not a struct",
				struct("classname", "Folder", "oid", 2, "name", "Rock", "parentId", 1, "isroot", false),
				struct("classname", "Album", "oid", 9, "name", "x"),
				struct("classname", "Playlist", "name", "Mix", "songs", new Object[] {7, 8}) });
		assertEquals(3, res.length);
		Song song = (Song) res[0];
		assertEquals(7, song.getOid());
		assertEquals("A - T.mp3", song.getName());
		assertEquals(2, song.getFolder());
		assertEquals("T", song.getTitle());
		assertEquals("A", song.getArtist());
		Folder folder = (Folder) res[1];
		assertEquals("Rock", folder.getName());
		assertEquals(1, folder.getParent());
		assertFalse(folder.isRoot());
		Playlist playlist = (Playlist) res[2];
		assertEquals("Mix", playlist.getName());
		// The Object[] of songs comes back as an Integer[].
		assertArrayEquals(new Integer[] {7, 8}, playlist.getSongs());
	}

	@Test
	public void singleStructAndNothing()
	{
		// A single struct, not wrapped in an array, still yields a one-element array.
		DbObject[] res = DbObjectFactory.createObjects(SONG);
		assertEquals(1, res.length);
		assertEquals(7, res[0].getOid());
		assertEquals(0, DbObjectFactory.createObjects(null).length);
		assertNull(DbObjectFactory.createObject(null));
		// A Playlist struct with no songs key gives null songs, not an empty array.
		assertNull(((Playlist) DbObjectFactory.createObject(struct("classname", "Playlist", "name", "Empty"))).getSongs());
	}

	@Test
	public void objectsWithOtherOidOrNameDiffer()
	{
		assertEquals(new Song(1, "a.mp3", 2, "T", "A"), new Song(1, "a.mp3", 2, "T", "A"));
		// Both oid and name differ here, while folder, title and artist match.
		assertNotEquals(new Song(1, "a.mp3", 2, "T", "A"), new Song(3, "a.flac", 2, "T", "A"));
		assertNotEquals(new Folder(4, "Rock", 1, false), new Folder(5, "Jazz", 1, false));
	}

	@Test
	public void mimeTypeFollowsExtension()
	{
		assertEquals("audio/mpeg3", new Song(1, "a.mp3", 0, "", "").getMimeType());
		assertEquals("audio/*", new Song(1, "a.ogg", 0, "", "").getMimeType());
		assertEquals("audio/*", new Song(1, "a", 0, "", "").getMimeType());
	}

	@Test
	public void writeToDiskStaysInFolder() throws IOException
	{
		File folder = tmp.newFolder("music");
		new DownloadedSong(new Song(1, "a.mp3", 0, "", ""), new byte[] {1, 2, 3}).writeToDisk(folder.getPath());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(folder, "a.mp3").toPath()));
		try
		{
			// A name that climbs out of the target folder must raise IOException.
			new DownloadedSong(new Song(2, "../x", 0, "", ""), new byte[] {4}).writeToDisk(folder.getPath());
			fail("a name leading outside the folder was written");
		}
		catch(IOException expected)
		{
		}
		// Checks that no file x was created in the parent folder, even though the exception was
		// raised.
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}
