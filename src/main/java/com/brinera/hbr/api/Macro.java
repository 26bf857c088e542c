package com.brinera.hbr.api;

import com.brinera.hbr.beans.MacroBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ReadOnlyObjectException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * User API for a macro.  A macro is a piece of reusable rule logic.
 * All macro definitions are stored in the repository.
 */
public class Macro extends Core
{

    /** Bean backing this macro */
    private MacroBean macro;

    /** Logger for this class */
    private static final HBRLogger logger = HBRLogger.getLogger(Macro.class.getName());
    
    /**
     * Create instance of Macro
     * @param macro the macro
     */
    public Macro(MacroBean macro)
    {
        super(macro);
        this.macro = macro;
    }

    /**
     * Create instance of Macro
     * @param name name to give the macro
     * @param owner owner of the macro
     */
    public Macro(String name, User owner)
    {
        this.macro = new MacroBean();
        this.setCore(macro);
        super.setName(name);
        super.setEditable(true);
        super.setModifiedBy(owner.getID());
        super.setOwner(owner.getID());
        super.setLastModified(System.currentTimeMillis());
        RuleBody body = new RuleBody("");
        setBody(body);
    }

    /**
     * Get macro bean
     * 
     * @return Returns the referenced macroBean
     */
    public MacroBean getMacroBean()
    {
        return this.macro;
    }
    
    /**
     * Get params
     * 
     * @return Returns the params
     */
    public String getParams()
    {
        return macro.getParams();
    }
    
    /**
     * Get delim
     * 
     * @return Returns the delim
     */
    public String getDelimiter()
    {
        return macro.getDelimiter();
    }
    
    /**
     * Get metadata references for the macro
     * 
     * @return metadata references for the macro
     */
    public String getMetadataRefs()
    {
        return macro.getMetadataReferences();
    }
    
    /**
     * Set name
     * @param name name to give the Macro
     */
    public void setName(String name)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setName(name);
    }

    /**
     * Set description
     * @param description description for the Macro
     */
    public void setDescription(String description)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setDescription(description);
    }

    /**
     * Sets the user who last modified the Macro
     * @param user user who last modified the macro
     */
    public void setModifiedBy(User user)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setModifiedBy(user.getID());
    }

    /**
     * Set locked
     * @param locked locked state
     */
    public void setLocked(boolean locked)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setLocked(locked);
    }

    /**
     * Set locked by
     * @param lockedBy who locked this Macro
     */
    public void setLockedBy(User lockedBy)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        if (lockedBy != null)
        {
            super.setLockedBy(lockedBy.getID());
        } else
        {
            super.setLockedBy("0");
        }
    }

    /**
     * Set owner
     * @param owner who owns the Macro
     */
    public void setOwner(User owner)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        super.setOwner(owner.getID());
    }

    /**
     * Set body for the Macro
     * @param string new body
     */
    public void setBody(String string)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        macro.setBody(getBody(new RuleBody(string)));
        super.setDirty(true);
    }

    /**
     * Sets the parameter used by the macro
     * @param params macro parameter
     */
    public void setParams(String params)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        macro.setParams(params);
        super.setDirty(true);
    }

    /**
     * Sets delim.
     * @param delim new delimiter
     */
    public void setDelimiter(String delim)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        macro.setDelimiter(delim);
        super.setDirty(true);
    }

    /**
     * Set metadata references
     * @param metadataReferences new metadata references
     */
    public void setMetadataRefs(String metadataReferences)
    {
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        this.macro.setMetadataReferences(metadataReferences);
        super.setDirty(true);
    }

    /**
     * Gets the body as a ruleBody object
     * @return the Macro body in RuleBody format
     */
    public RuleBody getBody()
    {
        RuleBody body = null;
        logger.entering();
        if (macro.getBody() != null)
        {

            ObjectInputStream ois = null;
            try
            {
                ois =
                    new ObjectInputStream(new ByteArrayInputStream(macro.getBody()));
                logger.exiting();
                body = (RuleBody) ois.readObject();
            } catch (IOException e)
            {                
                logger.warningExit("CORE009", null);
                throw new ExceptionAdapter(new CoreException("CORE009", null));
            } catch (ClassNotFoundException e)
            {
               logger.warningExit("CORE009", null);
                throw new ExceptionAdapter(new CoreException("CORE009", null));
            }
        }
        return body;

    }
    
    /**
     * Sets body
     * @param body new body
     */
    public void setBody(RuleBody body)
    {
        logger.entering();
        if(isEditable() == false)
        {
            throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
        }
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(body);
            oos.close();
            macro.setBody(bos.toByteArray());
        } catch (IOException e)
        {                
            logger.warningExit("CORE010", null);
            throw new ExceptionAdapter(new CoreException("CORE010", null));
        }
        super.setDirty(true);
        logger.exiting();
    }

    /**
     * Get body converted to proper format
     * @param bytesBody raw data to be converted
     * @return RuleBody representation of bytesBody
     */
    public static RuleBody getBody(byte[] bytesBody)
    {
        RuleBody rb = null;
        if (bytesBody != null)
        {

            ObjectInputStream ois = null;
            try
            {
                ois = new ObjectInputStream(new ByteArrayInputStream(bytesBody));
                rb = (RuleBody) ois.readObject();
            } catch (IOException e)
            {                
                throw new ExceptionAdapter(new CoreException("CORE009", null, ExceptionSeverity.WARNING, e));
            } catch (ClassNotFoundException e)
            {
                throw new ExceptionAdapter(new CoreException("CORE009", null, ExceptionSeverity.WARNING, e));
            }
        }
        return rb;
    }
    
    /**
     * Get body converted to byte[] format
     * @param rb RuleBody to be converted
     * @return byte[] representation of the rb
     */
    public static byte[] getBody(RuleBody rb)
    {
        byte[] bytesBody = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(rb);
            oos.close();
            bytesBody = bos.toByteArray();
        } catch (IOException e)
        {                
            throw new ExceptionAdapter(new CoreException("CORE010", null, ExceptionSeverity.WARNING, e));
        }
        return bytesBody;
    }

    /**
     * Gets the dirty state.  A macro is said to be dirty when its
     * state has changed.
     * 
     * @return true if the state is dirty, otherwise false.
     */
    public boolean isDirty()
    {
        RuleBody rb = this.getBody();
        return (super.isDirty() || (rb != null && rb.isDirty()));
    }

    /**
     * Sets the dirty state.  A macro is said to be dirty when its
     * state has changed.
     * 
     * @param dirty is the new state of this macro.  A value of true signifies
     * that the macro has changed and has not been saved properly.  A value
     * of false signifies that the macro definition is in a sane state and
     * does not need to be saved.
     */
    public void setDirty(boolean dirty)
    {
        if(!dirty)
        {
            RuleBody rb = getBody();
            if (rb != null)
            {
                rb.setDirty(false);
                macro.setBody(getBody(rb));
            }
        }
        super.setDirty(dirty);
    }

    /**
     * Is this Rule graphical or not
     * @return is the rule graphical or not
     */
    public boolean isGraphical()
    {
        boolean graphical = false;
        if(this.getBody() != null)
            graphical = this.getBody().isGraphical();
        return graphical;
    }    
}
