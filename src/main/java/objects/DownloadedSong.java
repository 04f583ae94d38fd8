package objects;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Represents a Song that has been downloaded, and the audio data is contained in the object
 */
public class DownloadedSong extends Song {
	private final byte[] data;
	
	/*
	 * Creates a new DownloadedSong from a song.
	 */
	public DownloadedSong(Song song, byte[] data)
	{
		super(song.oid, song.name, song.folder, song.title, song.artist);
		this.data = data;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	/*
	 * Writes the song to the folder specified by folderPath
	 */
	public void writeToDisk(String folderPath) throws IOException
	{
		File folder = new File(folderPath + File.separator);
		File target = new File(folderPath +
							   File.separator + 
							   name);
		// A trailing separator is added so a sibling folder passes no prefix test. For example,
		// /data/music2/x starts with /data/music but not with /data/music/.
		String folderCanonical = folder.getCanonicalPath();
		if(!folderCanonical.endsWith(File.separator))
		{
			folderCanonical += File.separator;
		}
		// Canonical paths resolve .. and symbolic links, so a name such as ../x that leads outside
		// the folder is refused before any file is opened.
		if(!target.getCanonicalPath().startsWith(folderCanonical))
		{
			throw new IOException("Song name does not denote a file inside " + folderPath);
		}
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(target));
		try
		{
			dos.write(data);
			dos.flush();
		}
		finally
		{
			dos.close();
		}
	}
	
	/*
	 * Returns the superclass generated from this object
	 */
	public Song toSong()
	{
		// Drops the audio data and keeps the same five fields.
		return new Song(oid, name, folder, title, artist);
	}
	
	@Override
	public String toString()
	{
		return "Downloaded" + super.toString();
	}
}
