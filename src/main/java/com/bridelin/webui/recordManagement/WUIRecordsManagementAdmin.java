/*
 * Serves the records-management administration pages of the web UI. Static helpers build links
 * made of the rmadmin action, a subaction and encoded arguments, and dispatch routes each incoming
 * subaction to a private handler. Print handlers set form targets, cancel targets and messages as
 * request attributes and then render a JSP. Change handlers update document class templates,
 * property definitions, validators and value choices through the storage-server managers, then
 * render a list or edit page. On expected failures they call rollbackContext before showing the
 * error, and dispatch rolls back for any other exception.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.CantDeleteWhileInUseException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.AbilityValuePropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordRelationshipPropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.DuplicatePropertyDefinitionException;
import com.bridelin.storageServer.properties.api.IllegalPropertyDefinitionActionException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIClassificationAdmin;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewBigdecimalUtil;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles the Records Management-specific administration pages.
 */
public class WUIRecordsManagementAdmin {

static {
  // Registers this class's identifier string with ClassVersionCache once, when the class is
  // loaded.
  ClassVersionCache
      .addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/WUIRecordsManagementAdmin.java#1 $");
}

    /** Separator of the property names in the hidden property list. */
    public static final String DELIMITER = "|";

    /**
     * Name used both as the query parameter and as the request attribute that carry a document
     * class name; getRMDocClassArg writes it and the template handlers read it back.
     */
    public static final String DOCCLASS_PARAM = "docClass";

    /**
     * Query parameter and request attribute carrying a property definition's name; getRMPropArg
     * writes it and the edit page receives it as an attribute.
     */
    public static final String CLASSPROP_PARAM = "classProp";
    /**
     * Action value shared by every link built here; dispatch then chooses the handler from the
     * subaction.
     */
    public static final String ACTION_RMADMIN = "rmadmin";

    /**
     * Template subactions: the view and printrmtemplateedit values only render pages, while
     * editrmtemplates saves the submitted property list.
     */
    public static final String SUBACTION_RMTEMPLATES_VIEW = "rmtemplates";
    public static final String SUBACTION_PRINT_RMTEMPLATE_EDIT = "printrmtemplateedit";
    public static final String SUBACTION_EDIT_RMTEMPLATES = "editrmtemplates";

    /**
     * Property subactions follow the same split: values starting with "print" render a form, and
     * their counterparts without it perform the change.
     */
    public static final String SUBACTION_RMPROPS_VIEW = "rmprops";
    public static final String SUBACTION_PRINT_RMPROP_CREATE = "printrmpropcreate";
    public static final String SUBACTION_CREATE_RMPROP = "creatermprop";
    public static final String SUBACTION_PRINT_RMPROP_EDIT = "printrmpropedit";
    public static final String SUBACTION_EDIT_RMPROP = "editrmprop";
    /**
     * Opens the generic value-definition form; getRMPropDefineValue uses it for any property whose
     * validator is not an ability validator.
     */
    public static final String SUBACTION_PRINT_RMPROP_DEFINE_VALUE = "printrmpropdefinevalue";

    /**
     * Opens the ability variant of the value-definition form, which adds value choices by ability
     * name.
     */
    public static final String SUBACTION_PRINT_RMPROP_DEFINE_ABILITY_VALUE = "printrmpropdefineabilityvalue";
    public static final String SUBACTION_DEFINE_RMPROP_VALUE = "definermpropvalue";
    /**
     * Form target of the ability page, handled by defineRMPropAbilityValue.
     */
    public static final String SUBACTION_DEFINE_RMPROP_ABILITY_VALUE =  "definermpropabilityvalue";
    /**
     * Removes one value choice; the link built by getRMPropValueDelete carries that value in the
     * "value" parameter.
     */
    public static final String SUBACTION_DELETE_RMPROP_VALUE =  "deletermpropvalue";
    /**
     * Deletes the whole property definition, which fails while the property is in use.
     */
    public static final String SUBACTION_DELETE_RMPROP = "deletermprop";

    /** returns link to list of Records Management-specific document class templates
    * @param p_securityToken required secyrity token
    * @return string representing link to list of Records Management-specific document class templates
    */
    public static String getRMTemplatesList( String p_securityToken ) {
        // List links take no extra argument, so the path from getWebuiPath is returned as is.
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_RMTEMPLATES_VIEW, p_securityToken );
    }

    /** returns link to edit a specific Records Management-specific document class template
    * @param p_docClass a Records Management-specific document class template to edit
    * @param p_securityToken required secyrity token
    * @return string representing link to edit a specific Records Management-specific document class template
    */
    public static String getRMTemplateEdit( DocumentClass p_docClass, String p_securityToken ) {
        // Appends the encoded class name as a docClass argument, which printRMTemplateEdit reads
        // back to pick the class being edited.
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_PRINT_RMTEMPLATE_EDIT, p_securityToken )
               + getRMDocClassArg( p_docClass );
    }

    /** returns link to list of Records Management-specific properties
    * @param p_securityToken required secyrity token
    * @return string representing link to list of Records Management-specific properties
    */
    public static String getRMPropsList( String p_securityToken ) {
        // Also used as the cancel target of the create and edit property pages and as the
        // destination of their successful saves.
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_RMPROPS_VIEW, p_securityToken );
    }

    /** returns link to create a Records Management-specific property
    * @param p_securityToken required secyrity token
    * @return string representing  link to create a Records Management-specific property
    */
    public static String getRMPropCreate( String p_securityToken ) {
        // Takes no property argument, because the property does not exist yet.
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_PRINT_RMPROP_CREATE, p_securityToken );
    }

    /** returns  link to edit a Records Management-specific property
    * @param p_propDef a Records Management-specific property
    * @param p_securityToken required secyrity token
    * @return string representing link to edit a Records Management-specific property
    */
    public static String getRMPropEdit( PropertyDefinition p_propDef, String p_securityToken ) {
        // The classProp argument lets WUIClassificationAdmin.findDocumentClassProperty locate the
        // property when the edit page is requested.
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_PRINT_RMPROP_EDIT, p_securityToken )
               + getRMPropArg( p_propDef );
    }

    /** returns link to define a value for a Records Management-specific property
    * @param p_propDef a Records Management-specific property for which the value will be defined
    * @param p_securityToken required secyrity token
    * @return string representing link to define a value for a Records Management-specific property
    */
    public static String getRMPropDefineValue( PropertyDefinition p_propDef, String p_securityToken )
           throws BridelinException {

        // Chooses the page by the property's current validator: an
        // AbilityValuePropertyDefinitionValidator gets the ability form, and everything else,
        // including a property without a validator, gets the generic form.
        if( p_propDef.getPropertyDefinitionValidator2() instanceof AbilityValuePropertyDefinitionValidator ) {
            return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_PRINT_RMPROP_DEFINE_ABILITY_VALUE, p_securityToken )
                   + getRMPropArg( p_propDef );
        }

       return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_PRINT_RMPROP_DEFINE_VALUE, p_securityToken )
              + getRMPropArg( p_propDef );
    }

    /** returns link to delete a defined value for a Records Management-specific property
    * @param p_propDef a Records Management-specific property for which the value will be deleted
    * @param p_value the value to be deleted
    * @param p_securityToken required secyrity token
    * @return string representing link to delete a defined value for a Records Management-specific property
    */
    public static String getRMPropValueDelete( PropertyDefinition p_propDef, String p_value,
            String p_securityToken ) {

        // The value goes through string2HttpSafe so that characters such as & or = inside it do
        // not break the query string; deleteRMPropValue reads it back from "value".
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_DELETE_RMPROP_VALUE, p_securityToken )
               + getRMPropArg( p_propDef ) + "&value=" + ServletUtil.string2HttpSafe( p_value );
    }

    /** returns link to delete a Records Management-specific property
    * @param p_propDef a Records Management-specific property
    * @param p_securityToken required secyrity token
    * @return string representing link to delete a Records Management-specific property
    */
    public static String getRMPropDelete( PropertyDefinition p_propDef, String p_securityToken ) {
        // Only builds the link; deleteRMProp later refuses the deletion if the property is still
        // in use.
        return WebuiUtil.getWebuiPath( ACTION_RMADMIN, SUBACTION_DELETE_RMPROP, p_securityToken )
               + getRMPropArg( p_propDef );
    }

    /**
     * Checks if property is of some String type
     * @param p_propDef
     * @return boolean
     */
    public static boolean isPropertyString( PropertyDefinition p_propDef ) {

        // Codes 1, 2, 9 and 10 count as strings; by the conversion methods below they are the
        // pairs 1↔2 and 9↔10, so single and multivalue forms of the same type both qualify.
        int l_dataType = p_propDef.getDatatype();
        return ( ( l_dataType == 1 ) || ( l_dataType == 9 ) ||
                 ( l_dataType == 2 ) || ( l_dataType == 10 ) );
    }

    /** handles actions for Records Management-specific administration pages
    * @param p_rd RequestData object for this request
    */
    public static void dispatch( RequestData p_rd )
            throws Exception {

        try {
            // When records management is disabled, no handler runs and error.jsp shows the
            // RECORDS_MANAGEMENT_DISABLED key instead.
            if( Parameters.isRecordsManagementEnabled() ) {

                // Each subaction maps to exactly one handler, and handlers that receive null as
                // their message show no message on first display.
                if( p_rd.getSubaction().equals( SUBACTION_RMTEMPLATES_VIEW ) ) {
                    printRMTemplatesView( p_rd, null, false );
                } else if( p_rd.getSubaction().equals( SUBACTION_PRINT_RMTEMPLATE_EDIT ) ) {
                    printRMTemplateEdit( p_rd, null );
                } else if( p_rd.getSubaction().equals( SUBACTION_EDIT_RMTEMPLATES ) ) {
                    editRMTemplates( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_RMPROPS_VIEW ) ) {
                    printRMPropsView( p_rd, null, false );
                } else if( p_rd.getSubaction().equals( SUBACTION_PRINT_RMPROP_CREATE ) ) {
                    printRMPropCreate( p_rd, null );
                } else if( p_rd.getSubaction().equals( SUBACTION_CREATE_RMPROP ) ) {
                    createRMProp( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_PRINT_RMPROP_EDIT ) ) {
                    printRMPropEdit( p_rd, null, false );
                } else if( p_rd.getSubaction().equals( SUBACTION_EDIT_RMPROP ) ) {
                    editRMProp( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_PRINT_RMPROP_DEFINE_VALUE ) ) {
                    printRMPropDefineValue( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_PRINT_RMPROP_DEFINE_ABILITY_VALUE ) ) {
                    printRMPropDefineAbilityValue( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_DEFINE_RMPROP_VALUE ) ) {
                    defineRMPropValue( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_DEFINE_RMPROP_ABILITY_VALUE ) ) {
                    defineRMPropAbilityValue( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_DELETE_RMPROP_VALUE ) ) {
                    deleteRMPropValue( p_rd );
                } else if( p_rd.getSubaction().equals( SUBACTION_DELETE_RMPROP ) ) {
                    deleteRMProp( p_rd );
                } else {
                    // An unknown subaction is thrown rather than rendered, so it reaches the catch
                    // below and produces the generic error page.
                    throw new Exception( "Invalid subaction for Records Management ("
                                                         + p_rd.getSubaction() + ")" );
                }
            } else {
                JSPManager.doJSP( "error.jsp", p_rd, "RECORDS_MANAGEMENT_DISABLED" );
            }
        } catch( Exception l_e ) {
            // Any exception from a handler lands here, including StorageServerExceptions thrown
            // for missing classes or properties, so partial changes in the request context are
            // rolled back before the error page.
            try
            {
                // A failing rollback is swallowed on purpose so that the error page and the log
                // entry below are still produced.
                p_rd.getContext().rollbackContext();
            }
            catch( BridelinException l_xe )
            {
                // ignore it
            }
            // The user sees only the generic error key; the actual exception is kept for the log.
            WebuiServlet.printErrorPage( p_rd, "UNKNOWN_RECORDS_MANAGEMENT_ERROR", false );
            WebuiLog.logError( "WUIRecordsManagementAdmin:146",
                    "An unexpected exception was caught in WUIRecordsManagementAdmin", l_e );
        }
    }

    /** @return the multivalue version of dataType */
    protected static int convertDataTypeToMultiValue( int p_dataType ) {
        // Maps each single-value code to its multivalue partner: 1→2, 3→4, 5→6, 7→8, 9→10, 11→12.
        // Any other code, including an already multivalue even code, is returned unchanged, so
        // calling this twice gives the same result as calling it once (3→4→4).
        if( p_dataType == 7 ) {
            return 8;
        }
        if( p_dataType == 3 ) {
            return 4;
        }
        if( p_dataType == 11 ) {
            return 12;
        }
        if( p_dataType == 9 ) {
            return 10;
        }
        if( p_dataType == 1 ) {
            return 2;
        }
        if( p_dataType == 5 ) {
            return 6;
        }
        return p_dataType;
    }

    /** @return the non-multivalue version of dataType */
    protected static int convertDataTypeFromMultiValue( int p_dataType ) {
        // Exact inverse of convertDataTypeToMultiValue: 2→1, 4→3, 6→5, 8→7, 10→9, 12→11, with
        // other codes unchanged. Callers use it so that one comparison against the single-value
        // code covers both forms, for example 4→3 before a value is parsed as a Long.
        if( p_dataType == 8 ) {
            return 7;
        }
        if( p_dataType == 4 ) {
            return 3;
        }
        if( p_dataType == 12 ) {
            return 11;
        }
        if( p_dataType == 10 ) {
            return 9;
        }
        if( p_dataType == 2 ) {
            return 1;
        }
        if( p_dataType == 6 ) {
            return 5;
        }
        return p_dataType;
    }

    /** display the page that lists Records Management-specific document class templates
    * @param p_rd RequestData object for this request
    * @param p_message message to display
    * @param p_isError determines if p_message is an error
    */
    private static void printRMTemplatesView( RequestData p_rd, String p_message, boolean p_isError )
            throws Exception {

        // A null or empty message shows nothing. An error is passed to doJSP as its error key,
        // while a plain message becomes the "message" request attribute.
        String l_error = null;
        if( ( p_message != null ) && ( ! p_message.equals( "" ) ) ) {
            if( p_isError ) {
                l_error = p_message;
            } else {
                p_rd.getReq().setAttribute( "message", p_message );
            }
        }
        // Both kinds of message reach the same list page; only the route they take differs.
        JSPManager.doJSP( "rm_templates.jsp", p_rd, l_error );
    }

    /** display the Records Management-specific document class template edit page
    * @param p_rd RequestData object for this request
    * @param p_error error message to display
    */
    private static void printRMTemplateEdit( RequestData p_rd, String p_error )
            throws Exception {
        // Variant without substitution arguments, used when the error key needs no values.
        printRMTemplateEdit( p_rd, p_error, null );
    }

    /** display the Records Management-specific document class template edit page
    * @param p_rd RequestData object for this request
    * @param p_error error message key, this key defines a message...
    * @param p_errorArgs where argumment values can be substituted in p_error at specified points
    */
    private static void printRMTemplateEdit( RequestData p_rd, String p_error, String[] p_errorArgs )
            throws Exception {

        // The class name is echoed back as an attribute, defaulting to "" when absent, so the edit
        // page always finds the attribute.
        String l_docClassName = ServletUtil.getStringParameter(p_rd.getReq(), DOCCLASS_PARAM, "" );
        p_rd.getReq().setAttribute( DOCCLASS_PARAM, l_docClassName );
        // The form posts to editRMTemplates, and cancel returns to the template list.
        p_rd.getReq().setAttribute( "formTarget", WebuiUtil.getWebuiPath( p_rd, ACTION_RMADMIN, SUBACTION_EDIT_RMTEMPLATES ) );
        p_rd.getReq().setAttribute( "cancelTarget", getRMTemplatesList( p_rd.getSecurityToken() ) );

        // p_errorArgs fill the placeholders of the error message, for example the property name
        // that was not found.
        JSPManager.doJSP( "rm_edit_template.jsp", p_rd, p_error, p_errorArgs );
    }

    /** edit the properties associated with a Records Management-specific document class template
    * @param p_rd RequestData object for this request
    */
    private static void editRMTemplates( RequestData p_rd )
            throws Exception {

        // get new set of DocumentClassProperty objects
        String l_propString = ServletUtil.getStringParameter( p_rd.getReq(),
                                "hiddenProperties", null );
        // Builds the complete new property list from the hidden field, whose names are joined with
        // DELIMITER; an empty or missing field yields an empty list, which removes all deletable
        // properties.
        Vector l_newProps = new Vector();
        if( ( l_propString != null ) && ( ! l_propString.equals( "" ) ) ) {
            // StringTokenizer drops empty tokens, so "A||B" yields just A and B.
            StringTokenizer l_propTokens = new StringTokenizer( l_propString, DELIMITER );

            while( l_propTokens.hasMoreTokens() ) {
                // Each token is decoded with the request's content type before lookup, because the
                // names were encoded into the hidden field.
                String l_propName = ServletUtil.httpFormSafe2String( l_propTokens.nextToken(), p_rd.getReq().getContentType() );
                // Every name is looked up in the virtual server's document class property
                // namespace, the same namespace createRMProp creates properties in.
                String l_propNamespace =
                        ClassificationManager.getDocumentClassPropertyNamespace( p_rd.getVirtualServer() );
                PropertyDefinition l_propDef =
                        PropertyDefinitionManager.findPropertyDefinition( l_propNamespace, l_propName,
                                p_rd.getContext() );
                // One unknown name aborts the whole save before anything is written and shows the
                // edit page with that name as the message argument.
                if( l_propDef == null ) {
                    printRMTemplateEdit( p_rd,
                            "ERROR_PROPERTY_DEFINITION_NOTFOUND",
                            new String []{ l_propName } );
                    return;
                }
                // The flags come from fields named "<property>@MANDATORY" and
                // "<property>@DELETEABLE". Example: for "Owner" with Owner@MANDATORY=Yes and no
                // Owner@DELETEABLE field, the entry is mandatory and deletable, because the
                // defaults are "No" and "Yes".
                String l_mandatory = ServletUtil.getStringParameter( p_rd.getReq(),
                                     l_propName + "@MANDATORY", "No" );
                // Only the exact string "Yes" sets a flag; "yes" or "true" count as false.
                boolean l_isMandatory = ( l_mandatory.equals( "Yes" ) ) ? true : false;

                String l_deleteable = ServletUtil.getStringParameter( p_rd.getReq(),
                                      l_propName + "@DELETEABLE", "Yes" );
                boolean l_isDeleteable = ( l_deleteable.equals( "Yes" ) ) ? true : false;
                DocumentClassProperty l_docClassProp =
                    new DocumentClassProperty( l_propDef, l_isMandatory, l_isDeleteable );

                l_newProps.add( l_docClassProp );
            }
        }

        // get the doc class, so we can check existing properties
        String l_docClassName = ServletUtil.getStringParameter(p_rd.getReq(), DOCCLASS_PARAM, null );
        // A missing docClass parameter leaves the class null, which is then treated the same as a
        // class that does not exist.
        DocumentClass l_docClass = null;
        if( l_docClassName != null ) {
            l_docClass =
                    ClassificationManager.findDocumentClass( l_docClassName,
                            p_rd.getVirtualServer(), p_rd.getContext() );
        }
        // Without a class nothing can be saved, so this throws to dispatch, which rolls back and
        // shows the generic error.
        if( l_docClass == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:229", p_rd.getContext() );
        }

        // The old properties are needed to detect undeletable entries that the new list leaves
        // out.
        DocumentClassProperty[] l_oldProperties = l_docClass.getDocumentClassProperties();

        // check to see if we are trying to delete any undeletable properties
        StringBuffer l_missingUndeletableProps = new StringBuffer();
        // Matching old entries against the new list relies on DocumentClassProperty.equals through
        // Vector.contains.
        for( int i = 0; i < l_oldProperties.length; i++ ) {
            if( !l_oldProperties[i].isDeleteable() && !l_newProps.contains( l_oldProperties[i] ) ) {
                // Names are comma-joined and localised by using each property name as a message
                // bundle key. Example: two dropped undeletable properties give "X,Y" as the single
                // message argument.
                if( l_missingUndeletableProps.length() > 0 ) {
                    l_missingUndeletableProps.append( "," );
                }
                l_missingUndeletableProps.append( p_rd.getMessageBundle().getString(
                        l_oldProperties[i].getDefinition( p_rd.getContext() ).getPropertyName() ) );
            }
        }

        // Refuses the whole save if any undeletable property was dropped; nothing has been written
        // yet, so no rollback is needed here.
        if( l_missingUndeletableProps.length() > 0 ) {
            printRMTemplateEdit( p_rd,
                    "CANT_REMOVE_UNDELETEABLE_PROPERTIES",
                    new String []{ l_missingUndeletableProps.toString() } );
            return;
        }

        // The sized array gives toArray the DocumentClassProperty element type, so the cast that
        // follows succeeds.
        DocumentClassProperty[] l_properties = new DocumentClassProperty[l_newProps.size()];
        l_properties = ( DocumentClassProperty [] )l_newProps.toArray( l_properties );

        // set the properties
        try {
            // The current protection flag is saved so that it can be restored after the temporary
            // unprotect below.
            boolean l_protected = l_docClass.isProtected();
            // Protection is lifted first so that setDocumentClassProperties can change a protected
            // class, and it is set back right after the properties are stored.
            l_docClass.setProtected( false, p_rd.getContext() );
            l_docClass.setDocumentClassProperties( l_properties, p_rd.getContext() );
            // restore protected attribute
            l_docClass.setProtected( l_protected, p_rd.getContext() );
        } catch( InvalidClassificationActionException e ) {
            // Rolls back the unprotect and the partial update together, then reports that the
            // mandatory properties are not acceptable.
            p_rd.getContext().rollbackContext();
            printRMTemplateEdit( p_rd, "INVALID_MANDATORY_PROPS_FOR_DEFAULT_DOCCLASS" );
            return;
        }
        // Success returns to the template list with a plain, non-error message.
        printRMTemplatesView( p_rd, "RM_TEMPLATE_CHANGED", false );
    }

    /** display the page that lists Records Management-specific properties
    * @param p_rd RequestData object for this request
    * @param p_message message to display
    * @param p_isError determines if p_message is an error
    */
    private static void printRMPropsView( RequestData p_rd, String p_message, boolean p_isError )
            throws Exception {

        // Same message rule as the template list: errors go to doJSP as the error key, and other
        // messages become the "message" attribute.
        String l_error = null;
        if( ( p_message != null ) && ( ! p_message.equals( "" ) ) ) {
            if( p_isError ) {
                l_error = p_message;
            } else {
                p_rd.getReq().setAttribute( "message", p_message );
            }
        }
        JSPManager.doJSP( "rm_properties.jsp", p_rd, l_error );
    }

    /** display the page that creates Records Management-specific properties
    * @param p_rd RequestData object for this request
    * @param p_error error message key, this key defines a message...
    */
    private static void printRMPropCreate( RequestData p_rd, String p_error )
            throws Exception {

        // The form posts to createRMProp, and cancel returns to the property list.
        p_rd.getReq().setAttribute( "formTarget", WebuiUtil.getWebuiPath( p_rd, ACTION_RMADMIN, SUBACTION_CREATE_RMPROP ) );
        p_rd.getReq().setAttribute( "cancelTarget", getRMPropsList( p_rd.getSecurityToken() ) );
        JSPManager.doJSP( "rm_create_property.jsp", p_rd, p_error );
    }

    /** create Records Management-specific properties
    * @param p_rd RequestData object for this request
    */
    private static void createRMProp( RequestData p_rd )
            throws Exception {

        // The name is trimmed, so a name of only spaces becomes "" and fails the check below; the
        // description may stay null.
        String l_name = ServletUtil.getStringParameter( p_rd.getReq(), "name", "" ).trim();
        String l_description = ServletUtil.getStringParameter( p_rd.getReq(), "description", null );
        String l_multiValueString = ServletUtil.getStringParameter( p_rd.getReq(), "multivalue", "no" );
        // Multivalue only when the parameter is exactly "yes"; a missing parameter defaults to
        // "no".
        boolean l_multiValue = l_multiValueString.equals( "yes" );
        String l_dataTypeString = ServletUtil.getStringParameter( p_rd.getReq(), "datatype", null );
        // The datatype comes from the form as a number string and is converted afterwards.
        // Example: datatype=3 with multivalue=yes is stored as 4.
        int l_dataType = Integer.parseInt( l_dataTypeString );
        if( l_multiValue ) {
            l_dataType = convertDataTypeToMultiValue( l_dataType );
        }
        String l_programmable = ServletUtil.getStringParameter( p_rd.getReq(), "programmable", "" ).trim();

        // Holds the submitted raw values so the create form can be refilled after an error; the
        // datatype entry keeps the original string, not the converted code.
        HashMap l_errored = new HashMap();
        l_errored.put( "name", l_name );
        l_errored.put( "multivalue", l_multiValueString );
        l_errored.put( "datatype", l_dataTypeString );
        l_errored.put( "programmable", l_programmable );
        l_errored.put( "description", l_description );

        // Blank names are rejected before any storage call, so nothing needs rolling back.
        if( ( l_name == null ) || ( l_name.equals( "" ) ) ) {
            p_rd.getReq().setAttribute( "erroredHashMap", l_errored );
            printRMPropCreate( p_rd, "INVALID_CLASS_PROPERTY_NAME" );
            return;
        }
        PropertyDefinition l_property = null;
        try {

            // The property is created in the virtual server's document class property namespace
            // with the converted datatype and fixed boolean flags.
            l_property = PropertyDefinitionManager.createPropertyDefinition(
                    ClassificationManager.getDocumentClassPropertyNamespace( p_rd.getVirtualServer() ),
                    l_name, l_dataType, true, true,
                    true, false, false, false,
                    l_description, p_rd.getContext() );
        } catch( DuplicatePropertyDefinitionException l_dpde ) {
            // On a duplicate name the context is rolled back and the name is left out of the
            // refill map, so the form shows every field except the name.
            p_rd.getContext().rollbackContext();
            l_errored.remove( "name" );
            p_rd.getReq().setAttribute( "erroredHashMap", l_errored );
            printRMPropCreate( p_rd,
                    "DUPLICATE_CLASS_PROPERTY" );
            return;
        }
        // The validator class is optional and is attached only after creation, because it is set
        // on the new definition.
        if( l_programmable != null && ( ! l_programmable.equals( "" ) ) ) {
            try {
                l_property.setPropertyDefinitionValidator2( l_programmable, p_rd.getContext() );
            } catch( IllegalPropertyDefinitionActionException l_ipdae ) {
                // Rolls back the context in which the property was just created, and leaves out
                // the rejected class name when refilling the form.
                p_rd.getContext().rollbackContext();
                l_errored.remove( "programmable" );
                p_rd.getReq().setAttribute( "erroredHashMap", l_errored );
                printRMPropCreate( p_rd,
                        "INVALID_VALIDATOR_CLASS" );
                return;
            }
        }
        // Success returns to the property list with RM_PROPERTY_CREATED.
        printRMPropsView( p_rd, "RM_PROPERTY_CREATED", false );
    }

    /** display the page to edit a specific Records Management-specific property
    * @param p_rd RequestData object for this request
    * @param p_message message to display
    * @param p_isError determines if p_message is an error
    */
    private static void printRMPropEdit( RequestData p_rd, String p_message, boolean p_isError )
            throws Exception {

        // The property is located from the request's classProp parameter; an unknown property is
        // thrown to dispatch as an error.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:341", p_rd.getContext() );
        }
        // Delegates to the overload that takes a property already found, the same overload the
        // value handlers call directly.
        printRMPropEdit( p_rd, l_property, p_message, p_isError );
    }

    /** display the page to edit a specific Records Management-specific property
    * @param p_rd RequestData object for this request
    * @param p_property the Records Management-specific property to edit
    * @param p_message message to display
    * @param p_isError determines if p_message is an error
    */
    private static void printRMPropEdit( RequestData p_rd, PropertyDefinition p_property,
            String p_message, boolean p_isError )
            throws Exception {

        // The property name and both targets are set on every render, so the page works whether it
        // comes from a link or from a handler reporting a result.
        p_rd.getReq().setAttribute( CLASSPROP_PARAM, p_property.getPropertyName() );
        p_rd.getReq().setAttribute( "formTarget", WebuiUtil.getWebuiPath( p_rd, ACTION_RMADMIN, SUBACTION_EDIT_RMPROP ) );
        p_rd.getReq().setAttribute( "cancelTarget", getRMPropsList( p_rd.getSecurityToken() ) );
        // Same message rule as the list pages, so value handlers can report either an error or a
        // confirmation on this page.
        String l_error = null;
        if( ( p_message != null ) && ( ! p_message.equals( "" ) ) ) {
            if( p_isError ) {
                l_error = p_message;
            } else {
                p_rd.getReq().setAttribute( "message", p_message );
            }
        }
        JSPManager.doJSP( "rm_edit_property.jsp", p_rd, l_error );
    }

    /** edit a specific Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void editRMProp( RequestData p_rd )
            throws Exception {

        // Looks up the property from the posted classProp, then applies the name, description,
        // validator, default value and related property in that order.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        String l_name = ServletUtil.getStringParameter( p_rd.getReq(), "name", "" ).trim();
        // A name is required only for unprotected properties; a protected property keeps its name
        // whatever the field holds.
        if( ( ! l_property.isProtected() ) &&
                ( ( l_name == null ) || ( l_name.equals( "" ) ) ) ) {
            printRMPropEdit( p_rd,
                    "INVALID_CLASS_PROPERTY_NAME",
                    true );
            return;
        }
        String l_description = ServletUtil.getStringParameter( p_rd.getReq(), "description", null );
        String l_defaultValue = ServletUtil.getStringParameter( p_rd.getReq(), "defaultvalue", null );
        String l_relatedProperty = ServletUtil.getStringParameter( p_rd.getReq(), "relatedprop", null );
        // With the chooser at "custom" (the default) the typed class name is used, trimmed; any
        // other choice takes the hidden field, which may be missing and so null.
        String l_programmableType =
                ServletUtil.getStringParameter( p_rd.getReq(), "programmableChooser", "custom" );
        String l_programmable = null;
        if( l_programmableType.equals( "custom" ) ) {
            l_programmable = ServletUtil.getStringParameter( p_rd.getReq(), "programmable", "" ).trim();
        } else {
            l_programmable = ServletUtil.getStringParameter( p_rd.getReq(), "programmableHidden", null );
        }

        // set name if changed and if not protected
        try {
            // Renames only when the property is unprotected and the name really changed, so
            // resubmitting the same name never triggers the duplicate check.
            if( ( ! l_property.isProtected() ) && ( ! l_name.equals( l_property.getPropertyName() ) ) ) {
                l_property.setPropertyName( l_name, p_rd.getContext() );
            }
        } catch( DuplicatePropertyDefinitionException l_dpde ) {
            // A duplicate name rolls back the context and shows the edit page with the error.
            p_rd.getContext().rollbackContext();
            printRMPropEdit( p_rd,
                    "DUPLICATE_CLASS_PROPERTY",
                    true );
            return;
        }

        // set description if not protected
        if( !l_property.isProtected() ) {
            // The description is replaced, possibly with null, only for unprotected properties.
            l_property.setDescription( l_description, p_rd.getContext() );
        }

        // Protected properties are unprotected for the validator and default changes below; the
        // finally block restores the flag even after the early returns inside the try.
        boolean l_protectedValueBefore = l_property.isProtected();
        try {
            if( l_protectedValueBefore ) {
                l_property.setIsProtected( false, p_rd.getContext() );
            }
            // add/update validation stuff if changed
            boolean l_validatorChanged = false;
            // The rest depends on the current validator: none, exactly
            // PropertyDefinitionValidatorBase, one of its subclasses, or another class. It is left
            // alone when its class name already equals the requested one.
            PropertyDefinitionValidator2 l_validator = l_property.getPropertyDefinitionValidator2();
            // Without a validator, a null choice counts as "". If the value equals the localised
            // MISSING_VALUE text, nothing is changed; "" sets no validator, and any other name
            // installs that class.
            if( l_validator == null ) {
                if( l_programmable == null ) {
                    l_programmable = "";
                }
                if( ( ! l_programmable.equals( p_rd.getMessageBundle().getString( "MISSING_VALUE" ) ) ) ) {
                    l_validatorChanged = true;
                    if( l_programmable.equals( "" ) ) {
                        l_property.setPropertyDefinitionValidator2( null, p_rd.getContext() );
                    } else {
                        l_property.setPropertyDefinitionValidator2( l_programmable, p_rd.getContext() );
                    }
                }
            } else if( ! l_validator.getClass().getName().equals( l_programmable ) ) {
                // Reached only when the requested name differs from the current validator's class
                // name.
                if( l_validator instanceof PropertyDefinitionValidatorBase ) {
                    // The exact base class, not a subclass: a new class name replaces it only if
                    // no value choices exist, and an empty name leaves it in place.
                    if( l_validator.getClass().getName().equals( PropertyDefinitionValidatorBase.class
                            .getName() ) ) {
                        if( l_programmable != null && ( ! l_programmable.equals( "" ) ) ) {
                            Object [] l_valueChoices =
                                    l_validator.getValueChoices();
                            // Example: a base validator with choices A and B and a request for
                            // another class gives CANT_SET_VALIDATOR_WITH_DEFINED_PROPERTIES, and
                            // the validator stays unchanged.
                            if( ( l_valueChoices != null ) && ( l_valueChoices.length != 0 ) ) {
                                printRMPropEdit( p_rd,
                                        "CANT_SET_VALIDATOR_WITH_DEFINED_PROPERTIES",
                                        true );
                                return;
                            } else {
                                // A class the storage server refuses rolls the context back and
                                // reports INVALID_VALIDATOR_CLASS.
                                try {
                                    l_property.setPropertyDefinitionValidator2( l_programmable, p_rd.getContext() );
                                    l_validatorChanged = true;
                                } catch( IllegalPropertyDefinitionActionException l_ipdae ) {
                                    p_rd.getContext().rollbackContext();
                                    printRMPropEdit( p_rd, "INVALID_VALIDATOR_CLASS", true );
                                    return;
                                }
                            }
                        }
                    } else {
                        // A subclass of the base is replaced by the requested class or removed
                        // when the name is empty; a relationship validator first has its related
                        // property name and namespace cleared.
                        if( l_programmable != null && ( ! l_programmable.equals( "" ) ) ) {
                            if( l_validator instanceof RecordRelationshipPropertyDefinitionValidator ) {
                                // clear the related property of the validator being replaced
                                ( ( RecordRelationshipPropertyDefinitionValidator )l_validator )
                                        .setRelatedPropertyName( null, p_rd.getContext() );
                                ( ( RecordRelationshipPropertyDefinitionValidator )l_validator )
                                        .setRelatedPropertyNamespaceName( null, p_rd.getContext() );
                            }
                            l_property.setPropertyDefinitionValidator2( l_programmable, p_rd.getContext() );
                            l_validatorChanged = true;
                        } else {
                            l_property.setPropertyDefinitionValidator2( null, p_rd.getContext() );
                            l_validatorChanged = true;
                        }
                    }
                } else {  // non-storage server base validator
                    // For a validator outside the base hierarchy, a different non-empty name
                    // replaces it and an empty name removes it.
                    if( l_programmable != null && ( ! l_programmable.equals( "" ) ) ) {
                        if( ! l_validator.getClass().getName().equals( l_programmable ) ) {
                            l_property.setPropertyDefinitionValidator2( l_programmable, p_rd.getContext() );
                            l_validatorChanged = true;
                        }
                    } else {
                        l_property.setPropertyDefinitionValidator2( null, p_rd.getContext() );
                        l_validatorChanged = true;
                    }
                }
            }

            // default should change
            if( l_defaultValue != null ) {
                // After a change the validator is fetched again, so the default goes to the
                // validator now attached, not to the replaced one.
                if( l_validatorChanged ) {
                    l_validator = l_property.getPropertyDefinitionValidator2();
                }
                // Defaults are handled only through base validators, whose value choices carry the
                // default flag.
                if( l_validator instanceof PropertyDefinitionValidatorBase ) {
                    Object l_oldDefault = l_validator.getDefaultValue();
                    Object l_newDefault =
                            l_defaultValue;
                    // The submitted text is converted by the single-value form of the datatype:
                    // code 3 to Long, 11 through the locale-aware BigDecimal parser, 7 through
                    // Boolean.valueOf, and any other code stays a string.
                    if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 3 ) {
                        l_newDefault = new Long( l_defaultValue );
                    } else if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 11 ) {
                        l_newDefault =
                                WebviewBigdecimalUtil.fromLocalizedString( l_defaultValue, p_rd
                                        .getLocale() );
                    } else if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 7 ) {
                        l_newDefault = Boolean.valueOf( l_defaultValue );
                    }
                    // With no old default, the new value is removed and added back flagged as
                    // default. If the old default differs, it is re-added as a plain choice and
                    // the new value is promoted. Example: old A, new B leaves A as a choice and B
                    // as default; equal values change nothing.
                    if( l_oldDefault == null ) {
                        ( ( PropertyDefinitionValidatorBase )l_validator ).removeValueChoice( l_newDefault,
                                p_rd.getContext() );
                        ( ( PropertyDefinitionValidatorBase )l_validator ).addValueChoice( l_newDefault,
                                /*p_isDefault*/true,
                                p_rd.getContext() );
                    } else if( ! l_oldDefault.equals( l_newDefault ) ) {
                        ( ( PropertyDefinitionValidatorBase )l_validator ).removeValueChoice( l_oldDefault,
                                p_rd.getContext() );
                        ( ( PropertyDefinitionValidatorBase )l_validator ).addValueChoice( l_oldDefault,
                                /*p_isDefault*/false,
                                p_rd.getContext() );
                        ( ( PropertyDefinitionValidatorBase )l_validator ).removeValueChoice( l_newDefault,
                                p_rd.getContext() );
                        ( ( PropertyDefinitionValidatorBase )l_validator ).addValueChoice( l_newDefault,
                                /*p_isDefault*/true,
                                p_rd.getContext() );
                    }
                }
            } else {
                // no default given
                if( l_validatorChanged ) {
                    // The same refetch as above, so the old default is read from the validator now
                    // attached.
                    l_validator = l_property.getPropertyDefinitionValidator2();
                }
                // Without a submitted default, an existing default is demoted to an ordinary
                // choice: the value stays available but is no longer the default.
                if( l_validator != null && l_validator instanceof PropertyDefinitionValidatorBase ) {
                    // if there was an old default, leave it as a non-default value choice
                    Object l_oldDefault = l_validator.getDefaultValue();
                    if( l_oldDefault != null ) {
                        ( ( PropertyDefinitionValidatorBase )l_validator ).removeValueChoice( l_oldDefault,
                                p_rd.getContext() );
                        ( ( PropertyDefinitionValidatorBase )l_validator ).addValueChoice( l_oldDefault,
                                /*p_isDefault*/false,
                                p_rd.getContext() );
                    }
                }
            }

            // save the related property in the validator if it is a RecordRelationshipPropertyDefinitionValidator
            l_validator = l_property.getPropertyDefinitionValidator2();
            // The validator is read again after all changes, so the related property is stored on
            // whichever relationship validator is attached now.
            if( l_validator instanceof RecordRelationshipPropertyDefinitionValidator ) {
                // No related property clears both name and namespace; otherwise the related
                // property is recorded in this property's own namespace.
                if( l_relatedProperty == null ) {
                    ( ( RecordRelationshipPropertyDefinitionValidator )l_validator )
                            .setRelatedPropertyName( null, p_rd.getContext() );
                    ( ( RecordRelationshipPropertyDefinitionValidator )l_validator )
                            .setRelatedPropertyNamespaceName( null, p_rd.getContext() );
                } else {
                    ( ( RecordRelationshipPropertyDefinitionValidator )l_validator )
                            .setRelatedPropertyName( l_relatedProperty, p_rd.getContext() );
                    ( ( RecordRelationshipPropertyDefinitionValidator )l_validator )
                            .setRelatedPropertyNamespaceName( l_property.getPropertyNamespaceName(),
                                    p_rd.getContext() );
                }
            }
        } finally {
            // Puts protection back exactly when it was on before, whether the try finished,
            // returned early or threw.
            if( l_protectedValueBefore ) {
                l_property.setIsProtected( true, p_rd.getContext() );
            }
        }
        // Success returns to the property list with RM_PROPERTY_CHANGED.
        printRMPropsView( p_rd, "RM_PROPERTY_CHANGED", false );
    }

    /** display the page to define a value for a Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void printRMPropDefineValue( RequestData p_rd )
            throws Exception {

        // An unknown property is thrown to dispatch rather than rendered.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:478", p_rd.getContext() );
        }
        // Datatypes 5 and 7, and through the conversion their multivalue forms 6 and 8, cannot get
        // defined values; the edit page shows the error instead.
        int l_dataInt = convertDataTypeFromMultiValue( l_property.getDatatype() );
        if( l_dataInt == 7 ||
                l_dataInt == 5 ) {
            printRMPropEdit( p_rd,
                    "CANT_DEFINE_VALUES_FOR_DATATYPE",
                    true );
            return;
        }
        p_rd.getReq().setAttribute( CLASSPROP_PARAM, l_property.getPropertyName() );
        // The form posts to defineRMPropValue, and cancel returns to this property's edit page.
        p_rd.getReq().setAttribute( "formTarget", WebuiUtil.getWebuiPath( p_rd, ACTION_RMADMIN, SUBACTION_DEFINE_RMPROP_VALUE ) );
        p_rd.getReq().setAttribute( "cancelTarget", getRMPropEdit( l_property, p_rd.getSecurityToken() ) );
        // Points the generic definevalues page at the records-management properties help.
        p_rd.getReq().setAttribute( "helpPage", "rm_properties.htm" );
        JSPManager.doJSP( "definevalues.jsp", p_rd );
    }

    /** display the page to define a specific ability value for a Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void printRMPropDefineAbilityValue( RequestData p_rd )
            throws Exception {

        // Same lookup and datatype refusal as the generic value page, but it renders the ability
        // form posting to defineRMPropAbilityValue.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:491", p_rd.getContext() );
        }
        int l_dataInt = convertDataTypeFromMultiValue( l_property.getDatatype() );
        if( l_dataInt == 7 ||
                l_dataInt == 5 ) {
            printRMPropEdit( p_rd,
                    "CANT_DEFINE_VALUES_FOR_DATATYPE",
                    true );
            return;
        }
        p_rd.getReq().setAttribute( CLASSPROP_PARAM, l_property.getPropertyName() );
        p_rd.getReq().setAttribute( "formTarget", WebuiUtil.getWebuiPath( p_rd, ACTION_RMADMIN, SUBACTION_DEFINE_RMPROP_ABILITY_VALUE ) );
        p_rd.getReq().setAttribute( "cancelTarget", getRMPropEdit( l_property, p_rd.getSecurityToken() ) );
        JSPManager.doJSP( "rm_defineabilityvalues.jsp", p_rd );
    }

    /** define a new value for a Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void defineRMPropValue( RequestData p_rd )
            throws Exception {

        // An unknown property is thrown to dispatch.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:495", p_rd.getContext() );
        }
        // Without a newvalue parameter nothing is added, and the edit page still shows
        // NEW_VALUE_DEFINED.
        String l_newValue = ServletUtil.getStringParameter( p_rd.getReq(), "newvalue", null );
        if( l_newValue != null ) {
            PropertyDefinitionValidatorBase l_validator =
                    ( PropertyDefinitionValidatorBase )l_property.getPropertyDefinitionValidator2();
            Object l_choice =
                    l_newValue;
            // The text is parsed by the single-value datatype: code 3 as Long and 11 through the
            // locale-aware BigDecimal parser; a number that fails to parse returns
            // INVALID_DEFINED_VALUE before anything is stored. Other codes keep the string.
            if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 3 ) {
                try {
                    l_choice = new Long( l_newValue );
                } catch( NumberFormatException l_nfe ) {
                    printRMPropEdit( p_rd,
                            l_property, "INVALID_DEFINED_VALUE", true );
                    return;
                }
            } else if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 11 ) {
                try {
                    l_choice =
                            WebviewBigdecimalUtil.fromLocalizedString( l_newValue, p_rd.getLocale() );
                } catch( NumberFormatException l_nfe ) {
                    printRMPropEdit( p_rd, l_property, "INVALID_DEFINED_VALUE", true );
                    return;
                }
            }
            // New choices are never added as the default; the default is set only by editRMProp.
            l_validator.addValueChoice( l_choice, /*p_isDefault*/false, p_rd
                    .getContext() );
        }
        printRMPropEdit( p_rd, l_property, "NEW_VALUE_DEFINED", false );
    }

    /** define a new ability value for a Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void defineRMPropAbilityValue( RequestData p_rd )
            throws Exception {

        // An unknown property is thrown to dispatch.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:535", p_rd.getContext() );
        }
        // A newability value takes precedence; only when it is absent is the existingability
        // parameter used.
        String l_new = ServletUtil.getStringParameter( p_rd.getReq(), "newability", null );
        Ability l_ability = null;
        if( l_new != null ) {
            l_ability =
                    RolesManager.findAbility( l_new, p_rd.getVirtualServer(), p_rd.getContext() );
            // Creating an ability whose name already exists is refused, so an existing one must be
            // chosen through the other field.
            if( l_ability != null ) {
                printRMPropEdit( p_rd, l_property, "ABILITY_ALREADY_EXISTS", true );
                return;
            }
            // The new ability is created on this virtual server with an empty description.
            l_ability =
                    RolesManager.createAbility( l_new, "", p_rd.getVirtualServer(), p_rd.getContext() );
        } else {
            String l_existing = ServletUtil.getStringParameter( p_rd.getReq(), "existingability", null );
            l_ability =
                    RolesManager.findAbility( l_existing, p_rd.getVirtualServer(), p_rd.getContext() );
        }
        // Covers an existing name that was not found, including a request with neither parameter.
        if( l_ability == null ) {
            printRMPropEdit( p_rd, l_property, "ABILITY_NOT_FOUND", true );
            return;
        } else {
            PropertyDefinitionValidatorBase l_validator =
                    ( PropertyDefinitionValidatorBase )l_property.getPropertyDefinitionValidator2();
            // The value choice stored is the ability's name, as a non-default choice.
            l_validator.addValueChoice( l_ability.getName(), /*p_isDefault*/false, p_rd.getContext() );
        }
        printRMPropEdit( p_rd, l_property, "NEW_VALUE_DEFINED", false );
    }

    /** delete a specific defined value for a Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void deleteRMPropValue( RequestData p_rd )
            throws Exception {
        // An unknown property is thrown to dispatch.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:520", p_rd.getContext() );
        }
        String l_value = ServletUtil.getStringParameter( p_rd.getReq(), "value", null );
        PropertyDefinitionValidatorBase l_validator =
                ( PropertyDefinitionValidatorBase )l_property.getPropertyDefinitionValidator2();
        // The value is converted the same way defineRMPropValue stored it, so the removal matches
        // the stored object. Example: "42" on datatype 4 becomes 3 and then Long 42.
        Object l_choice =
                l_value;
        if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 3 ) {
            l_choice = new Long( l_value );
        } else if( convertDataTypeFromMultiValue( l_property.getDatatype() ) == 11 ) {
            l_choice =
                    WebviewBigdecimalUtil.fromLocalizedString( l_value, p_rd.getLocale() );
        }
        // Removes the matching choice and confirms on the property's edit page.
        l_validator.removeValueChoice( l_choice, p_rd.getContext() );
        printRMPropEdit( p_rd, l_property, "VALUE_CHOICE_REMOVED", false );
    }

    /** delete a specific Records Management-specific property
    * @param p_rd RequestData object for this request
    */
    private static void deleteRMProp( RequestData p_rd )
            throws Exception {
        // An unknown property is thrown to dispatch.
        PropertyDefinition l_property = WUIClassificationAdmin.findDocumentClassProperty( p_rd );
        if( l_property == null ) {
            throw new StorageServerException( "WUIRecordsManagementAdmin:538", p_rd.getContext() );
        }
        try {
            // Deletion goes through PropertyDefinitionManager, which refuses a property still in
            // use.
            PropertyDefinitionManager.deletePropertyDefinition( l_property, p_rd.getContext() );
        } catch( CantDeleteWhileInUseException l_e ) {
            // When the property is still in use, the context is rolled back and the list shows
            // CANT_DELETE_USED_CLASS_PROP as an error.
            p_rd.getContext().rollbackContext();
            printRMPropsView( p_rd, "CANT_DELETE_USED_CLASS_PROP", true );
            return;
        }
        printRMPropsView( p_rd, "RM_PROPERTY_DELETED", false );
    }

    /**
     * Starts with & so it is added as one more parameter after the path built by getWebuiPath; the
     * class name is encoded.
     */
    private static String getRMDocClassArg( DocumentClass p_docClass ) {
        return "&" + DOCCLASS_PARAM + "="
               + ServletUtil.string2HttpSafe( p_docClass.getName() );

    }

    /**
     * Same form as getRMDocClassArg, carrying the property name under classProp, where
     * findDocumentClassProperty reads it back.
     */
    private static String getRMPropArg( PropertyDefinition p_propDef ) {
        return "&" + CLASSPROP_PARAM + "="
               + ServletUtil.string2HttpSafe( p_propDef.getPropertyName() );

    }
}
