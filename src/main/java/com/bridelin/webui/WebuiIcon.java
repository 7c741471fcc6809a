package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

/**
  * Store Icon info for icons that WebUI Explorer will display for each supported file format.
  * <p>Normally called via a call to <code>WebuiIcon.getIcon</code> which will return the URL
  * path to be added to a JSP which expects a full MIME-type, but if the file format is not in our supported list, the default file icon will be returned.
  *
  */
public class WebuiIcon
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WebuiIcon.java#1 $");
    }

  private static class IconList
    {
    public IconList(String p_bundle)
      {
      m_icons = new Hashtable();
    	try
        {
        // Initialize the internal table of Icon objects from the bundle
  	    PropertyResourceBundle l_bundle = (PropertyResourceBundle)ResourceBundle.getBundle( p_bundle );

        for(Enumeration keys = l_bundle.getKeys(); keys.hasMoreElements(); )
          {
          String l_type = (String)keys.nextElement();
          String l_icon = l_bundle.getString( l_type );

          //if it contains "/" it's a mime-type, else it's something else
          if (l_type.indexOf("/") > 0)
            m_icons.put(l_type.trim().toLowerCase(), l_icon.trim());
          else if (l_type.trim().equals("ICON_WIDTH"))
          	m_iconWidth = Integer.parseInt(l_icon);
          else if (l_type.trim().equals("ICON_HEIGHT"))
            m_iconHeight = Integer.parseInt(l_icon);
          }

        }
      catch( Exception e )
        {
        m_icons.put("*/*", m_defaultIcon);
        }
      }

    /** Deliver an icon url as a reference.
      *
      * @param p_fulltype The full mime-type of the file whose icon you desire
      * @see com.bridelin.webui.WebuiIcon#getIcon
      */
    public String getIcon(String p_fulltype)
      {
      // Return an icon reference suitable for "src=\"\""
      // in a img element.
      // If we know the fulltype return it, otherwise...
      p_fulltype = p_fulltype.toLowerCase();

      //make sure we get to initialize
      if (m_smallIcons == null)
      	initialize();

      String l_icon = m_icons.get(p_fulltype);

      if( l_icon != null )
        return l_icon;
      else
        {
        String l_category;

        // if we have a full type, look for the category/*; otherwise use the whole type as category
        int l_slash = p_fulltype.indexOf("/");

        if (l_slash > 0 && l_slash < (p_fulltype.length()-1))
          l_category = p_fulltype.substring(0,l_slash);
        else
          l_category = p_fulltype;

        l_icon = m_icons.get(l_category + "/*");
        if (l_icon != null)
          return l_icon;

        l_icon = m_icons.get("*/*");
        return l_icon; // default icon
        }
      }



    /** Return the width of the icons.
      *
      */
    public int getIconWidth()
      { return m_iconWidth; }

    /** Return the height of the icons.
      *
      */
    public int getIconHeight()
      { return m_iconHeight; }

    /*****
     * Gets a list of all known mime types
     **********/
    public List<String> getKnownMimeTypes()
      {
      // Get a list of known mime-types, skipping wildcards and xythoswebui types
      List<String> l_knownMimeTypeList = new ArrayList<String>();
      for (String l_mimeType : m_icons.keySet())
        {
        // Wildcard keys and xythoswebui entries are left out; "text/plain" is always added, even
        // if already present, before sorting.
        if (!l_mimeType.startsWith("xythoswebui") && l_mimeType.indexOf('*') <= -1)
          l_knownMimeTypeList.add(l_mimeType);
        }
      l_knownMimeTypeList.add("text/plain");
      Collections.sort(l_knownMimeTypeList);
      return l_knownMimeTypeList;
      }

    private Map<String, String> m_icons;
    private int m_iconWidth = 20;
    private int m_iconHeight = 18;
    }

  
  private static IconList m_smallIcons;
  private static IconList m_largeIcons;

  private static final String m_defaultIcon = "fileicons/file.gif";

  /** Deliver an icon url as a reference.
    *
    * @param p_fulltype The full mime-type of the file whose icon you desire
    * @see #getIcon(String, FileSystemEntry.ThumbnailSize)
    */
  public static String getIcon(String p_fulltype)
    {
    return getIcon(p_fulltype, FileSystemEntry.ThumbnailSize.SMALL);
    }

  /** Deliver an icon url as a reference.
    *
    * @param p_fulltype The full mime-type of the file whose icon you desire
    * @param p_size some icons are available in large format
    */
  public static String getIcon(String p_fulltype, FileSystemEntry.ThumbnailSize p_size)
    {
    // Return an icon reference suitable for "src=\"\""
    // in a img element.
    // If we know the fulltype return it, otherwise...
    p_fulltype = p_fulltype.toLowerCase();

    //make sure we get to initialize
    if (m_smallIcons == null)
      initialize();

    if (FileSystemEntry.ThumbnailSize.LARGE.equals(p_size))
      {
      String l_ret = m_largeIcons.getIcon(p_fulltype);
      //handle the case where no large icons are found for this MIME type
      if (l_ret != null)
        return l_ret;
      }

    //default to the small size, if large not available or if the size is a small size
    return m_smallIcons.getIcon(p_fulltype);
    }

  /** Return the width of the  (small) icons.
    */
  public static int getIconWidth()
    { return getIconWidth(FileSystemEntry.ThumbnailSize.SMALL); }

  /** Return the width of the icons.
    *
    * @param p_size some icons are available in large format
    */
  public static int getIconWidth(FileSystemEntry.ThumbnailSize p_size)
    {
    if (m_smallIcons == null)
      initialize();

    if (FileSystemEntry.ThumbnailSize.LARGE.equals(p_size))
      return m_largeIcons.getIconWidth();

    //default to the small size
    return m_smallIcons.getIconWidth();
    }

  /** Return the height of the (small) icons.
    *
    */
  public static int getIconHeight()
    { return getIconHeight(FileSystemEntry.ThumbnailSize.SMALL); }

  /** Return the height of the icons.
    *
    * @param p_size some icons are available in large format
    */
  public static int getIconHeight(FileSystemEntry.ThumbnailSize p_size)
    {
    if (m_smallIcons == null)
      initialize();

    if (FileSystemEntry.ThumbnailSize.LARGE.equals(p_size))
      return m_largeIcons.getIconHeight();

    //default to the small size
    return m_smallIcons.getIconHeight();
    }

  /*****
   * Gets a list of all known mime types of the large and the small icons
   **********/
  public static List<String> getKnownMimeTypes()
    {
    if (m_smallIcons == null)
      initialize();

    // The set drops types found in both lists, keeping large-list order first; "text/plain" then
    // appears once.
    Set<String> l_mimeTypes = new LinkedHashSet<String>(m_largeIcons.getKnownMimeTypes());
    l_mimeTypes.addAll(m_smallIcons.getKnownMimeTypes());

    return new ArrayList<String>(l_mimeTypes);
    }


  /**
   * Both lists are built together because callers test only m_smallIcons before using
   * m_largeIcons; there is no locking around this.
   */
  private static void initialize()
    {
    // Initialize the internal table of Icon objects from the bundle
  	m_smallIcons = new IconList("com.bridelin.webui.Icon");
  	m_largeIcons = new IconList("com.bridelin.webui.IconLarge");
  	}
  } // end of class WebuiIcon
