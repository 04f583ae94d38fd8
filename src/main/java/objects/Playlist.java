package objects;

/*
 * Represents a single playlist
 */
public class Playlist extends DbObject
{
	protected final Integer[] songs;
	
	/*
	 * Creates a new playlist. The server knows a playlist by its name and sends
	 * no oid, so the oid is 0.
	 * 
	 * @param name The name of the playlist
	 * @param songs The oids of the songs in the playlist, or null
	 */
	public Playlist(String name, Integer[] songs)
	{
		super(0, name);
		this.songs = songs;
	}
	
	/*
	 * Gets the oids of the songs in the playlist
	 */
	public Integer[] getSongs()
	{
		return songs;
	}
}
