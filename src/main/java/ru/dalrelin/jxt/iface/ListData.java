/*
 * Holds the settings of a list source read from properties and compares two of them. sourceEquals
 * checks id, source, ver and show; currentValueEquals checks code_path and key_path; equals needs
 * both. Missing keys become "", so the string comparisons never meet null.
 */
package ru.dalrelin.jxt.iface;

import java.util.Properties;

import ru.dalrelin.jxt.local.Identity;

class ListData
{
  public ListData(Properties properties)
  {
    id = properties.getProperty("id", "");
    source = properties.getProperty("source", "");
    try
    {
      // A missing "ver" gives null, and that or non-numeric text makes parsing throw, so ver
      // becomes -1. Two lists that both lack a version therefore match on ver.
      ver = Long.parseLong(properties.getProperty("ver"));
    }
    catch (Exception e)
    {
      ver = -1;
    }
    show = properties.getProperty("show", "");
    codePath = properties.getProperty("code_path", "");
    keyPath = properties.getProperty("key_path", "");
  }
  
  public boolean equals(Object obj)
  {
    if (obj == null)
      return false;
    
    if (!(obj instanceof ListData))
      return false;
    
    ListData other = (ListData)obj;
    if (other == this)
      return true;
    
    if (sourceEquals(other) && currentValueEquals(other))
      return true;
    else
      return false;
  }
  
  public boolean sourceEquals(ListData other)
  {
    if (other == null)
      return false;
    
    if (other == this)
      return true;
    
    if (source.equals(other.source) && id.equals(other.id) &&
      ver == other.ver && show.equals(other.show))
      return true;
    
    return false;
  }
  
  public boolean currentValueEquals(ListData other)
  {
    if (other == null)
      return false;
    
    if (codePath.equals(other.codePath) && keyPath.equals(other.keyPath))
      return true;
    else
      return false;
  }
  
  public Identity getIdentity()
  {
    return identity;
  }
  
  public String toString()
  {
    return "id=" + id + "\nver=" + ver + "\nsource=" + source +
      "\nshow=" + show + "\nidentity=" + identity;
  }
  
  String id, source;
  long ver;
  String show;
  String codePath, keyPath;
  Identity identity;
}
