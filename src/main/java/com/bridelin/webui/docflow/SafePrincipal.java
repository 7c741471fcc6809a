package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.ContactList;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.XSSLog;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

/**
* Helper class that wraps Principal object or its offshoot objects like contact list, group ,user e.t.c.<br><br>
*
* Note that some Bridelin Principal's may not be found if they were deleted. This class
* is to avoid problems with such exceptions. Also to help to work with principals.
*/
public class SafePrincipal
{
   /**
   * Can be one of:<br>
   *<br>
   * USER<br>
   * GROUP<br>
   * CONTACT_LIST<br>
   * TICKET<br>
   * DELETED_USER - user that was not found in Bridelin or has no id<br>
   * UNKNOWN_USER<br>
   * NO_USER<br>
   * AUTHENTICATED_USER<br>
   * UNAUTHENTICATED_USER<br>
   * ALL_USERS - all possible users ever.<br>
   * ANYONE_WITH_ABILITY - set when constructed from an ability actor value.<br>
   * <br>
   * see also {@link SafePrincipal#isUser} etc.
   */
   public enum Type {USER, GROUP, CONTACT_LIST, TICKET, DELETED_USER, UNKNOWN_USER, NO_USER, 
      AUTHENTICATED_USER, UNAUTHENTICATED_USER, ALL_USERS, ANYONE_WITH_ABILITY};

   /**
   * Constructs a principal of type NO_USER.
   */
   public SafePrincipal()
   {
      // This is the same special id that findPrincipal maps to NO_USER.
      m_principalId="NO_USER@PUBLIC";
      m_type=Type.NO_USER;
   }

   /**
   * Convenience constructor.
   * Construct from a actor value.
   */
   public SafePrincipal(ActorValue p_actorValue, Context p_context)
   {
      // The constant is on the left, so a null principal type falls through without error. For
      // types other than ABILITY, USER and GROUP no field is set, and getType() then returns null.
      if  ("ABILITY".equals(p_actorValue.getPrincipalType()))
      {
         // special rule for abilities: store ability id as principalId and set type to ANYONE_WITH_ABILITY
         Ability l_ability=null;
         try
         {
            l_ability = RolesManager.findAbilityByKey(p_actorValue.getPrincipalID(),p_context);
         }
         catch (BridelinException e)
         {
            XSSLog.logException(53,"SafePrincipal:83@"+Thread.currentThread().getName(),e);
         }
         // A failed ability lookup and a missing ability both end as UNKNOWN_USER with an empty
         // id, so callers cannot tell them apart.
         if (l_ability==null)
         {
            m_type=Type.UNKNOWN_USER;
            m_principalId="";
            m_principal=null;
            m_ability=null;
         }
         else
         {
            m_principal=null;
            m_ability=l_ability;
            // The ability key is kept as the id so getActorValue() can rebuild the same "ABILITY"
            // actor value.
            m_principalId=p_actorValue.getPrincipalID(); 
            m_type=Type.ANYONE_WITH_ABILITY;       
         }
      }
      else
      if ("USER".equals(p_actorValue.getPrincipalType()) || "GROUP".equals(p_actorValue.getPrincipalType()))
      {
         findPrincipalSafe(p_actorValue.getPrincipalID());         
      }
   }
   
   /**
   * Wrapper for findPrincipal that handles exceptions  without breaking everything.
   */
   public void findPrincipalSafe (String p_principalId)
   {
      try
      {
         findPrincipal(p_principalId);
      }
      catch (BridelinException e)
      {
         // findPrincipal may already have stored the id and a principal before throwing, so every
         // field is reset here. m_ability is left as it was.
         XSSLog.logException(53,"SafePrincipal:71@"+Thread.currentThread().getName(),e);
         m_type=Type.UNKNOWN_USER;
         m_principalId="";
         m_principal=null;      
      }
      
   }
    
   /**
   * Resolve Bridelin Principal and all the associated fields.
   */
   public void findPrincipal (String p_principalId) throws BridelinException
   {
      // Both fields are reset first because this method is public and may be called again on the
      // same instance. A principal from an earlier call must not survive.
      m_principalId=p_principalId;
      m_principal=null;

      // A null id is treated as deleted and keeps a null id, not an empty one.
      if (p_principalId==null)
      {
        m_principalId = null;
        m_type = Type.DELETED_USER;
      }
      else
      // special IDs are handled here without looking them up
      if (p_principalId.equals("ALL_PRINCIPALS@PUBLIC"))
      {
         m_type=Type.ALL_USERS;        
      }
      else
      if (p_principalId.equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
      {
         m_type=Type.UNAUTHENTICATED_USER;
         BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
         // Of the special ids, only this one carries a real Principal.
         m_principal=l_xyCoreInstance.getUnauthenticatedPrincipal();

      }
      else
      if (p_principalId.equals("NO_USER@PUBLIC"))
         m_type = Type.NO_USER;
      else
      if (p_principalId.equals("OWNER@PUBLIC"))
         m_type = Type.UNKNOWN_USER;
      else
      if (p_principalId.equals("AUTHENTICATED@PUBLIC"))
         m_type = Type.AUTHENTICATED_USER;
      else
      {
         Principal l_principal = PrincipalManager.findPrincipal(p_principalId);
         m_principal = l_principal;

         // The order of checks matters. A principal that is an instance of several of these types
         // gets the first match, so Ticket wins over ContactList, and ContactList wins over Group.
         if (l_principal == null)
            m_type = Type.DELETED_USER;
         else
            if (l_principal instanceof Ticket)
               m_type = Type.TICKET;
            else
               if (l_principal instanceof ContactList)
                  m_type = Type.CONTACT_LIST;
               else
                  if (l_principal instanceof Group)
                     m_type = Type.GROUP;
                  else
                     if (l_principal instanceof UserBase)
                        m_type = Type.USER;
                     else
                     {
                        // Unrecognised principal kinds are dropped, so getPrincipal() is non-null
                        // only for USER, GROUP, CONTACT_LIST, TICKET and UNAUTHENTICATED_USER.
                        m_type = Type.UNKNOWN_USER;
                        m_principal = null;
                     }                                
      }
   }

   /**
   * Get underlying Bridelin Principal. Can be null.
   */
   public Principal getPrincipal()
   {
      return m_principal;
   }

   /**
   * Constructs ActorValue from the SafePrincipal.<br><br>
   * 
   * Method will only produce ActorValues for USER, GROUP, CONTACT_LIST, and ANYONE_WITH_ABILITY.
   *
   * @throws WorkflowException for any other type
   */
   public ActorValue getActorValue() throws WorkflowException
   {
      // A contact list is written as a "GROUP" actor. Reading it back through the constructor
      // looks it up again, and the type comes from the found instance.
      switch (m_type)
      {
         case USER:          
   		     return ValueFactory.createActorValue(m_principalId, "USER");

         case GROUP:
         case CONTACT_LIST:            
              return ValueFactory.createActorValue(m_principalId, "GROUP");

         case ANYONE_WITH_ABILITY:
               return ValueFactory.createActorValue(m_principalId, "ABILITY");
         default:
            throw new WorkflowException("Principal is expected to be " + Type.USER.toString() + ", " +
                                        Type.GROUP.toString() + ", " +
                                        Type.CONTACT_LIST.toString() + " or " + 
                                        Type.ANYONE_WITH_ABILITY.toString() + " type");
      }
   }
   
   /**
   * Returns true if this principal is a user, a group, a contact list or anyone with an ability.
   */
   public boolean isUserOrGroup()
   {
      // This includes ANYONE_WITH_ABILITY and CONTACT_LIST through isGroup().
      return isUser() || isGroup();
   }

  /**
   * Returns true if this principal is a group, a contact list or anyone with an ability.
   */
   public boolean isGroup()
   {
      return m_type == Type.CONTACT_LIST || m_type == Type.GROUP || m_type == Type.ANYONE_WITH_ABILITY ;
   }

  /**
   * Returns true if this principal is a user.
   * 
   */                                                   
   public boolean isUser()
   {
      return m_type == Type.USER;
   }

   /**
   * Returns the user-friendly name for a user or group entry. 
   * If user or group is deleted it will be XM_LABEL_WF_DELETED_USER.
   * If user is no-user returns XM_LABEL_WF_WORKFLOW_NOBODY.
   * For anyone with an ability returns XM_LABEL_WF_ANYONE_WITH_ABILITY with the ability name.
   * Otherwise, if no name can be given, returns XM_LABEL_WF_UNKNOWN_USER.
   *
   * @param p_context Can be null; then the untranslated label is returned
   *
   * @return completely localized displayed name
   */
   public String getDisplayName(Context p_context)
   {
      String l_result;
      String[] l_params= new String[0]; 
      
      // select label to display
      if (m_type==Type.AUTHENTICATED_USER || m_type==Type.UNAUTHENTICATED_USER 
          || m_type==Type.ALL_USERS || m_type==Type.UNKNOWN_USER)
         l_result="XM_LABEL_WF_UNKNOWN_USER";
      else
      if (m_type==Type.DELETED_USER)
         l_result="XM_LABEL_WF_DELETED_USER";
      else
      if (m_type==Type.NO_USER)
         l_result="XM_LABEL_WF_WORKFLOW_NOBODY";
      else
      if (m_type==Type.CONTACT_LIST || m_type==Type.USER || m_type==Type.GROUP || m_type==Type.TICKET)
      {
         try
         {
            // For these four types findPrincipal stored a non-null principal, so no null check is
            // made.
            return getPrincipal().getDisplayName();
         }
         catch (BridelinException e)
         {
            XSSLog.logException(53,"SafePrincipal:188@"+Thread.currentThread().getName(),e);
            l_result="XM_LABEL_WF_UNKNOWN_USER";
         }
      }
      else
      if (m_type==Type.ANYONE_WITH_ABILITY)
      {
         l_result="XM_LABEL_WF_ANYONE_WITH_ABILITY";     
         // Without a context the ability name is not added, and only the bare label key is
         // returned.
         if (p_context!=null)
            l_params=new String[]{DocflowDispatcher.trans(m_ability.getName(),p_context)};
      }
      else
         l_result="XM_LABEL_WF_UNKNOWN_USER";
      // With a null context the untranslated label key is returned.
      if (p_context!=null)
         if (l_params.length==0)
            return DocflowDispatcher.trans(l_result,p_context);
         else
            return DocflowDispatcher.trans(l_result,l_params,p_context);  
      else
         return l_result;  
   }

 
   /**
   * Get the type of principal stored. Can be one of SafePrincipal.Type values.
   */
   public Type getType()
   {
      return m_type;
   }

   /**
   * Returns the stored id. For looked-up principals it is the principal id, for special
   * principals the special id, for anyone with an ability the ability id. It may be empty
   * or null. Use getActorValue() for proper actor value creation.
   */
   public String getRawPrincipalId()
   {
      return m_principalId;
   }
      
    // this may hold ability if at all
   private Ability m_ability = null;
   
   // this can be either ability id for anyone with ability feature, principalId or null
   private String m_principalId;

   /** Bridelin Principal. Can be null.
   */
   private Principal m_principal;

   // see enumeration comments for all possible types.
   private Type m_type;

   static
   {
      ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/SafePrincipal.java#1 $");
   }
}
