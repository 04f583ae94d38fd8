package objects;

import java.util.Objects;

/*
 * The base of every object that the remote server sends
 */
public abstract class DbObject
{
	protected final int oid;
	protected final String name;
	
	/*
	 * Creates a new DbObject
	 * 
	 * @param oid The object id
	 * @param name The name of the object
	 */
	public DbObject(int oid, String name)
	{
		this.oid = oid;
		this.name = name;
	}
	
	/*
	 * Gets the object id
	 */
	public int getOid()
	{
		return oid;
	}
	
	/*
	 * Gets the name of the object
	 */
	public String getName()
	{
		return name;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(oid, name);
	}
}
