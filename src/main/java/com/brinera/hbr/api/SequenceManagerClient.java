package com.brinera.hbr.api;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.VariableBean;
import com.brinera.hbr.beans.VariableLaunchValue;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.SequenceManager;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ReadOnlyObjectException;

import java.util.ArrayList;

public class SequenceManagerClient
{
  private final static HBRLogger logger = HBRLogger.getLogger(SequenceManagerClient.class.getName());  
  private SequenceManager seqMgr = null;
  private VariableManagerClient varMgr = null;
  private RuleManagerClient ruleMgr = null;
  private User user;
  
  /**
   * runLocal picks the server class loaded by name, and the variable and rule clients use the same
   * mode. Reflection failures are rethrown wrapped in ExceptionAdapter.
   */
  public SequenceManagerClient(User user, boolean runLocal)
  {
    logger.entering();
    this.user = user;
    try 
    {
      if (runLocal)
        seqMgr = (SequenceManager)(Class.forName("com.brinera.hbr.core.SequenceManagerServer").newInstance());
      else
        seqMgr = (SequenceManager)(Class.forName("com.brinera.hbr.core.SequenceManagerServerRemote").newInstance());
      varMgr = new VariableManagerClient(user, runLocal);
      ruleMgr = new RuleManagerClient(user, runLocal);
    } 
    catch (ClassNotFoundException e)
    {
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
   * creates a new, empty sequence (that is it is not backed onto the database)
   */
   
  public Sequence createNewSequence(String name) 
  {
    logger.entering();
    Sequence seq = new Sequence(name, this.user);
    logger.exiting();
    return seq;
  }
  
  /**
   * Gets a list of coreBeans for sequences that match the filter.
   * Generally this list will be presented to the user so a sequence may be
   * located for checking out/browsing
   */
  public CoreBean[] getCoreInfoForSequences(FilterBean filter)
  { 
    logger.entering();
    CoreBean[] result = this.seqMgr.getCoreInfoForSequences(filter);
    logger.exiting();
    return result;
  }
  
  /**
   * Gets a list of sequences that can be launched.
   */
  public CoreBean[] getLaunchableSequences(FilterBean filter)
  {
    logger.entering();
    CoreBean[] result = this.seqMgr.getLaunchableSequences(filter);
    logger.exiting();
    return result;
  }

  public Sequence getSequenceForEditing(CoreBean bean)
  { 
    logger.entering();
    Sequence result = getSequenceForEditing(bean.getId());
    logger.exiting();
    return result; 
  }
  
  /**
   * gets a sequence by id for editing, together with its elements.
   * Returns null if no sequence is returned for editing.
   */
  public Sequence getSequenceForEditing(int seqID) 
  {	
    logger.entering();
    Sequence retval = null;
    SequenceBean bean = seqMgr.getSequenceForEditing(seqID);
    if (bean != null)
    {
      retval = new Sequence(bean);
      SequenceItemBean[] items = seqMgr.getElementsInSequence(retval.getID());
      retval.setElements(items);
    }
    logger.exiting();
    return retval; 
  }
  
  public Sequence getSequenceForBrowsing(CoreBean bean)
  {
    logger.entering();
    Sequence result = getSequenceForBrowsing(bean.getId());
    logger.exiting();
    return result; 
  }
  
  /**
   * Gets a sequence by id for browsing, together with its elements.
   */
  public Sequence getSequenceForBrowsing(int seqID)
  { 
    logger.entering();
    Sequence retval = null;
    SequenceBean bean = seqMgr.getSequenceForBrowsing(seqID);
    if (bean != null)
    {
      retval = new Sequence(bean);
      SequenceItemBean[] items = seqMgr.getElementsInSequence(retval.getID());
      retval.setElements(items);
    }
    logger.exiting();
    return retval;
  }
 
	/**
	 * Returns the objects that use this sequence.
	 */
  public CoreBean[] findUsageForSequence(CoreBean bean)
  {
    logger.entering();
		CoreBean[] retval = this.seqMgr.findUsagesforSequence(bean.getId());
    logger.exiting();
		return retval;
  }

	/**
	 * Returns the objects that use this sequence.
	 */
  public CoreBean[] findUsageForSequence(Sequence seq)
  { 
    logger.entering();
    CoreBean[] retval = this.seqMgr.findUsagesforSequence(seq.getID());
    logger.exiting();
	 return retval;
  }
	  
	/**
	 * Returns all of the elements associated with this sequence. The elements
	 * are the set of rules, sequences or connections that make up a sequence
	 */
  public SequenceItemBean[] getElementsInSequence(CoreBean core)
  { 
    logger.entering();
	SequenceItemBean[] retval = this.seqMgr.getElementsInSequence(core.getId());
    logger.exiting();
	return retval;
  }
  
	/**
	 * Adds a sequence item to the end of a sequence. The item to be added can either be a
	 * rule, a sequence or a connection. It cannot be this same sequence.
	 */
	public void addElementToSequence(Sequence seq, SequenceItemBean item)
	{
    logger.entering();
    validateAddElement(seq, item);
		seq.addElementToSequence(item);
    logger.exiting();
	}
 
	/**
	 * adds a sequence item to the specified position in a sequence. The item to be added 
	 * can either be a rule, a sequence or a connection. It cannot be this same sequence.
	 */  	
  public void addElementToSequence(Sequence seq, SequenceItemBean item, int pos)
  {
    logger.entering();
    validateAddElement(seq, item);
		seq.addElementToSequence(item, pos);
    logger.exiting();
  }  
  
	/**
	 * Adds multiple elements to a sequence. Will replace all elements that already exist 
	 * in the sequence.  Elements can be rules, sequences or connections
	 */
  public void addElementsToSequence(Sequence seq, SequenceItemBean[] items)
  {
    logger.entering();
    // remove all existing elements from the sequence because we are about to replace
    // them with the ones supplied in "items"
		seq.removeAllElementsFromSequence();
		for (int i=0; i < items.length; i++)
		{	
			addElementToSequence(seq, items[i], i+1);
		}
    logger.exiting();
  }  
 
	/**
	 * Validates a sequence item.  Three main checks are being done here
	 * 1) the item hasn't been removed from the library, 
	 * 2) the item isn't the sequence itself
	 * 3) that the user isn't trying to add a sequence recursively
	 * Throws an exception if the element is invalid
	 *
	 */
  private void validateAddElement(Sequence seq, SequenceItemBean item)
  {
    logger.entering();
    if (item.getCoreBean().getId() == 0) // object has been deleted by someone else
    {
      String[] args = new String[2];
      args[0] = item.getCoreBean().getName();
      args[1] = seq.getName();
      logger.warningExit("CORE013", args);
      throw new ExceptionAdapter(new CoreException("CORE013", args));
    }
		if ((seq.getID() == item.getCoreBean().getId()) && (item.getCoreBean().getObjectType() == 
    RepoObjTypes.Sequences.getID()))
    { // can't add sequence to itself.
      String[] args = new String[1];
      args[0] = item.getCoreBean().getName();
      logger.warningExit("CORE016", args);
      throw new ExceptionAdapter(new CoreException("CORE016", args));
    }
    if (item.getCoreBean().getObjectType() == RepoObjTypes.Sequences.getID())
    { // Check if this sequence is already in use by any sequences that also
			// reference this sequence.  E.g sequence 3 calls sequence 2 which calls sequence 3
      checkReferences(seq, item, item);
    }
    logger.exiting();
  }
  
	/**
	 * Checks sub sequences to ensure that sub sequence does not reference a sequence
	 * that we are trying to call
   */
  private void checkReferences(Sequence seq, SequenceItemBean childBean, SequenceItemBean  childVo)
  {
    logger.entering();
    SequenceItemBean[] items = seqMgr.getElementsInSequence(childVo.getCoreBean().getId());
    for (int i=0; i < items.length; i++)
    {
      if (items[i].getCoreBean().getObjectType() == RepoObjTypes.Sequences.getID())
      {
        if (items[i].getCoreBean().getId()== seq.getID())
        {
          String[] args = new String[2];
          args[0] = childBean.getCoreBean().getName();
          args[1] = seq.getName();
          logger.warningExit("CORE017", args);
          throw new ExceptionAdapter(new CoreException("CORE017", args));
        }
        checkReferences(seq, childBean, items[i]);
      }
    }
    logger.exiting();
  }

	/**
	 * Removes the sequence item at the given position from the sequence.
	 */
  public void removeElementFromSequence(Sequence seq, int pos)
  {
    logger.entering();
    seq.removeElementFromSequence(pos);
    logger.exiting();
  }

 /**
  * Builds a list of prompt variables for the supplied sequence.  When merging
  * and not launching, a variable that appears several times in a sequence is
  * only returned once.
  */
  public SeqVariable[] getPromptVariablesForEdit(Sequence seq, boolean forceMerge, boolean forLaunch)
  {
    logger.entering();
    
    ArrayList seqVars = new ArrayList();
    getAllPromptVars(seqVars, seq.getElements(), "", forceMerge, forLaunch);
    if ((!forLaunch) && (forceMerge)) removeDuplicates(seqVars);
    SeqVariable[] retval = (SeqVariable[])seqVars.toArray(new SeqVariable[0]);    
    if (seq.getID() != 0) // check for seq prompt variable stuff
			mergeSeqPromptVarsWithSeqPromptTable(seq.getID(), retval);

    logger.exiting();  
    return retval;
  }
  
  /**
   * Keeps the first variable seen for each variable ID and drops later ones, e.g. IDs 5, 7, 5
   * leave 5, 7.
   */
  private void removeDuplicates(ArrayList seqVars)
  {
    ArrayList seen = new ArrayList();
    ArrayList dups = new ArrayList();
    for (int i = 0; i < seqVars.size(); i++)
    {
      SeqVariable var = (SeqVariable)(seqVars.get(i));
      int id = var.getVariable().getID();
      Integer id_int = new Integer(id);
      if (!seen.contains(id_int))
        seen.add(id_int);
      else
        dups.add(var);
    }
    for (int i = 0; i < dups.size(); i++)
      seqVars.remove(dups.get(i));
  }
  
  /**
   * Variables from nested sequences are added to seqVars straight away, while this level's rule
   * variables are buffered and added at the end. So nested sequence variables come before the rule
   * variables of the same level. Any item whose type is not Rules is loaded as a sequence.
   */
  private void getAllPromptVars(ArrayList seqVars, SequenceItemBean[] items, String indexPrefix, boolean forceMerge, boolean forLaunch)
  {
    logger.entering();
    ArrayList newSeqVars = new ArrayList();
    
		for (int i = 0; i < items.length; i++)
		{
			// Append the current position to the current sequence location to get a composite location
			String seqIndex = buildSeqIndex(i+1, indexPrefix);
			if (items[i].getCoreBean().getObjectType() == RepoObjTypes.Rules.getID())
			{ // Element is rule, get prompt variables
				Variable[] rulevars = ruleMgr.getPromptVariablesForEdit(items[i].getCoreBean());
				for (int j = 0; j < rulevars.length; j++)
				{ 
          VariableBean vb = new VariableBean();
          // Each entry gets its own VariableBean, so values set per position do not land on the
          // bean the rule manager returned.
          rulevars[j].getVarBean().copyCoreData(vb);
					Variable var = new Variable(vb);
					SeqVariable seqVar = new SeqVariable(var);
					seqVar.setSeqIndex(seqIndex);
					seqVar.setRuleID(items[i].getCoreBean().getId());
					// A variable is prompted by default unless it is hidden.
					seqVar.setPromptInSeq(!var.getVarBean().isHideVar());
          newSeqVars.add(seqVar);
        
        }
        // Runs after every rule over the whole buffer, so duplicates across rules of one level are
        // dropped too.
        if ((!forLaunch) && (forceMerge)) removeDuplicates(newSeqVars);
			
      } else  // Item is a sequence, collect the prompt variables of its elements
      {
				Sequence seq = getSequenceForBrowsing(items[i].getCoreBean());
        boolean merge = false;
        // When launching, nothing is merged. Otherwise forceMerge wins, and without it the nested
        // sequence's own merge flag decides.
        if (!forLaunch)
          merge = (forceMerge) ? forceMerge : seq.isMergeLaunchVars();
				getAllPromptVars(seqVars, seq.getElements(), seqIndex, merge, forLaunch);
      }
    }
    
    SeqVariable[] array = (SeqVariable[])(newSeqVars.toArray(new SeqVariable[0]));
    for (int i = 0; i < array.length; i++)
      seqVars.add(array[i]);
    logger.exiting();
  }
  
  /**
   * Builds a dotted position path: prefix "" and index 2 give "2"; prefix "2" and index 3 give
   * "2.3".
   */
  private String buildSeqIndex(int index, String indexPrefix)
  {
    logger.entering();
    String retval = "";
		if (indexPrefix.equals("")) // first run
			retval = new Integer(index).toString();
		else 
			retval = indexPrefix + "." + new Integer(index).toString();
    logger.exiting();
		return retval;
  }
  
  /**
   * Changes promptVars in place. A match needs the same variable ID, position path and rule ID,
   * and only the first match is applied. A null result from the server leaves everything
   * unchanged.
   */
  private void mergeSeqPromptVarsWithSeqPromptTable(int seqID, SeqVariable[] promptVars)
	{	// Updates the seqVariables with any existing prompt values
    logger.entering();
    
    VariableLaunchValue[] varVos = seqMgr.getSeqPrompts(seqID);
		if (varVos != null)
		{	// Update prompt variables with existing values/prompt flag
			for (int i = 0; i < promptVars.length; i++)
			{
        boolean foundMatch = false;
				for (int j = 0; ((j < varVos.length) && (foundMatch == false)); j++)
				{	// variable has matched an existing variable
					if (promptVars[i].getVariable().getID() == varVos[j].getVarId() && 
						  promptVars[i].getSeqIndex().equals(varVos[j].getSeqIndex()) && 
						  (promptVars[i].getRuleID() == varVos[j].getRuleId()))
					{ 
            foundMatch = true;
            promptVars[i].getVariable().setLaunchValue(varVos[j].getValue());
						promptVars[i].setPromptInSeq(varVos[j].isPrompt());
					}
				}
			}
		} 
    logger.exiting();
	}
 
	/**
	 * Returns the prompt variables for launching a sequence, with the user's
	 * saved prompt values set as defaults.
	 */
  public SeqVariable[] getPromptVariablesForLaunch(CoreBean core, boolean forceMerge, boolean forLaunch)
  {
    logger.entering();
		Sequence seq = getSequenceForBrowsing(core);
		SeqVariable[] retval = getPromptVariablesForEdit(seq, forceMerge, forLaunch);
    // User defaults are looked up only for a stored sequence, i.e. one with a nonzero ID.
    if (core.getId() != 0)
    {
      VariableLaunchValue[] varList = ruleMgr.getUserVariablePrompts(user.getID(), 
		  	    core.getId(), false);
      if (varList != null)
        mergeSeqVarsWithUserVariablePrompts(retval, varList);
    }
    logger.exiting();
		return retval;
  }

	/**
	 * Sets the user default values of the sequence variables from the user's saved prompts
	 *
	 */
  private void mergeSeqVarsWithUserVariablePrompts(SeqVariable[] seqVars, VariableLaunchValue[] uList) 
  {
    logger.entering();
    for (int i = 0; i < seqVars.length; i++)
    {
      boolean foundMatch = false;
      for (int j = 0; j < uList.length && (foundMatch == false); j++)
      {
        if (seqVars[i].getSeqIndex().equals(uList[j].getSeqIndex()) && 
            seqVars[i].getRuleID() == uList[j].getRuleId() && 
            seqVars[i].getVariable().getID() == uList[j].getVarId()) 
        {
          foundMatch = true;
          seqVars[i].getVariable().setUserDefaultValue(uList[j].getValue());
        }
      }
    }
    logger.exiting();
  }

	/**
	 * Saves any "prompt" variables that are associated with this sequence.
	 */
  public VariableLaunchValue[] savePromptVariablesForEdit(int seqID, SeqVariable[] promptVars)
  {
    logger.entering();
    VariableLaunchValue[] varVos = convertSeqVarsToVarLaunchValues(promptVars, false);
		seqMgr.savePromptVariablesForEdit(seqID, varVos);
    logger.exiting();
    return varVos;
  }

	/**
	 * saves any prompt variables for the current user.
	 */
  public VariableLaunchValue[] savePromptVariablesForLaunch(int seqID, SeqVariable[] promptVars)
  {
    logger.entering();
    VariableLaunchValue[] varList = convertSeqVarsToVarLaunchValues(promptVars, true);
		this.seqMgr.savePromptVariablesForLaunch(user.getID(), seqID, varList);
    logger.exiting();
    return varList;
  }

	/**
	 * Only variables flagged to save a user value are written. The key fields are stored so the
	 * merge methods can match them on reload.
	 */
	private VariableLaunchValue[] convertSeqVarsToVarLaunchValues(SeqVariable[] varVos, boolean forLaunch)
	{
    logger.entering();
    ArrayList retval = new ArrayList();
		for (int i = 0; i < varVos.length; i++)
		{ // only the variables for which the save user value flag is true are saved
			if (varVos[i].getVariable().getSaveUserValue() == true)
			{ 
        VariableLaunchValue vo = new VariableLaunchValue();
		  		vo.setPrompt(varVos[i].isPromptInSeq());
	  			vo.setSeqIndex(varVos[i].getSeqIndex());
	  			vo.setValue(varVos[i].getVariable().getLaunchValue());
          vo.setVarId(varVos[i].getVariable().getID());
          vo.setVarName(varVos[i].getVariable().getName());
  				vo.setRuleId(varVos[i].getRuleID());
          retval.add(vo);
			}
    }
    logger.exiting();
		return (VariableLaunchValue[])retval.toArray(new VariableLaunchValue[0]);
	}

  /**
   * The order matters. A new sequence (ID 0) first gets a stored row, so it has an ID before
   * elements are written under it. Elements are then replaced wholesale: remove all, then add any.
   * Last, the bean is saved and the returned core data copied back.
   */
  public void save(Sequence seq) 
  {
    logger.entering();
    if (seq.isEditable() == false)
    {
      logger.warningExit("DB041", null);
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    }

		if (seq.getID() == 0)
    {
      SequenceBean sb = seqMgr.createEmptySequence(seq.getName());
      if (sb == null)
      {
        String[] args = new String[1];
        args[0] = seq.getName();
        logger.warningExit("CORE005", args);
        throw new ExceptionAdapter(new CoreException("CORE005", args));
      }
      else
      { 
        // The name is not copied; createEmptySequence was already given it.
        copyBeanData(seq.getSequenceBean(), sb);
        seq.setSequenceBean(sb);
        seq.setDirty(false);
      }
    }
    
	  if (seq.elementsChanged())
    {
      seqMgr.removeElementsInSequence(seq.getID());
      SequenceItemBean[] items = seq.getElements();
      if (items != null && items.length > 0)
        seqMgr.addElementsToSequence(seq.getID(), seq.getElements());
    }
    SequenceBean newBean = seqMgr.save(seq.getSequenceBean());
    newBean.copyCoreData(seq.getSequenceBean());
    logger.exiting();
	}
	
  private void copyBeanData(SequenceBean source, SequenceBean target)
  {
    logger.entering();
    target.setDescription(source.getDescription());
    target.setEditable(source.isEditable());
    target.setLocked(source.isLocked());
    target.setLockedBy(source.getLockedBy());
    target.setModifiedBy(source.getModifiedBy());
    logger.exiting();
  }
  
	/**
	 * Releases the sequence on the server, then clears the local open flags; "0" is the no-user
	 * value, as in unlock.
	 */
	public void close(Sequence seq)
	{
    logger.entering();
    seqMgr.close(seq.getID());
    seq.getSequenceBean().setOpenForEditing(false);
    seq.getSequenceBean().setOpenForEditingBy("0");
    logger.exiting();
	}

  /**
   * locks the sequence with the id of the given object
   */
  public void lock(CoreBean core)
  { 
    logger.entering();
		if (core.isEditable())
    {
      String[] args = new String[1];
      args[0] = core.getName();
      logger.warningExit("CORE001", args);
      throw new ExceptionAdapter(new CoreException("CORE001", args));
    }
    Sequence seqcore = this.getSequenceForEditing(core);
    if (seqcore != null)
    {
      seqcore.setLocked(true);
      seqcore.setLockedBy(this.user.getID());
      try
      {
        this.seqMgr.save(seqcore.getSequenceBean());
      }
      finally
      {
        this.seqMgr.close(seqcore.getID());
      }
    }
    logger.exiting();
  }

  /**
   * unlocks the sequence with the id of the given object
   */
  public void unlock(CoreBean core)
  {
    logger.entering();
    if (core.isEditable())
    {
      String[] args = new String[1];
      args[0] = core.getName();
      logger.warningExit("CORE007", args);
      throw new ExceptionAdapter(new CoreException("CORE007", args));
    }
    if (this.user.getID().equals(core.getLockedBy()) == false)
    {
      String[] args = new String[1];
      args[0] = core.getName();
      logger.warningExit("CORE008", args);
      throw new ExceptionAdapter(new CoreException("CORE008", args));
    }
    
    Sequence seqcore = this.getSequenceForEditing(core);
    if (seqcore != null)
    {
      seqcore.setLocked(false);
      seqcore.setLockedBy("0");
      try
      {
        this.seqMgr.save(seqcore.getSequenceBean());
      }
      finally
      {
        this.seqMgr.close(seqcore.getID());
      }
    }
    logger.exiting();
  } 

  /**
   * Deletion is refused with CORE249 while any object still uses this sequence. The row is locked
   * for delete before it is removed.
   */
  public void delete(CoreBean bean)
  {
    logger.entering();
    CoreBean[] usage = this.seqMgr.findUsagesforSequence(bean.getId());
    if (usage != null && usage.length > 0)
    {
      String[] args = new String[1];
      args[0] = bean.getName();
      logger.warningExit("CORE249", args);
      throw new ExceptionAdapter(new CoreException("CORE249", args));
    }
    
    this.seqMgr.lockForDelete(bean.getId());
    this.seqMgr.delete(bean.getId());
    logger.exiting();
  }
  
  public void delete(Sequence seq)
  {
    logger.entering();
    delete(seq.getSequenceBean());
    logger.exiting();
  }
  
  public SequenceBean saveAs(int id, String name, String description)
  {
    logger.entering();
    SequenceBean result = this.seqMgr.saveAs(id, name, description);
    logger.exiting();
    return result;
  }
}
