package com.bridelin.webui.portlet.common;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps a ResourceBundle of portlet settings, trimming values and falling back to defaults.
 */
public class PropertyFile
{

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/common/PropertyFile.java#1 $");
  }
  
  public PropertyFile(String p_fileName)
  {    
    try
    {
      if (WebuiLog.m_bTraceOn) 
      {
        WebuiLog.logTrace("PropertyFile -- Constructor", "Loading " + p_fileName + ".properties");
      }
      // Loaded with the thread context class loader and the JVM default locale, not the user's
      // locale.
      m_resourceBundle = ResourceBundle.getBundle(p_fileName, Locale.getDefault(), Thread.currentThread().getContextClassLoader());
    }
    catch (Exception l_mre)
    {
      WebuiLog.logError("PropertyFile:53", "Exception reading portlet property file", l_mre);
    }
  }
  
  
  /**
   * Retrieve data from resource bundle based on key
   * 
   * @param p_name           key in resource bundle
   * @param p_default        value used when the key is missing
   * @return                     String associated with key
   */
  public String getProperty(String p_name, String p_default)
  {
    String l_value = null;
    try
    {
      // Values are trimmed so stray whitespace in the file does not break flag or path
      // comparisons.
      l_value = m_resourceBundle.getString(p_name).trim();    
      if (WebuiLog.m_bTraceOn) 
      {
        WebuiLog.logTrace("PropertyFile.getProperty:63", "Prop name: " + p_name+ " value: " + l_value + " default: " + p_default);
      }      
    }
    catch (java.util.MissingResourceException l_mre)
    {
      // A missing key with a null default returns null.
      if (p_default != null)
      {
        l_value = p_default.trim();
        if (WebuiLog.m_bTraceOn) 
        {
          WebuiLog.logTrace("PropertyFile.getProperty:67", "Prop name: " + p_name + ", loading default value: " + l_value);
        }
      }
    }
    catch (Exception l_ex)
    {
      // Other failures, including the null bundle from a failed load, return null and are logged
      // only when tracing is on.
      if (WebuiLog.m_bTraceOn) 
      {
        WebuiLog.logError("PropertyFile.getProperty:69", "Unable to load property: "+p_name+" Exception: "+l_ex.getMessage(), l_ex);
      }
    }
    return l_value;
  }
  
  /**
   * Retrieve flag associated with specified key
   * 
   * @param p_name
   * @return                    Boolean associated with key
   */
  public boolean getFlag(String p_name)
  {
    // Anything other than "true", ignoring case, including a missing or unreadable value, gives
    // false.
    Boolean l_value = Boolean.valueOf(getProperty(p_name, "false"));
    return l_value.booleanValue();
  }
  
  /**
   * Retrieve flag associated with specified key
   * 
   * @param p_name
   * @param p_default
   * @return                    Boolean associated with key
   */
  public boolean getFlag(String p_name, Boolean p_default)
  {
    // p_default must not be null; its toString is taken before the lookup.
    Boolean l_value = Boolean.valueOf(getProperty(p_name, p_default.toString()));
    return l_value.booleanValue();
  }



  private ResourceBundle m_resourceBundle = null;
}
