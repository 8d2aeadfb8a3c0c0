/*
 * Wraps a version string so stored and current versions compare by string equality; a null string
 * never equals anything.
 */
package ru.dalrelin.jxt;

class Version
{
	public Version(String version)
	{
		this.version = version;
	}
	
	public boolean equals(Object o)
	{
		if
		((o==null)||(!(o instanceof Version))||
		(version == null))
			{
				return false;
			}
		Version other = (Version) o;
		return (version.equals(other.version));
	}
	
	public String toString()
	{
		return version;
	}
	
	String version;
}
