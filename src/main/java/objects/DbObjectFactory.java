package objects;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * Creates DbObjects from results from the remote server
 */
public class DbObjectFactory {
	
	/*
	 * Takes the result from the xmlrpc call, and turns it into a list
	 * of DbObjects
	 */
    public static DbObject[] createObjects(Object source)
    {
    	DbObject[] result;
    	int pos = 0;
    	// A single map becomes a one-element array, and that element is null when the classname is
    	// unknown. The array path drops such entries instead.
    	if(source instanceof HashMap) // Single db object
    	{
    		return new DbObject[]{createObject(source)};
    	}
    	else if(source instanceof Object[]) // multiple db objects
    	{
    		// Sized for the worst case. Non-map entries and unknown classnames are skipped, so pos
    		// counts only the objects kept.
    		result = new DbObject[((Object[]) source).length];
    		for(Object obj : (Object[]) source)
    		{
    			if(obj instanceof HashMap)
    			{
    				DbObject curr = createObjectFiltered((HashMap<String, Object>) obj);
    				if(curr != null)
    				{
    					result[pos++] = curr;
    				}
    			}
    		}
    		if(pos < result.length)
    		{ // Some items were skipped, so trim the unused tail of the array
    			result = Arrays.copyOf(result, pos);
    		}
    		return result;
    	}
    	// Any other source, including null, yields an empty array rather than null.
    	return new DbObject[]{}; // Failed to find any objects
    }
    
    public static DbObject createObject(Object source)
    {
    	if(!(source instanceof HashMap))
    	{
    		return null;
    	}
    	return createObjectFiltered((HashMap<String, Object>) source);
    	
    }
    
    private static DbObject createObjectFiltered(Map<String, Object> source)
    {
    	Object classname = source.get("classname");
    	if(!(classname instanceof String))
    	{
    		return null;
    	}
    	switch((String) classname)
    	{
    		case "Song":
    			return createSong(source);
    		case "Folder":
    			return createFolder(source);
    		case "Playlist":
    			return createPlaylist(source);
    		default:
    			return null;
    	}	
    }
    
    private static Song createSong(Map<String, Object> source)
    {
    	// A missing oid or folder is unboxed into an int parameter and throws
    	// NullPointerException.
    	return new Song((Integer) source.get("oid"), //oid
    					(String) source.get("name"), //name
    					(Integer) source.get("folder"), //folder
    					(String) source.get("title"), //title
    					(String) source.get("artist")); //artist
    }
    
    private static Folder createFolder(Map<String, Object> source)
    {
    	// Casting Object to boolean unboxes through Boolean, so a missing isroot throws
    	// NullPointerException.
    	return new Folder((Integer) source.get("oid"), //oid
    					 (String) source.get("name"), //name
    					 (Integer) source.get("parentId"), //parentId
    					 (boolean) source.get("isroot"));
    }
    
    private static Playlist createPlaylist(Map<String, Object> source)
    {
    	Integer[] songs = null;
    	// Without a songs entry the playlist gets a null array, not an empty one. When present,
    	// the value is the Object[] that aXMLRPC gives for an array, holding Integers.
    	if(source.get("songs") != null) {
	    	Object[] songslist = (Object[]) source.get("songs");
	    	songs = Arrays.copyOf(songslist, songslist.length, Integer[].class);
    	}
    	return new Playlist((String) source.get("name"), //name
    						songs); //songs
    }
}
