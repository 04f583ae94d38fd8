package objects;

import java.util.Objects;

/*
 * Represents a single song
 */
public class Song extends DbObject
{
	protected final int folder;
	protected final String title;
	protected final String artist;
	
	/*
	 * Creates a new song
	 * 
	 * @param oid The object id
	 * @param name The name of the song
	 * @param folder The oid of the folder this song is contained in
	 * @param title The title of this song
	 * @param artist The name of the artist
	 */
	public Song(int oid, String name, int folder, String title, String artist)
	{
		super(oid, name);
		this.folder = folder;
		this.title = title;
		this.artist = artist;
	}
	
	/*
	 * Gets the title of the song
	 */
	public String getTitle()
	{
		return title;
	}
	
	/*
	 * Gets the name of the artist of the song
	 */
	public String getArtist()
	{
		return artist;
	}
	
	/*
	 * Gets the oid of the folder that contains this song
	 */
	public int getFolder()
	{
		return folder;
	}
	
	/*
	 * Returns the mime type of the song based on the file extension of the name
	 */
	public String getMimeType()
	{
		int pos = name.lastIndexOf(".");
		if(pos == -1)
		{
			return "audio/*"; // Default: we don't know what kind of data it is
		}
		String extension = name.substring(pos).toLowerCase();
		if(extension.equals(".mp3"))
		{
			return "audio/mpeg3";
		}
		if(extension.equals(".wma"))
		{
			return "audio/x-ms-wma";
		}
		if(extension.equals(".wav"))
		{
			return "audio/wav";
		}
		if(extension.equals(".aac"))
		{
			return "audio/aac";
		}
		if(extension.equals(".flac"))
		{
			return "audio/flac";
		}
		if(extension.equals(".aa3"))
		{
			return "audio/atrac3";
		}
		if(extension.equals(".m4a"))
		{
			return "audio/mp4";
		}
		return "audio/*";
	}
	
	@Override
	public int hashCode()
	{
		// + binds tighter than ^, so this computes base ^ title ^ (artist + folder). Title and
		// artist must be non-null here.
		return super.hashCode() ^ 
			   title.hashCode() ^ 
			   artist.hashCode() +
		   	   folder;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
	    	return true;
	    if (obj == null)
	        return false;
	    // Requires an exact class match, so a Song never equals a DownloadedSong with the same
	    // fields.
	    if (getClass() != obj.getClass())
	        return false;
		Song other = (Song) obj;
	    if (oid != other.oid)
	    	return false;
	    if (!Objects.equals(name, other.name))
	        return false;
	    if (folder != other.folder)
	    	return false;
	    if (!Objects.equals(title, other.title))
	        return false;
	    if (!Objects.equals(artist, other.artist))
	        return false;
	    return true;
	}
	
	@Override
	public String toString()
	{
		// With oid 7, name a.mp3, folder 2, title T and artist A, this gives "Song 7 a.mp3 2 T A".
		return String.format("Song %d %s %d %s %s", oid, name, folder, title, artist);
	}
}
