package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.util.api.FileSystemEntryComparator;

import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Assists in directory listing sorting
 */
public class DirectorySort {

  /**
   * Name of user property where sort preference is stored
   */
  public static final String SORT_PROPERTY = "Sort";

  /**
   * Name of user property holding the name of the custom property to sort by
   */
  public static final String PROPNAME = "SortPropertyName";

  /**
   * Namespace of user property to sort by
   */
  public static final String PROPNAMESPACE = "SortPropertyNamespace";

  /**
   * Sort order of property to sort by as well
   */
  public static final String SORTORDER = "SortOrder";

  /**
   * Whether sorting on another property is set (Y) or unset (N)
   */
  public static final String SORTONOTHERPROPERTY = "SortOnOtherProperty";


  /**
   * Default sort method is used
   */
  public boolean isDefaultSortMethod() { return m_defaultSort; }


  /**
   * Sets sort method based either off web parms or the property stored in
   * the user node
   */
  public void setSortOrder(RequestData p_rd) throws Exception {
    HttpServletRequest l_req = p_rd.getReq();
    // Parms override prop value
    setSortOrder(l_req);

    // set selection as property if user directory in context
    FileSystemDirectory l_home = p_rd.getUserHomeDirectory();
    // The preference is read or written only when the request has a user home directory. Without
    // one, only the request parameters have any effect.
    if (l_home != null) {
      // no sort parms given: load the stored preference
      if (isDefaultSortMethod()) {

        // Fetch the sort-on-other-property flag
        String l_sortOnOtherProperty = DirectorySort.getProperty(p_rd.getUser(), DirectorySort.getSortOrderPropPropDef(p_rd.getContext()), p_rd.getContext());

        //if set to value Y
        if ("Y".equals(l_sortOnOtherProperty)) {
          // fetch needed properties: propname, namespace, and sortorder
          String l_propName      = DirectorySort.getProperty(p_rd.getUser(), DirectorySort.getNamePropDef(p_rd.getContext()), p_rd.getContext());
          String l_propNameSpace = DirectorySort.getProperty(p_rd.getUser(), DirectorySort.getNamespacePropDef(p_rd.getContext()), p_rd.getContext());
          String l_sortOrder     = DirectorySort.getProperty(p_rd.getUser(), DirectorySort.getSortOrderPropDef(p_rd.getContext()), p_rd.getContext());
          // All three stored values must be present. If any one is missing, the default
          // name-ascending sort stays in force.
          if (l_propNameSpace != null && l_propName != null && l_sortOrder != null) {
            setSortOrder(l_propName, l_propNameSpace, l_sortOrder);
          }
        } else {
          String l_propValue = DirectorySort.getProperty(p_rd.getUser(), DirectorySort.getSortPropDef(p_rd.getContext()), p_rd.getContext());
          if (l_propValue != null) {
            setSortOrder(l_propValue);
          }
        }

        // update property
      } else if (p_rd.getContext().isEntryWriteable(l_home)) {
        // The custom-property choice is stored as four separate user properties, with the flag set
        // to "Y", so that the load branch above can rebuild it. Any other sort is stored as one
        // "By=How" string, and the flag is set to "N" so the load branch reads that string
        // instead.
        if (m_sortMethod == FileSystemEntryComparator.SORT_BY.OTHER_PROPERTY) {
          DirectorySort.setProperty(p_rd.getUser(), DirectorySort.getSortOrderPropPropDef(p_rd.getContext()), "Y", p_rd.getContext());
          DirectorySort.setProperty(p_rd.getUser(), DirectorySort.getNamespacePropDef(p_rd.getContext()), m_sortMethodPropertyNameSpace, p_rd.getContext());
          DirectorySort.setProperty(p_rd.getUser(), DirectorySort.getNamePropDef(p_rd.getContext()), m_sortMethodPropertyName, p_rd.getContext());
          DirectorySort.setProperty(p_rd.getUser(), DirectorySort.getSortOrderPropDef(p_rd.getContext()), String.valueOf(getSortOrderChar(m_sortOrder)), p_rd.getContext());
        } else {
          DirectorySort.setProperty(p_rd.getUser(), DirectorySort.getSortPropDef(p_rd.getContext()), getCurrentSortOrder(), p_rd.getContext());
          DirectorySort.setProperty(p_rd.getUser(), DirectorySort.getSortOrderPropPropDef(p_rd.getContext()), "N", p_rd.getContext());
        }
      }
    }

  }

  /**
   * Sets sort method based off web parms, either of another property or
   * single-character sort parms
   * @param p_req HttpServletRequest holding the sort parms
   */
  public void setSortOrder(HttpServletRequest p_req) {

    if ("Y".equals(p_req.getParameter(SORTONOTHERPROPERTY))) {
      String l_propNameSpace = p_req.getParameter(PROPNAMESPACE);
      String l_propName      = p_req.getParameter(PROPNAME);
      String l_sortMethod    = p_req.getParameter(SORTORDER);
      if (l_propNameSpace != null && l_propName != null && l_sortMethod != null) {
        setSortOrder(l_propName, l_propNameSpace, l_sortMethod);
      }
    } else {

      // Every request parameter is tried as a possible sort key. Only one-character names with
      // one-character first values pass setSortOrder(String, String), and that call maps any such
      // name to a sort. An unrelated parameter such as "x=1" therefore sets BASE_NAME descending.
      // When several parameters qualify, the last one enumerated wins.
      Enumeration l_parms = p_req.getParameterNames();
      while (l_parms.hasMoreElements()) {
        String l_parm = (String)l_parms.nextElement();
        if (l_parm != null) {
          String[] l_vals = p_req.getParameterValues(l_parm);
          if (l_vals != null && l_vals.length > 0) {
            setSortOrder(l_parm, l_vals[0]);
          }
        }
      }
    }
  }


  /**
   * Sets the sort order based off a string in the format By=How, where
   * By is the single 'by' character and How the single 'how' character
   * @param p_sort String to parse
   */
  public void setSortOrder(String p_sort) {
    // Only the exact three-character form is accepted, for example "S=A" gives size ascending. Any
    // other length or separator leaves the current order unchanged.
    if (p_sort != null && p_sort.length() == 3 && p_sort.charAt(1) == '=') {
      setSortOrder(p_sort.charAt(0), p_sort.charAt(2));
    }
  }


  /**
   * Sets the sort order using single-character strings
   * @param p_by The 'by' character
   * @param p_how The 'how' character ('A' ascending, else descending)
   */
  public void setSortOrder(String p_by, String p_how) {
    if (p_by != null && p_by.length() == 1 &&
        p_how != null && p_how.length() == 1) {
      setSortOrder(p_by.charAt(0), p_how.charAt(0));
    }
  }


  /**
   * Sets sort order to sort by another property
   * @param p_propertyName Name of the property to sort by
   * @param p_propertyNameSpace Namespace of the property to sort by
   * @param p_how 'A' for ascending, else descending
   */
  public void setSortOrder(String p_propertyName, String p_propertyNameSpace, String p_how) {
    if (p_propertyName != null && p_propertyNameSpace != null &&
        p_how != null && p_how.length() == 1 ) {
      FileSystemEntryComparator.SORT_BY by = FileSystemEntryComparator.SORT_BY.OTHER_PROPERTY;
      // Any character other than 'A' gives descending.
      FileSystemEntryComparator.SORT_ORDER byHow = getSortOrder(p_how.charAt(0));

      m_sortMethod                 = by;
      m_sortOrder                  = byHow;
      m_defaultSort                = false;
      m_sortMethodPropertyName      = p_propertyName;
      m_sortMethodPropertyNameSpace = p_propertyNameSpace;
    }

  }

  /**
   * Sets the sort order
   * @param p_by The 'by' of the setting (Name/Date/Size/Base name)
   * @param p_how The 'how' of the setting (Ascending/Descending)
   */
  public void setSortOrder(char p_by, char p_how) {
    // Unknown 'by' characters fall back to BASE_NAME, and unknown 'how' characters fall back to
    // descending, so this call always changes the sort and clears the default flag.
    FileSystemEntryComparator.SORT_BY by = getSortBy(p_by);
    FileSystemEntryComparator.SORT_ORDER byHow = getSortOrder(p_how);

    m_sortMethod  = by;
    m_sortOrder   = byHow;
    m_defaultSort = false;
  }

  /**
   * Returns current sort method as a string
   * @return Current sort order, e.g. "S=A" for sort by size ascending
   */
  public String getCurrentSortOrder() {
    // This is the same "By=How" format that setSortOrder(String) parses, so the stored Sort
    // property round-trips. For example, SIZE with ASCENDING gives "S=A".
    return getSortByChar(m_sortMethod) + "=" + getSortOrderChar(m_sortOrder);
  }


  /**
   * Returns the query needed for a link for a certain 'by'. This
   * query toggles between ascending and descending if the current
   * sort method matches the 'by', else it defaults to ascending
   * @param p_method The 'by' character
   * @return String that can be used for an href link
   */
  public String getHrefQuery(char p_method) {
    // This maps the character the same way setSortOrder does, so an unknown character is compared
    // as BASE_NAME.
    FileSystemEntryComparator.SORT_BY l_ind = getSortBy(p_method);

    // Clicking the column that is already sorted flips its order. Any other column starts
    // ascending. For example, with the current order "N=A", getHrefQuery('N') returns "&N=D".
    char l_order = 'A';
    if (m_sortMethod == l_ind)
      l_order = (getSortOrderChar(m_sortOrder) ==
        'A') ? 'D' :
        'A';

    // The leading '&' means the result is appended to a query string that already has a first
    // parameter.
    return "&" + p_method + "=" + l_order;
  }

  /**
   * Same as above but uses property
   * @return String used to build href link
   */
  public String getHrefQuery(String p_propertyName, String p_propertyNameSpace) {
    if (p_propertyName != null && p_propertyNameSpace != null) {
      char l_order = 'A';


      // The order toggles only when both the name and the namespace match the active
      // custom-property sort. Otherwise the link starts ascending.
      if (p_propertyName.equals(m_sortMethodPropertyName) &&
          p_propertyNameSpace.equals(m_sortMethodPropertyNameSpace)) {

        l_order = (getSortOrderChar(m_sortOrder) ==
          'A') ? 'D' :
          'A';
      }

      // The parameter names match those read by setSortOrder(HttpServletRequest), so a click on
      // this link selects the custom-property sort. The values are inserted without URL encoding.
      return "&" + DirectorySort.SORTONOTHERPROPERTY + "=" + "Y" +
        "&" + DirectorySort.PROPNAMESPACE + "=" + p_propertyNameSpace +
        "&" + DirectorySort.PROPNAME + "=" + p_propertyName +
        "&" + DirectorySort.SORTORDER + "=" + l_order;
    }
    // Returns an empty string when either argument is null, so no link query is added.
    return "";

  }


  /**
   * Returns whether the sort method is as passed in
   * @param p_method The 'by' character
   * @return { @ value true } The current sort method
   * was set to the passed in method, else false
   */
  public boolean isSortMethod(char p_method) {
    FileSystemEntryComparator.SORT_BY l_ind = getSortBy(p_method);
    return m_sortMethod == l_ind;
  }

  /**
   * Returns whether the sort method is by a custom property
   * @param p_defProp PropertyDefinition to check
   * @return { @ value true } The current sort method
   * was set to the passed in property, else false
   */
  public boolean isSortMethod(PropertyDefinition p_defProp) {
    // The null check on the name also guards the namespace, because both are set together in
    // setSortOrder(String, String, String).
    return m_sortMethodPropertyName != null &&
      m_sortMethodPropertyName.equals(p_defProp.getPropertyName()) &&
      m_sortMethodPropertyNameSpace.equals(p_defProp.getPropertyNamespaceName());
  }


  /**
   * Returns whether the sort order is as passed in
   * @param p_order 'A' for ascending, else descending
   * @return { @ value true } The current sort order
   * was set to the passed in order, else false
   */
  public boolean isSortOrder(char p_order) {
    FileSystemEntryComparator.SORT_ORDER l_ind = getSortOrder(p_order);
    return m_sortOrder == l_ind;
  }


  /**
   * Actually sorts the passed in array of FileSystemEntry objects
   * @param p_entries FileSystemEntry array to sort
   * @throws { @ link BridelinException} in case of error getting property
   */
  public void sort(FileSystemEntry [] p_entries, Context p_context) throws BridelinException {
    // A property name is set only by the three-string setSortOrder, and nothing here clears it, so
    // once a custom-property sort has been chosen this branch keeps being taken even if a later
    // single-character sort replaces m_sortMethod.
    if (m_sortMethodPropertyName == null) {
      Arrays.sort(p_entries, new FileSystemEntryComparator(m_sortMethod, m_sortOrder, p_context));
    } else {
      Arrays.sort(p_entries, new FileSystemEntryComparator(m_sortMethod, m_sortOrder, m_sortMethodPropertyName, m_sortMethodPropertyNameSpace, p_context));
    }
  }


  /* PRIVATE *******************************************************/

  private static char getSortByChar(FileSystemEntryComparator.SORT_BY p_sort) {
    // This mapping must stay the inverse of getSortBy so that stored strings load back to the same
    // sort. OTHER_PROPERTY, and any other value not listed, is written as 'B'.
    switch (p_sort) {
      case NAME: return 'N';
      case LAST_MODIFIED: return 'M';
      case SIZE: return 'S';
      case BASE_NAME: return 'B';
    };
    // default
    return 'B';
  }

  private static FileSystemEntryComparator.SORT_BY getSortBy(char p_sort) {
    switch (p_sort) {
      case 'N': return FileSystemEntryComparator.SORT_BY.NAME;
      case 'M': return FileSystemEntryComparator.SORT_BY.LAST_MODIFIED;
      case 'S': return FileSystemEntryComparator.SORT_BY.SIZE;
      case 'B': return FileSystemEntryComparator.SORT_BY.BASE_NAME;
    };
    // default
    return FileSystemEntryComparator.SORT_BY.BASE_NAME;
  }

  /**
   * Anything other than ASCENDING is reported as 'D'.
   */
  private static char getSortOrderChar(FileSystemEntryComparator.SORT_ORDER p_sort) {
    if (p_sort == FileSystemEntryComparator.SORT_ORDER.ASCENDING) return 'A';
    // default
    return 'D';
  }

  private static FileSystemEntryComparator.SORT_ORDER getSortOrder(char p_sort) {
    if (p_sort == 'A') return FileSystemEntryComparator.SORT_ORDER.ASCENDING;
    // default
    return FileSystemEntryComparator.SORT_ORDER.DESCENDING;
  }


  /**
   * Until a setter succeeds, sorting is by name ascending and the default flag stays true.
   */
  private boolean                               m_defaultSort   = true;
  private FileSystemEntryComparator.SORT_BY     m_sortMethod    = FileSystemEntryComparator.SORT_BY.NAME;
  private FileSystemEntryComparator.SORT_ORDER  m_sortOrder    = FileSystemEntryComparator.SORT_ORDER.ASCENDING;
  private String                                m_sortMethodPropertyName      = null;
  private String                                m_sortMethodPropertyNameSpace = null;

  /**
   * Returns a Property from the specified user.
   */
  private static String getProperty(UserBase p_user, PropertyDefinition p_propDef, Context p_context) throws BridelinException {
    // The value is cast to StringProperty, so each definition used here must describe a string
    // property. Returns null when the user has no value.
    StringProperty l_prop = (StringProperty)p_user.getProperty(p_propDef, false, p_context);
    String l_return = null;
    if (l_prop != null) l_return = l_prop.getValue();
    return l_return;
  }

  /**
   * Adds/sets a Property of the specified user.
   */
  private static void setProperty(UserBase p_user, PropertyDefinition p_propDef, String p_value, Context p_context) throws BridelinException {
    // This creates the property on its first save and updates it in place afterwards.
    StringProperty l_prop = (StringProperty)p_user.getProperty(p_propDef, false, p_context);
    if (l_prop == null) p_user.addStringProperty(p_propDef, p_value, false, p_context);
    else l_prop.setPropertyValue(p_value, false, p_context);
  }


  /**
   * Each definition is looked up once on first use and then cached for the class. A lookup that
   * returns null is repeated on the next call.
   */
  private static PropertyDefinition SORT_PROPERTY_DEFINITION              = null;
  private static PropertyDefinition PROPNAME_PROPERTY_DEFINITION          = null;
  private static PropertyDefinition PROPNAMESPACE_PROPERTY_DEFINITION     = null;
  private static PropertyDefinition SORTORDER_PROPERTY_DEFINITION         = null;
  private static PropertyDefinition SORTONOTHERPROPERTY_PROPERTY_DEFINITION = null;

  private static PropertyDefinition getNamePropDef(Context p_context) throws BridelinException {
    if (PROPNAME_PROPERTY_DEFINITION == null) {
      PROPNAME_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/","SortPropertyName", p_context);
    }
    return PROPNAME_PROPERTY_DEFINITION;
  }

  private static PropertyDefinition getNamespacePropDef(Context p_context) throws BridelinException {
    if (PROPNAMESPACE_PROPERTY_DEFINITION == null) {
      PROPNAMESPACE_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/","SortPropertyNamespace", p_context);
    }
    return PROPNAMESPACE_PROPERTY_DEFINITION;
  }

  private static PropertyDefinition getSortOrderPropDef(Context p_context) throws BridelinException {
    if (SORTORDER_PROPERTY_DEFINITION == null) {
      SORTORDER_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/","SortOrder", p_context);
    }
    return SORTORDER_PROPERTY_DEFINITION;
  }

  private static PropertyDefinition getSortOrderPropPropDef(Context p_context) throws BridelinException {
    if (SORTONOTHERPROPERTY_PROPERTY_DEFINITION == null) {
      SORTONOTHERPROPERTY_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/","SortOnOtherProperty", p_context);
    }
    return SORTONOTHERPROPERTY_PROPERTY_DEFINITION;
  }

  private static PropertyDefinition getSortPropDef(Context p_context) throws BridelinException {
    if (SORT_PROPERTY_DEFINITION == null) {
      SORT_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/","Sort", p_context);
    }
    return SORT_PROPERTY_DEFINITION;
  }
  static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/DirectorySort.java#1 $"); }

}
