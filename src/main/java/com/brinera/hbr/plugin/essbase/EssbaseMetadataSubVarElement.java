/*
 * Represents one substitution variable in the metadata tree, at server, application or database
 * level as set by its level. Setting its Value property also writes the new value back to Essbase
 * through the parent element's handle, using the server, application or cube call that matches the
 * level. A failure there is reported with the variable name and a slash-joined path of its
 * ancestors.
 */
package com.brinera.hbr.plugin.essbase;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.MetadataPropName;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.MetadataException;

public class EssbaseMetadataSubVarElement extends EssbaseMetadataElement 
{
   private static final HBRLogger logger = HBRLogger.getLogger(EssbaseMetadataSubVarElement.class.getName());

   public EssbaseMetadataSubVarElement(MetadataElement parent, String name, int level)
   {
      super(parent, name);
      this.setLevel(level);
      this.setPropertyNames(MetadataPropName.SubVar_Properties);
   }

   public void setProperty(Object name, Object value)
   {
      logger.entering();
      // Read before the update so the old and new values can be compared. A null old value means
      // first population and is not written back, and the comparison ignores case, so a change in
      // case alone is not sent to Essbase.
      String oldValue = (String)getProperty(name);
      // The local value is stored before the Essbase write, so if that write throws, the element
      // already holds the new value.
      super.setProperty(name, value);

      // When this substitution variable is modified, make change to Essbase Server too. 
      if(oldValue != null &&
         ((String)name).equalsIgnoreCase("Value") && !oldValue.equalsIgnoreCase((String)value)) 
         changeEssbaseSubVarValue((String)value);
      
      logger.exiting();
   }

   /**
    * The update is done with a create call. The parent's Ess element must be a server, application
    * or cube to match the level, or the cast fails; with no parent, nothing is sent.
    */
   private void changeEssbaseSubVarValue(String value)
   {
      logger.entering();
      String name = getName();
      EssbaseMetadataElement parent = (EssbaseMetadataElement)getParent();
      if(parent != null)
      {
         try 
         {
            // level 1: server, 2: application, otherwise: database
            switch(this.getLevel())
            {
               case EssbaseMetadataDefs.Level_Svr_SubVar:
                  IEssOlapServer server = (IEssOlapServer)parent.getEssElement();
                  server.createSubstitutionVariable(name, value);
                  break;

               case EssbaseMetadataDefs.Level_App_SubVar:
                  IEssOlapApplication app = (IEssOlapApplication)parent.getEssElement();
                  app.createSubstitutionVariable(name, value);
                  break;

               // Any level other than server or application, the database level included, is
               // treated as a cube.
               default:
                  IEssCube cube = (IEssCube)parent.getEssElement();
                  cube.createSubstitutionVariable(name, value);
            }
         }
         catch(EssException e)
         {
            String[] params = getMsgParams();
            logger.warningStackExit("MD018", params, "COMM001", e);
            throw new ExceptionAdapter(new MetadataException("MD018", params, ExceptionSeverity.WARNING, e));
         }
      }
      logger.exiting();
   }

   /**
    * Builds the pair {name, path}. The path is the parent's name, prefixed by the grandparent's
    * name for application and database levels and then by the great-grandparent's for the database
    * level. For example, a database variable under cube C1 in application A1 on server S gives
    * "S/A1/C1"; with no parent the path is empty.
    */
   private String[] getMsgParams()
   {
      logger.entering();
      MetadataElement parent = getParent();
      String parentName;
      if(parent != null)
      {
         parentName = parent.getName();
         if(this.getLevel() == EssbaseMetadataDefs.Level_App_SubVar ||
            this.getLevel() == EssbaseMetadataDefs.Level_DB_SubVar)
         {
            MetadataElement grandParent = parent.getParent();
            if(grandParent != null)
            {
               parentName = grandParent.getName() + "/" + parentName;
               if(this.getLevel() == EssbaseMetadataDefs.Level_DB_SubVar)
               {
                  MetadataElement greatGrandParent = grandParent.getParent();
                  if(greatGrandParent != null)
                     parentName = greatGrandParent.getName() + "/" + parentName;
               }
            }
         }
      }
      else
         parentName = "";
      String[] params = {getName(), parentName};
      logger.exiting();
      return params;
   }
}
