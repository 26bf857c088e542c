package com.brinera.hbr.api;

import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.VariableLimits;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ReadOnlyObjectException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Public interface for the variable core object. Models a variable
 * (runtime property of a project) in HBR.
 */
public class Variable extends Core
{
    /** Database Bean representing the variable */
    private VariableBean varBean;
    
    /** Type of varibale (rule local or global) */
    private boolean isLocal = false;
    
    /** Rule on which this variable is local to */
    private Rule rule = null;
    
    /** Variable's default value (user-set) */
    private String userDefaultValue = "";
    
    /**
     * Variable's runtime value (value is set upon launch
     * of a rule)
     */
    private String launchValue = "";
    
    /** Logger */
    private static final HBRLogger logger =
        HBRLogger.getLogger(Variable.class.getName());
    
    /**
     * Constructor
     * @param vBean Variable Bean from the database
     */
    public Variable(VariableBean vBean)
    {
        super(vBean);
        
        this.varBean = vBean;
        // A non-zero rule ID marks the variable as local to that rule; zero leaves it global.
        if (varBean.getRuleID() != 0)
        {
            isLocal = true;            
        }
    }
    
    /**
     * Create a new Variable
     * 
     * @param name Name of the new variable
     * @param user User creating the veritable
     * @param isLocal Local or global.
     */
    public Variable(String name, User user, boolean isLocal)
    {
        varBean = new VariableBean();
        // The bean must be registered with Core before the setters below act on it.
        // setEditable(true) must also come before setLimits, which throws when the variable is not
        // editable.
        setCore(varBean);
        super.setName(name);
        super.setModifiedBy(user.getID());
        super.setOwner(user.getID());
        super.setEditable(true);
        
        // set a default empty limits
        setLimits(new VariableLimits());
        
        // For a new variable the local flag comes from the argument, not from a rule ID; no rule
        // ID is set on the bean here.
        this.isLocal = isLocal;               
    }
    
    /**
     * Get the underlying Variable bean.
     * 
     * @return Variable bean
     */
    public VariableBean getVarBean()
    {
        return varBean;
    }
    
    /**
     * Set the rule info. The rule object is kept so that its
     * name can be returned later, and the rule ID is updated
     * if it differs.
     * 
     * @param rule Rule object
     */
    public void setRuleInfo(Rule rule)
    {
        this.rule = rule;
        // Compare first so an unchanged ID skips setRuleID, which marks the variable dirty and
        // throws when it is not editable. The rule must not be null, since its ID is read.
        if (getRuleID() != rule.getID())
        {
            setRuleID(rule.getID());
        }
    }
    
    /**
     * Returns the rule the variable is local to.
     * 
     * @return Rule name, empty string if no rule is set.
     */
    public String getRuleName()
    {
        return (rule == null ? "" : rule.getName());
    }
    
    /**
     * Determine whether the variable is local.
     * 
     * @return True if the variable is local. False otherwise.
     */
    public boolean isLocal()
    {
        return isLocal;
    }
    
    /**
     * Set the variable to be local to a rule.
     * 
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setVarAsLocal()
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        // Only the in-memory flag changes; the bean's rule ID is kept and the variable is not
        // marked dirty.
        isLocal = true;
    }

    /**
     * Set the variable to be global.
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setVarAsGlobal()
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        // Only the in-memory flag changes; the bean's rule ID is kept and the variable is not
        // marked dirty.
        isLocal = false;
    }
    
    /*
     * Overridden API
     */
    
    @Override
    public boolean isDirty()
    {
        return super.isDirty();
    }

    @Override
    public void setDirty(boolean isDirty)
    {
        super.setDirty(isDirty);
    }
    
    /*
     * Client specific methods
     */
    
    /**
     * Return the User Default Value for the variable.
     * @return User Default Value.
     */
    public String getUserDefaultValue()
    {
        return userDefaultValue;
    }
    
    /**
     * Get the launch value for the variable
     * 
     * @return Launch value.
     */
    public String getLaunchValue()
    {
        return launchValue;
    }
    
    /**
     * Set the User Default value for the variable
     * @param userDefaultValue User Default Value of the variable. 
     */
    public void setUserDefaultValue(String userDefaultValue)
    {
        this.userDefaultValue = userDefaultValue;
    }
    
    /**
     * Set the launch value
     * 
     * @param launchValue Launch value of the variable.
     */
    public void setLaunchValue(String launchValue)
    {
        this.launchValue = launchValue;
    }
    
    /*
     * Core Specific Methods
     */
    
    /**
     * Get the value of the variable.
     * 
     * @return Value of the variable
     */
    public String getValue()
    {
        return varBean.getValue();
    }
    
    /**
     * Get the langage type of this variable
     * 
     * @return Language type of this variable
     */
    public String getLanguageType()
    {
        return varBean.getLangType();
    }
    
    /**
     * Get the usage type of this variable
     * 
     * @return Usage type of this varilable.
     */
    public int getUsageType()
    {
        return varBean.getUsageType();
    }
    
    /**
     * Get the rule id (the rule this variable is local to).
     * 
     * @return Rule id.
     */
    public int getRuleID()
    {
        return varBean.getRuleID();
    }
    
    /**
     * Get the string representation of this variable
     * 
     * @return Name of the variable
     */
    @Override
    public String toString()
    {
        // Only the name is used, so two variables with the same name print the same.
        return getName();
    }
    
    /**
     * Get the limits of this variable
     * 
     * @return Limits of this variable
     */
    public VariableLimits getLimits()
    {
        logger.entering();
        
        VariableLimits varLimits = null;
        
        // No stored limits yields null, not an empty VariableLimits object.
        if (varBean.getLimits() != null)
        {
            try
            {
                ObjectInputStream limitsReader = 
                    openLimitsReader(varBean.getLimits());
                
                logger.exiting();
                
                varLimits = (VariableLimits)limitsReader.readObject();    
            }
            catch (IOException ioe)
            {
                logger.warningExit("CORE220", null);
                // The cause is not attached to this error; getVarLimits(byte[]) keeps it instead.
                throw new ExceptionAdapter(new CoreException("CORE220", null));
            }
            catch (ClassNotFoundException ce)
            {
                logger.warningExit("CORE220", null);
                throw new ExceptionAdapter(new CoreException("CORE220", null));
            }
        }
        
        return varLimits;
    }
    
    /**
     * Get the prompt string ID for this variable.
     * 
     * @return Prompt string ID
     */
    public int getPromptStringID()
    {
        return varBean.getPromptStringID();
    }
    
    /**
     * Get the prompt string.
     * 
     * @return Prompt string
     */
    public String getPromptString()
    {
        return varBean.getPromptString();
    }

    /**
     * Get the metadata references of the variable
     * @return metadata references of the variable
     */
    public String getMetadataRefs()
    {
    	return varBean.getMetadataReferences();
    }
    
    /**
     * Get the enumeration name.
     * 
     * @return Enumeration name.
     */
    public String getEnumName()
    {
        return varBean.getEnumName();
    }
    
    /**
     * Get the value of the SaveUserValue property.
     * 
     * @return Value of SaveUserValue property
     */
    public boolean getSaveUserValue()
    {
        return varBean.isSaveUserValue();
    }
    
    /*
     * Overridden setters
     */
    
    /**
     * Set the name of the variable.
     * 
     * @param name Name
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    @Override
    public void setName(String name)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setName(name);
    }
    
    /**
     * Set the description of the variable
     * 
     * @param description Description
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    @Override
    public void setDescription(String description)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setDescription(description);
    }
    
    /**
     * Set the modification user info
     * 
     * @param user User
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setModifiedBy(User user)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setModifiedBy(user.getID());
    }
    
    /**
     * Set whether the variable is locked
     * 
     * @param locked Whether the variable is locked
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    @Override
    public void setLocked(boolean locked)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setLocked(locked);
    }
    
    /**
     * Set the user who locks this variable ("0" when user is null)
     * 
     * @param user User
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setLockedBy(User user)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        // A null user is stored as the locker ID "0".
        if (user != null)
        {
            super.setLockedBy(user.getID());
        }
        else 
        {
            super.setLockedBy("0");
        }        
    }
    
    
    /**
     * Set the value of the variable.
     * 
     * @param value Value of the variable
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setValue(String value)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        varBean.setValue(value);
        // Each bean setter in this class marks the variable dirty after the write, so isDirty
        // reports the change.
        super.setDirty(true);
    }
    
    /**
     * Set the language type for this variable
     * 
     * @param langType Language type
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setLangType(String langType)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }        
        varBean.setLangType(langType);
        super.setDirty(true);
    }
    
    /**
     * Set the usage type for this variable
     * 
     * @param usageType Usage type
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setUsageType(int usageType)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }        
        varBean.setUsageType(usageType);
        super.setDirty(true);
    }
    
    /**
     * Set the rule ID this variable is attached to
     * 
     * @param ruleID ID of the rule
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setRuleID(int ruleID)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        varBean.setRuleID(ruleID);
        super.setDirty(true);
    }
    
    /**
     * Set the limits of this variable
     * 
     * @param limits Variable limits
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setLimits(VariableLimits limits)
    {
        logger.entering();
        
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Limits are stored as a Java-serialized byte array and read back through
            // openLimitsReader, so any class written here must be under java. or com.brinera. to
            // be readable again.
            ObjectOutputStream ooos = new ObjectOutputStream(baos);
            
            // A null limits object is written as a null reference and later reads back as null.
            ooos.writeObject(limits);
            ooos.close();
            
            varBean.setLimits(baos.toByteArray());
            super.setDirty(true);
        }
        catch (IOException ioe)
        {
            logger.warningExit("CORE221", null);
            throw new ExceptionAdapter(new CoreException("CORE221", null));            
        }
        
        logger.exiting();
    }
    
    /**
     * Set the prompt string id of the variable
     * 
     * @param psID ID of the prompt string
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setPromptStringID(int psID)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }        
        varBean.setPromptStringID(psID);
        super.setDirty(true);
    }
    
    /**
     * Set the prompt text.
     * 
     * @param prompt Prompt text
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setPromptString(String prompt)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }        
        varBean.setPromptString(prompt);
        super.setDirty(true);
    }
    
    /**
     * Set the metadata references of the variable
     * 
     * @param refs Metadata references
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setMetadataRefs(String refs)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        varBean.setMetadataReferences(refs);
        super.setDirty(true);
    }
    
    /**
     * Set the enumeration name.
     * 
     * @param enumName Enumeration name
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setEnumName(String enumName)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }        
        varBean.setEnumName(enumName);
        super.setDirty(true);
    }
    
    /**
     * Set the SaveUserValue property.
     * 
     * @param saveUserValue True to save the user value.
     * @throws ReadOnlyObjectException If the variable can't be edited
     */
    public void setSaveUserValue(boolean saveUserValue)
    {
        if (!isEditable())
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }        
        varBean.setSaveUserValue(saveUserValue);
        super.setDirty(true);
    }
    
    /**
     * Convenience method for converting a byte[] to VariableLimits object
     * 
     * @param bytes Serialized limits, may be null
     * @return VariableLimits object, null if bytes is null
     */
    public static VariableLimits getVarLimits(byte[] bytes)
    {
        VariableLimits varLimits = null;
        // Null bytes give null without raising an error.
        if (bytes != null)
        {
            try
            {
                ObjectInputStream limitsReader = 
                    openLimitsReader(bytes);
                
                varLimits = (VariableLimits)limitsReader.readObject();       
            }
            catch (IOException e)
            {
                // Read failures, including a class rejected by openLimitsReader, surface as
                // CORE160 with the cause attached.
                throw new ExceptionAdapter(
                        new CoreException("CORE160", null, ExceptionSeverity.WARNING, e));
            }
            catch (ClassNotFoundException ce)
            {
                throw new ExceptionAdapter(
                        new CoreException("CORE160", null, ExceptionSeverity.WARNING, ce));
            }
        }
        
        return varLimits;
    }
    
    /**
     * Open a reader for serialized limits that only resolves JDK
     * classes and classes of this product.
     * 
     * @param bytes Serialized limits
     * @return Object input stream over the bytes
     * @throws IOException If the stream header can't be read
     */
    private static ObjectInputStream openLimitsReader(byte[] bytes) throws IOException
    {
        // Every read of limits in this class goes through this stream, so the class check below
        // applies to both getLimits and getVarLimits.
        return new ObjectInputStream(new ByteArrayInputStream(bytes))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
            {
                // Limits bytes are deserialized, so each class name is checked before it is
                // loaded. Only names starting with java. or com.brinera. are accepted; any other
                // class fails with InvalidClassException, which getLimits and getVarLimits report
                // as a read failure.
                String name = desc.getName();
                int dims = 0;
                // Count the leading '[' characters to get the array depth, e.g.
                // "[[Ljava.lang.String;" has a depth of 2.
                while (dims < name.length() && name.charAt(dims) == '[')
                {
                    dims++;
                }
                if (dims > 0)
                {
                    // Arrays of primitives, such as "[I" or "[[D", name no class to check and are
                    // resolved directly.
                    if (name.charAt(dims) != 'L')
                    {
                        return super.resolveClass(desc);
                    }
                    // Strip the brackets, the 'L' and the trailing ';' so the element class is
                    // checked, e.g. "[[Ljava.lang.String;" becomes "java.lang.String".
                    name = name.substring(dims + 1, name.length() - 1);
                }
                if (!name.startsWith("java.") && !name.startsWith("com.brinera."))
                {
                    throw new InvalidClassException(desc.getName(),
                            "Unexpected class in variable limits");
                }
                return super.resolveClass(desc);
            }
        };
    }
    
    /**
     * Convenience method for converting a VariableLimits object to  byte[]
     * 
     * @param limits VariableLimits object constraints
     * @return byte[]
     */
    public static byte[] getVarLimits(VariableLimits limits)
    {
        try
        {
            // Unlike setLimits, this only converts: there is no editability check and no dirty
            // flag. A null limits object serializes to bytes that read back as null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream ooos = new ObjectOutputStream(baos);
            
            ooos.writeObject(limits);
            ooos.close();
            
            return baos.toByteArray();
        } 
        catch (IOException e)
        {
            throw new ExceptionAdapter(
                    new CoreException("CORE161", null, ExceptionSeverity.WARNING, e));
        }
    }
    
    /**
     * Compare the lang type to see if it's numeric.
     * @param langType Variable language type
     * @return <code>true</code> if the lang type is numeric
     */
    public static boolean isNumeric(String langType)
    {
        // Only exact, case-sensitive matches count; a null langType throws NullPointerException.
        return (langType.equals("Integer")
                || langType.equals("Real")
                || langType.equals("Percent")
                || langType.equals("StringAsNumber")
                || langType.equals("DateAsNumber"));
    }
    
    /**
     * @param langType Variable language type
     * @return <code>true</code> if memberselect, <code>false</code> otherwise
     */
    public static boolean isMemberSelect(String langType)
    {
        // Only exact, case-sensitive matches count; a null langType throws NullPointerException.
        return (langType.equals("Member")
                    || langType.equals("Members"));
    }
}
