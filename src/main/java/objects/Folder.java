package objects;

import java.util.Objects;

/*
 * Represents a single folder
 */
public class Folder extends DbObject
{
	
	protected int parent;
	protected boolean isroot;
	protected DbObject[] items;
	
	/*
	 * Creates a new Folder with only the raw data
	 * 
	 * @param oid The object id
	 * @param name The name of the folder
	 * @param parent The oid of the parent folder
	 * @param isroot Indicates if the folder is a root folder
	 */
	public Folder(int oid, String name, int parent, boolean isroot)
	{
		// Items stay null until supplied, so getItems callers must allow for null.
		this(oid, name, parent, isroot, null);
	}
	
	/*
	 * Creates a new Folder with the items it contains
	 * 
	 * @param oid The object id
	 * @param name The name of the folder
	 * @param parent The oid of the parent folder
	 * @param isroot Indicates if the folder is a root folder
	 * @param items The items contained in the folder
	 */
	public Folder(int oid, String name, int parent, boolean isroot, DbObject[] items)
	{
		super(oid, name);
		this.parent = parent;
		this.isroot = isroot;
		this.items = items;
	}
	
	/*
	 * Returns the oid of the parent folder
	 */
	public int getParent()
	{
		return parent;
	}
	
	/*
	 * Returns whether the folder is a root folder
	 */
	public boolean isRoot()
	{
		return isroot;
	}
	
	/*
	 * Returns the items contained in the folder
	 */
	public DbObject[] getItems()
	{
		return items;
	}
	
	@Override
	public int hashCode()
	{
		// Items take part in neither hashing nor equality.
		return super.hashCode() ^ parent ^ (isroot ? 1 : 0);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
	    	return true;
	    if (obj == null)
	        return false;
	    // Requires an exact class match, so a Folder never equals an instance of a subclass.
	    if (getClass() != obj.getClass())
	        return false;
		Folder other = (Folder) obj;
	    if (oid != other.oid)
	    	return false;
	    if (!Objects.equals(name, other.name))
	        return false;
	    if (parent != other.parent)
	    	return false;
	    if (isroot != other.isroot)
	    	return false;
	    return true;
	}
	
	@Override
	public String toString()
	{
		String r = "";
		if(items != null) {
			for(DbObject d : items)
			{
				r += d.toString();
			}
		}
		// With oid 3, name Rock, parent 1, non-root and no items, this gives "Folder 3 Rock 1
		// nonroot " with a trailing space. Item texts are joined with no separator.
		return String.format("Folder %d %s %d %s %s", oid, name, parent, (isroot ? "root" : "nonroot"), r);
	}
}
