package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.LocaleUtil;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.MetadataElement;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.UsageType;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.core.VariableManager;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ReadOnlyObjectException;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * This is a java interface class used to interact with objects of
 * VariableManager.It provides the interface to client-side components to get
 * Variable objects. Depending on the invocation mode of the
 * VariableManagerClient, either a remote or local VariableManager is created
 * and this class acts as a wrapper for the created manager.
 */
public class VariableManagerClient
{
    private static final HBRLogger logger = HBRLogger
            .getLogger(VariableManagerClient.class.getName());

    /**
     * This instance member is initialized in the constructor with a local or
     * a remote instance of variable manager.
     */
    private VariableManager varMgr = null;

    /**
     * The user object for which to get Variables.
     */
    private User user;

    /**
     * Constructor. Creates instance of a local or remote Variable Manager.
     */
    public VariableManagerClient(User user, boolean local)
    {
        logger.entering();
        this.user = user;
        try
        {
            // The implementation is loaded by class name, so that class must be on the classpath
            // and have an accessible no-argument constructor.
            if (local)
            {
                varMgr = (VariableManager) Class.forName(
                        "com.brinera.hbr.core.VariableManagerServer")
                        .newInstance();
            }
            else
            {
                varMgr = (VariableManager) Class.forName(
                        "com.brinera.hbr.core.VariableManagerServerRemote")
                        .newInstance();
            }
        }
        catch (ClassNotFoundException e)
        {
            // Checked reflection failures are rethrown wrapped in ExceptionAdapter, so callers of
            // the constructor need not declare them.
            throw new ExceptionAdapter(e);
        }
        catch (InstantiationException e)
        {
            throw new ExceptionAdapter(e);
        }
        catch (IllegalAccessException e)
        {
            throw new ExceptionAdapter(e);
        }
        logger.exiting();
    }

    /**
     * This method creates a new Variable object with the given name.
     * 
     * @param name String name of the Variable
     * @return Variable
     */
    public Variable createNewVariable(String name, boolean isGlobal)
    {
        logger.entering();
        Variable theVariable = new Variable(name, user, !isGlobal);
        logger.exiting();
        return theVariable;
    }

    /**
     * This method returns an array of CoreBean instances calling the method
     * getCoreInfoForVariables of the VariableManager
     */
    public CoreBean[] getCoreInfoForVariables(FilterBean filter)
    {
        logger.entering();
        CoreBean[] coreInfoArr = varMgr.getCoreInfoForVariables(filter);
        logger.exiting();
        return coreInfoArr;
    }

    /**
     * This method returns a Variable object. The Variable is fetched in editing
     * mode.<br/>
     * This method returns null if the manager returns no variable.
     * 
     * @param cb CoreBean of the variable
     * @return Variable corresponding to the variable identified by cb
     */
    public Variable getVariableForEditing(CoreBean cb)
    {
        logger.entering();
        // Only the ID of cb is used, and cb must not be null.
        Variable theVar = getVariableForEditing(cb.getId());
        logger.exiting();
        return theVar;
    }

    /**
     * This method returns a Variable object. The Variable is fetched in editing
     * mode.<br/>
     * This method returns null if the manager returns no variable.
     * 
     * @param corID ID of the variable
     * @return Variable corresponding to the variable identified by id
     */
    public Variable getVariableForEditing(int corID)
    {
        logger.entering();
        Variable theVar = null;

        VariableBean vb = varMgr.getVariableForEditing(corID);

        // A null bean from the manager yields null rather than an empty Variable.
        if (vb != null)
        {
            theVar = new Variable(vb);
        }

        logger.exiting();
        return theVar;
    }

    /**
     * This method returns a Variable object. The Variable is fetched in
     * browsing mode.<br/>
     * This method returns null if the manager returns no variable.
     * 
     * @param cb CoreBean of the variable
     * @return Variable corresponding to the variable identified by cb
     */
    public Variable getVariableForBrowsing(CoreBean cb)
    {
        logger.entering();
        Variable theVar = getVariableForBrowsing(cb.getId());
        logger.exiting();
        return theVar;
    }

    /**
     * This method returns a Variable object. The Variable is fetched in
     * browsing mode.<br/>
     * This method returns null if the manager returns no variable.
     * 
     * @param corID ID of the variable
     * @return Variable corresponding to the variable identified by id
     */
    public Variable getVariableForBrowsing(int corID)
    {
        logger.entering();
        Variable theVar = null;
        VariableBean vb = varMgr.getVariableForBrowsing(corID);
        if (vb != null)
        {
            theVar = new Variable(vb);
        }
        logger.exiting();
        return theVar;
    }

    /**
     * This method gets global Variables
     * 
     * @return Variable[] gets an array of Variable objects that correspond to global variables.
     */
    public Variable[] getGlobalVariables()
    {
        logger.entering();
        Variable[] varArray = new Variable[0];
        VariableBean vbArr[] = this.getGlobalVariableBeans();
        // If the manager returns null, the result is an empty array, never null.
        if (vbArr != null)
        {
            varArray = new Variable[vbArr.length];
            for (int idx = 0; idx < vbArr.length; idx++)
            {
                varArray[idx] = new Variable(vbArr[idx]);
            }
        }
        logger.exiting();
        return varArray;
    }

    /**
     * This method returns an array of Variable objects which are numeric global
     * variables.
     * 
     * @return Variable[] get an array of Variable objects which are numeric global
     *         variables
     */
    public Variable[] getNumericGlobalVariables()
    {
        logger.entering();
        Vector globalVarVector = new Vector ();
        VariableBean vbArr[] = this.getGlobalVariableBeans();
        if (vbArr != null)
        {
            for (int idx = 0; idx < vbArr.length; idx++)
            {
                // Only numeric lang types are kept, in the manager's order.
                if (Variable.isNumeric(vbArr[idx].getLangType()))
                {
                  globalVarVector.add(new Variable(vbArr[idx]));
                }
            }
        }
        Variable returnVar[] = new Variable[0];
        logger.exiting();
        // A zero-length array makes toArray allocate a Variable[] sized to the matches. With no
        // matches the result is a zero-length array.
        return (Variable[]) globalVarVector.toArray(returnVar);
    }

    /**
     * This method gets VariableBeans that correspond to global Variables.
     * 
     * @return VariableBean[] global Variable beans
     */
    public VariableBean[] getGlobalVariableBeans()
    {
        logger.entering();
        VariableBean[] vb = varMgr.getGlobalVariables();
        logger.exiting();
        return vb;
    }
    
    public CoreBean[] getGlobalVariablesAsCoreBeans()
    {
        logger.entering();
        VariableBean[] vb = getGlobalVariableBeans();
        // The result has the same length and order as the global beans. Each new CoreBean receives
        // its bean's core data.
        CoreBean coreArray[] = new CoreBean[vb.length];
        for (int idx = 0; idx < vb.length; idx++)
        {
            coreArray[idx] = new CoreBean();
            vb[idx].copyCoreData(coreArray[idx]);
        }
        logger.exiting();        
        return coreArray;
    }

    /**
     * This method creates Variable objects from the local VariableBeans of the
     * given Rule and returns an array of Variable objects.
     * 
     * @param ruleId ID of the Rule to which the variables belong to.
     * @return Variable[] array of local Variable objects
     */
    public Variable[] getLocalVariables(int ruleId)
    {
        logger.entering();
        Variable[] varArray = new Variable[0];
        VariableBean vbArr[] = varMgr.getLocalVariables(ruleId);
        // A null array from the manager gives an empty result.
        if (vbArr != null)
        {
            varArray = new Variable[vbArr.length];
            for (int idx = 0; idx < vbArr.length; idx++)
            {
                varArray[idx] = new Variable(vbArr[idx]);
            }
        }
        logger.exiting();
        return varArray;
    }

    /**
     * This method retrieves global and local variables based on Rule ID and
     * returns the variable array consisting of Variable objects having usage
     * type prompt at runtime.
     * 
     * @param ruleId ID of the Rule to which the variables belong to.
     * @return Variable[] get variables which are global or local and have usage type prompt at runtime
     */
    public Variable[] getRuntimePrompts(int ruleId)
    {
        logger.entering();
        // Globals are listed before locals. Only PromptAtLaunch usage counts, and each match is
        // wrapped in a new Variable built from its bean.
        Variable[] gVars = this.getGlobalVariables();
        Variable[] lVars = this.getLocalVariables(ruleId);

        ArrayList promptList = new ArrayList();

        if (gVars != null)
        {
            for (int idx = 0; idx < gVars.length; idx++)
            {
                if (gVars[idx].getUsageType() == UsageType.PromptAtLaunch
                        .getID())
                {
                    Variable newVar = new Variable(gVars[idx].getVarBean());
                    promptList.add(newVar);
                }
            }
        }
        if (lVars != null)
        {
            for (int idx = 0; idx < lVars.length; idx++)
            {
                if (lVars[idx].getUsageType() == UsageType.PromptAtLaunch
                        .getID())
                {
                    Variable newVar = new Variable(lVars[idx].getVarBean());
                    promptList.add(newVar);
                }
            }
        }
        Variable[] vList = new Variable[0];
        vList = (Variable[]) promptList.toArray(vList);
        logger.exiting();
        return vList;
    }

    /**
     * This gets Variable objects that are global and have usage type prompt at
     * runtime.
     * 
     * @return Variable[]
     */
    public Variable[] getGlobalRuntimePrompts()
    {
        logger.entering();
        // This gives the same filtering as the global half of getRuntimePrompts.
        Variable[] gvars = this.getGlobalVariables();
        ArrayList promptList = new ArrayList();
        if (gvars != null)
        {
            for (int idx = 0; idx < gvars.length; idx++)
            {
                if (gvars[idx].getUsageType() == UsageType.PromptAtLaunch
                        .getID())
                {
                    Variable newVar = new Variable(gvars[idx].getVarBean());
                    promptList.add(newVar);
                }
            }
        }
        Variable[] vList = new Variable[0];
        vList = (Variable[]) promptList.toArray(vList);
        logger.exiting();
        return vList;
    }

    /**
     * This method returns an array of objects which use the given Variable.
     * 
     * @param pbean Variable to be searched usages.
     * @return CoreBean[] an array of the objects using the variable
     */
    public CoreBean[] findUsageforVariable(CoreBean pbean)
    {
        logger.entering();
        // Only the ID of pbean is passed to the manager.
        CoreBean[] usageArray = varMgr.findUsagesforVariable(pbean.getId());
        logger.exiting();
        return usageArray;
    }

    public VariableBean[] getVarsByName(String varNames[])
    {
        logger.entering();
        VariableBean[] varsByName = varMgr.getVarsByName(varNames);
        logger.exiting();        
        return varsByName;
    }

    /**
     * This method calls the save method of VariableManager for creating a new
     * variable or saving an existing variable.
     * 
     * @param var A Variable object
     */
    public void save(Variable var)
    {
        logger.entering();
        // Read-only variables are rejected with DB041 before any other check.
        if (!var.isEditable())
        {
            logger.warningExit("DB041", null);
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        else
        {
            // Rule ID 0 marks a global, so a local variable without a rule is refused with
            // CORE006.
            if (var.isLocal() && var.getRuleID() == 0)
            {
                String stringArray[] =
                { var.getName() };
                logger.warningExit("CORE006", stringArray);
                throw new ExceptionAdapter(new CoreException("CORE006",
                        stringArray));
            }
            else if (!var.isLocal() && var.getRuleID() != 0)
            {
                // Global variables belong to no rule
                var.setRuleID(0);
            }//end if-else-if

            // A use-by-value variable needs a non-empty value. The rule ID reset above has already
            // been applied to var when this check throws.
            if (var.getUsageType() == UsageType.UseByValue.getID()
                    && (var.getValue() == null || var.getValue().equals("")))
            {
                String stringArray[] =
                { var.getName() };
                logger.warningExit("CORE020", stringArray);
                throw new ExceptionAdapter(new CoreException("CORE020",
                        stringArray));
            }//end if

            VariableBean varBean = var.getVarBean();
            // The manager's result copies its core data back into the caller's bean, so var
            // reflects what was stored.
            varMgr.save(varBean).copyCoreData(varBean);
            logger.exiting();
        }//end if
    }

    /**
     * This method saves the variable with the given ID under the given new name.
     * 
     * @param varId Variable ID
     * @param processName String name
     * @param newName String new name
     */
    public VariableBean saveAs(int varId, String processName, String newName)
    {
        logger.entering();
        VariableBean vb = varMgr.saveAs(varId, processName, newName);
        logger.exiting();
        return vb;
    }

    /**
     * This method closes the variable from a corresponding session.
     * 
     * @param var Variable
     */
    public void close(Variable var)
    {
        logger.entering();
        varMgr.close(var.getID());
        // After the manager closes the variable, the local bean is also marked not open. "0" is
        // the same no-user marker that unlock writes to lockedBy.
        var.getVarBean().setOpenForEditing(false);
        var.getVarBean().setOpenForEditingBy("0");
        logger.exiting();
    }

    /**
     * This method locks a variable from a corresponding session.
     * 
     * @param theVariable CoreBean
     */
    public void lock(CoreBean theVariable)
    {
        logger.entering();
        // An editable bean is refused with CORE001. Locking goes through a separate editing fetch
        // below.
        if (theVariable.isEditable())
        {
            String [] args = {theVariable.getName()};
            logger.warningExit("CORE001", args);
            throw new ExceptionAdapter(new CoreException("CORE001", 
                    args));
        }//end if
        else
        {
            // Opening for editing, saving the lock fields and then closing leaves the variable
            // locked but not open. If the manager returns no variable, nothing is locked and no
            // error is raised.
            Variable v = getVariableForEditing(theVariable);
            if (v != null)
            {
                v.setLocked(true);
                v.setLockedBy(user.getID());
                try
                {
                    varMgr.save(v.getVarBean());
                }
                finally
                {
                    varMgr.close(v.getID());
                }
            }//end if
        }//end if-else
        logger.exiting();
    }

    /**
     * This method unlocks a variable from a corresponding session.
     * 
     * @param theVariable CoreBean
     */
    public void unlock(CoreBean theVariable)
    {
        logger.entering();
        // Editable beans are refused with CORE007, and only the user recorded as lockedBy may
        // unlock (CORE008). user.getID() is on the left, so a null lockedBy simply fails that
        // check.
        if (theVariable.isEditable())
        {
            String [] args = {theVariable.getName()};
            logger.warningExit("CORE007", args);
            throw new ExceptionAdapter(new CoreException("CORE007", 
                    args));
        }//end if
        else if (!user.getID().equals(theVariable.getLockedBy()))
        {
            String [] args = {theVariable.getName()};
            logger.warningExit("CORE008", args);
            throw new ExceptionAdapter(new CoreException("CORE008", args));
        }//end if-else if
        else
        {
            // This uses the same open, save, close sequence as lock; "0" clears the lock holder.
            // No variable from the manager means nothing changes.
            Variable v = getVariableForEditing(theVariable);
            if (v != null)
            {
                v.setLocked(false);
                v.setLockedBy("0");
                try
                {
                    varMgr.save(v.getVarBean());
                }
                finally
                {
                    varMgr.close(v.getID());
                }
            }//end if
        }//end if-else_if-else
        logger.exiting();
    }

    /**
     * This method deletes a variable that is not used by other objects. If the
     * user does not have the variable open for editing, it is locked for
     * deletion first.
     * 
     * @param theVariable CoreBean
     */
    public void delete(CoreBean theVariable)
    {
        logger.entering();
        // Any usage blocks deletion with CORE014. A null or empty usage array means the variable
        // is unused.
        CoreBean[] uArr = varMgr.findUsagesforVariable(theVariable.getId());
        if (uArr != null && uArr.length > 0)
        {
            String [] args = {theVariable.getName()};
            logger.warningExit("CORE014", args);
            throw new ExceptionAdapter(new CoreException("CORE014", 
                    args));
        }//end if
        else
        {
            // When the user does not already hold the variable open for editing, it is locked for
            // deletion before the delete call.
            if (!this.user.getID().equals(theVariable.getOpenForEditingBy()))
            {
                varMgr.lockForDelete(theVariable.getId());
            }//end if
            varMgr.delete(theVariable.getId());
        }//end if-else
        logger.exiting();
    }

    /**
     * This method deletes a variable that is not used by other objects.
     * 
     * @param theVariable Variable
     */
    public void delete(Variable theVariable)
    {
        logger.entering();
        // The VariableBean goes to the CoreBean overload, so the same usage check and locking
        // apply.
        this.delete(theVariable.getVarBean());
        logger.exiting();
    }

    /**
     * This method validates a given value for a variable based on the lang
     * type provided. Only numerics, member selections and dimensions are
     * validated.
     * 
     * @param langType String lang type of the variable
     * @param value String to be validated
     * @param limits VariableLimits
     * @param mdMgr Client handle to use for validation of Members.
     * @param serverName Essbase Server name.
     */
    public void validateValue(String langType, String value,
            VariableLimits limits, MetadataManagerClient mdMgr,
            String serverName)
    {
        // Lang types other than numeric, member select and Dimension are not validated and return
        // normally.
        if (Variable.isNumeric(langType))
        {
            // "#Missing" in any letter case, or an empty string, passes only when the limits allow
            // missing values. Otherwise it goes on to parsing and fails there.
            if ((value.equalsIgnoreCase("#Missing") || value.equals(""))
                    && limits.getAllowMissing())
            {
                return;
            }
            // This flag is set just before the range exception so the catch below can tell an
            // out-of-range value from an unparsable one.
            boolean giveException = false;
            try
            {
                if (langType.equals("Integer"))
                {
                    // The value is parsed with the user's language and country. intValue drops any
                    // fraction the parsed Number carries.
                    int valToInt = Util.parse(
                            value,
                            new Locale(LocaleUtil.getLanguage(user.getLocale()),
                                    LocaleUtil.getCountry(user.getLocale())))
                            .intValue();
                    // The range is checked only when both bounds are set. A single bound is
                    // ignored.
                    if (!limits.getMinValue().equals("")
                            && !limits.getMaxValue().equals(""))
                    {
                        int minVal = Util.parse(
                                limits.getMinValue(),
                                new Locale(LocaleUtil.getLanguage(user
                                        .getLocale()), LocaleUtil
                                        .getCountry(user.getLocale())))
                                .intValue();
                        int maxVal = Util.parse(
                                limits.getMaxValue(),
                                new Locale(LocaleUtil.getLanguage(user
                                        .getLocale()), LocaleUtil
                                        .getCountry(user.getLocale())))
                                .intValue();
                        // Limits of 0 and 0 mean no range is enforced. For example, min "0" and
                        // max "0" accept any integer, while min "1" and max "10" reject "11" with
                        // CORE215.
                        if (minVal != 0 || maxVal != 0)
                        {
                            if (valToInt < minVal || valToInt > maxVal)
                            {
                                giveException = true;
                                String[] args = new String[1];
                                args[0] = value;
                                throw new ExceptionAdapter(new CoreException(
                                        "CORE215", args));
                            }
                        }
                    }//end if
                }//end if
                else
                {
                    float valueToFloat = Util.parse(
                            value,
                            new Locale(LocaleUtil.getLanguage(user.getLocale()),
                                    LocaleUtil.getCountry(user.getLocale())))
                            .floatValue();
                    if (!limits.getMinValue().equals("")
                            && !limits.getMaxValue().equals(""))
                    {
                        // Real limits go through formatRealTypes into the user's locale form
                        // before being parsed with that same locale. Integer limits are parsed as
                        // stored.
                        float minValue = Util.parse(
                                formatRealTypes(limits.getMinValue()),
                                new Locale(LocaleUtil.getLanguage(user
                                        .getLocale()), LocaleUtil
                                        .getCountry(user.getLocale())))
                                .floatValue();
                        float maxValue = Util.parse(
                                formatRealTypes(limits.getMaxValue()),
                                new Locale(LocaleUtil.getLanguage(user
                                        .getLocale()), LocaleUtil
                                        .getCountry(user.getLocale())))
                                .floatValue();
                        // As for integers, 0 and 0 disables the range. The comparison uses float
                        // precision, so a value and a bound that differ only beyond float
                        // precision compare equal.
                        if (minValue != 0 || maxValue != 0)
                        {
                            if (valueToFloat < minValue
                                    || valueToFloat > maxValue)
                            {
                                giveException = true;
                                String[] args = new String[1];
                                args[0] = value;
                                throw new ExceptionAdapter(new CoreException(
                                        "CORE215", args));
                            }
                        }//end if
                    }//end if
                }//end if-else
            }//end try
            catch (ExceptionAdapter e)
            {
                // Util.parse failures arrive here as ExceptionAdapter and are reported as CORE214
                // with warning severity. A range failure sets giveException first, so its CORE215
                // is rethrown unchanged. Exception types other than ExceptionAdapter are not
                // caught.
                if (!giveException)
                {
                    throw new ExceptionAdapter(new CoreException("CORE214",
                            null, ExceptionSeverity.WARNING, e));
                }
                throw e;
            }//end catch

        }//end if
        else if (Variable.isMemberSelect(langType) || langType.equals("Dimension"))
        {
            // Null limit fields are passed on as empty strings.
            String selected = "", excluded = "", dimension = "";
            if (limits.getSelected() != null)
            {
                selected = limits.getSelected();
            }//end if
            if (limits.getExcluded() != null)
            {
                excluded = limits.getExcluded();
            }//end if
            if (limits.getDimension() != null)
            {
                dimension = limits.getDimension();
            }//end if
            // Without a metadata client, member selections and dimensions are accepted without any
            // check.
            if (mdMgr != null)
            {
                try
                {
                    if (!mdMgr.validateMemberSelect(serverName, langType, value,
                            selected, excluded, dimension))
                    {
                        throw new ExceptionAdapter(new CoreException("CORE259",
                                new String[]
                                { value }));
                    }//end if
                }//end try
                catch (Throwable e)
                {
                    // Everything thrown in the try, including the CORE259 above, ends here. The
                    // caller therefore always gets CORE259 with warning severity and the original
                    // failure as cause.
                    throw new ExceptionAdapter(new CoreException("CORE259",
                            new String[]
                            { value }, ExceptionSeverity.WARNING, e));
                }//end catch 
            }//end if
        }//end if-else_if
    }//end validateValue()

    /**
     * This method formats a real number limit value for the user's locale.
     */
    private String formatRealTypes(String orgVal)
    {
        String ret = null;
        // new Double reads orgVal in Java's locale-independent syntax and throws
        // NumberFormatException on anything else. That exception is not an ExceptionAdapter, so
        // validateValue does not map it to CORE214.
        Double value = new Double(orgVal);
        ret = Util.format(
                value,
                new Locale(LocaleUtil.getLanguage(user.getLocale()), LocaleUtil
                        .getCountry(user.getLocale())), orgVal);
        return ret;
    }

    /**
     * This method validates a value against the enum values of the given
     * lang type element and the selected enum names of the limits.
     * 
     * @param mdMgr
     * @param limits
     * @param langEltItem
     * @param value
     */
    public void validateEnumValue(MetadataManagerClient mdMgr,
            VariableLimits limits, MetadataElement langEltItem, String value)
    {
        // An empty value is accepted without consulting the metadata.
        if (value.equals(""))
        {
            return;
        }
        String errCode = "";
        String[] args = null;
        try
        {
            String enumType = (String) langEltItem.getProperty("Enum LangType");
            // "#Missing" is allowed only when the enum's own lang type is numeric and the limits
            // allow missing values.
            if (enumType != null && Variable.isNumeric(enumType)
                    && value.equalsIgnoreCase("#Missing")
                    && limits.getAllowMissing())
            {
                return;
            }
            MetadataElement[] enumVals = mdMgr.getChildren(langEltItem, "Enum");
            if (enumVals == null || enumVals.length == 0)
            {
                errCode = "CORE321";
                args = new String[]
                { langEltItem.getName() };
            }//end if
            else
            {
                boolean found = false;
                String enumName = "";
                for (int idx = 0; idx < enumVals.length && !found; idx++)
                {
                    Object val = enumVals[idx].getProperty("Enum value");
                    // Matching is on the string form of the "Enum value" property, exact and
                    // case-sensitive. The first match ends the loop.
                    if (val != null && val.toString().equals(value))
                    {
                        found = true;
                        enumName = enumVals[idx].getName();
                    }//end if
                }//end for
                if (!found)
                {
                    errCode = "CORE327";
                    args = new String[]
                    { value, langEltItem.getName() };
                }//end if
                else
                {
                    // An empty selection limit accepts every defined enum value. Otherwise the
                    // matched enum's name, not its value, must appear in the parsed selection.
                    if (!limits.getSelected().equals(""))
                    {
                        ParseHelper parser = new ParseHelper();
                        try
                        {
                            String[] selectedEnumVals = parser
                                    .multiMbrParse(limits.getSelected())
                                    .getSelected();
                            if (selectedEnumVals == null
                                    || selectedEnumVals.length == 0)
                            {
                                errCode = "CORE215";
                                args = new String[]
                                { value };
                            }//end if
                            else
                            {
                                boolean selFound = false;
                                for (int idx = 0; idx < selectedEnumVals.length
                                        && !selFound; idx++)
                                {
                                    if (selectedEnumVals[idx].equals(enumName))
                                    {
                                        selFound = true;
                                    }//end if
                                }//end for
                                if (!selFound)
                                {
                                    errCode = "CORE215";
                                    args = new String[]
                                    { value };
                                }//end if
                            }//end if-else_if-else_if
                        }//end try
                        catch (ParseException e)
                        {
                            // A selection string that cannot be parsed reports CORE337 with no
                            // arguments.
                            errCode = "CORE337";
                        }//end catch
                    }//end if
                }//end if-else_if-else
            }//end if_if-else_if-else
        }//end try
        catch (Throwable e)
        {
            String[] parArray =
            { value, langEltItem.getName() };
            throw new ExceptionAdapter(new CoreException("CORE332", parArray,
                    ExceptionSeverity.WARNING, e));
        }//end catch
        // Error codes are thrown only here, after the try. Inside the try, the catch-all above
        // would rewrap them as CORE332 and lose the specific code and arguments.
        if (!errCode.equals(""))
        {
            throw new ExceptionAdapter(new CoreException(errCode, args));
        }//end if
    }//end validateEnumValue()

    /**
     * This method validates a given value for a variable name based on the LangType
     * which is just the equality check of the variable and the Enum LangType.
     * 
     * @param langEltItem
     * @param value LangType String
     */
    public void validateEnumVariable(MetadataElement langEltItem, String value)
    {
        String errCode = "";
        String[] args = null;
        try
        {
            String enumType = (String) langEltItem.getProperty("Enum LangType");
            // The value must equal the element's "Enum LangType" exactly. A missing property fails
            // as well.
            if (enumType == null || !enumType.equals(value))
            {
                errCode = "CORE324";
                args = new String[]
                { langEltItem.getName(), value };
            }//end if
        }//end try
        catch (Throwable e)
        {
            String[] parArray =
            { langEltItem.getName() };
            throw new ExceptionAdapter(new CoreException("CORE333", parArray,
                    ExceptionSeverity.WARNING, e));
        }//end catch
        // The error is thrown after the try so the catch-all does not turn CORE324 into CORE333.
        if (!errCode.equals(""))
        {
            throw new ExceptionAdapter(new CoreException(errCode, args));
        }//end if
    }//end validateEnumVariable()

    /**
     * This method validates that the selected enum names exist among the enum
     * values of the given lang type element.
     * 
     * @param langEltItem
     * @param sVal string with selectedValues
     * @param mdMgr valid MetadataClientManager handler
     */
    public void validateEnumLimits(MetadataElement langEltItem, String sVal,
            MetadataManagerClient mdMgr)
    {
        // A null or empty selection is accepted without checks.
        if (sVal != null && !sVal.equals(""))
        {
            ParseHelper parser = new ParseHelper();
            String[] selectedEnumVals = null;
            try
            {
                MetadataElement[] enumVals = null;
                // The selection is parsed before the children are fetched. A malformed selection
                // therefore reports CORE337 even when the element has no enum children.
                selectedEnumVals = parser.multiMbrParse(sVal).getSelected();
                enumVals = mdMgr.getChildren(langEltItem, "Enum");
                if (enumVals == null || enumVals.length == 0)
                {
                    String[] parArr =
                    { langEltItem.getName() };
                    throw new ExceptionAdapter(new CoreException("CORE338",
                            parArr));
                }//end if
                else
                {
                    // Both branches give the same result; only the lookup cost differs. Each stops
                    // at the first selected name that is not an enum child and reports it with
                    // CORE339.
                    if (enumVals.length > 10)// For optimized retrieval by getting a table lookup
                    {
                        Hashtable table = new Hashtable();
                        for (int idx = 0; idx < enumVals.length; idx++)
                        {
                            table.put(enumVals[idx].getName(), "");
                        }//end for
                        for (int idx = 0; idx < selectedEnumVals.length; idx++)
                        {
                            if (!table.containsKey(selectedEnumVals[idx]))
                            {
                                String[] parArr =
                                { selectedEnumVals[idx] };
                                throw new ExceptionAdapter(new CoreException(
                                        "CORE339", parArr));
                            }//end if
                        }//end for
                    }//end if
                    else
                    //With less number of values better linear search
                    {
                        for (int idx = 0; idx < selectedEnumVals.length; idx++)
                        {
                            if (!enumValNameFound(selectedEnumVals[idx], enumVals))
                            {
                                String[] parArr =
                                { selectedEnumVals[idx] };
                                throw new ExceptionAdapter(new CoreException(
                                        "CORE339", parArr));
                            }//end if
                        }//end for
                    }//end if-else_if-else
                }//end if-else
            }//end try
            catch (ParseException e)
            {
                // Only parse failures are mapped here. The CORE338 and CORE339 exceptions thrown
                // above pass through unchanged.
                throw new ExceptionAdapter(new CoreException("CORE337", null,
                        ExceptionSeverity.WARNING, e));
            }//end catch
        }//end if
    }//end validateEnumLimits()

    /**
     * Simple linear search to find whether a child with the given name exists.
     * 
     * @param name String
     * @param enumVals an arrays from where to search.
     * @return boolean whether the name was found.
     */
    private boolean enumValNameFound(String name, MetadataElement[] enumVals)
    {
        for (int idx = 0; idx < enumVals.length; idx++)
        {
            if (enumVals[idx].getName().equals(name))
            {
                return true;
            }//end if
        }//end for
        return false;
    }//end enumValNameFound()

    /**
     * This method checks if a global Variable of the same name exists and
     * returns it if found.
     * 
     * @param vNm Variable name to find duplicate for.
     * @return Variable
     */
    public Variable hasDuplicate(String vNm)
    {
        Variable foundVar = null;
        FilterBean fb = new FilterBean();
        fb.setNameEquals(vNm);
        // Access privileges are ignored so that a global the current user cannot see still counts
        // as a duplicate.
        fb.setIgnoreAccessPrivileges(true);
        CoreBean[] coreBeanArr = getCoreInfoForVariables(fb);
        if (coreBeanArr != null && coreBeanArr.length > 0)
        {
            // Only an exact, case-sensitive name match with rule ID 0 counts, so same-named local
            // variables from the filter are skipped. Browsing mode opens nothing for editing. The
            // loop stops at the first match, and null means no duplicate.
            for (int idx = 0; idx < coreBeanArr.length && foundVar == null; idx++)
            {
                Variable v = getVariableForBrowsing(coreBeanArr[idx].getId());
                if (v.getName().equals(vNm) && v.getRuleID() == 0)
                {
                    foundVar = v;
                }//end if
            }//end for
        }//end if
        return foundVar;
    }//end hasDuplicate()
}//end VariableManagerClient
