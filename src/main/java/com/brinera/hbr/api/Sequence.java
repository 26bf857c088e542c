/*
 * Sequence wraps a SequenceBean and keeps the sequence's items in an ordered in-memory list, using
 * 1-based positions for inserts and removals. Add and remove calls set a changed flag so that a
 * caller can tell whether the stored items need rewriting. Bulk loading through setElements leaves
 * that flag unset. Most property setters first check isEditable and throw a
 * ReadOnlyObjectException, wrapped in ExceptionAdapter, when the object is read-only.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ReadOnlyObjectException;

import java.util.Vector;

public class Sequence extends Core 
{
  private SequenceBean seq;
  private Vector elements = new Vector();
  /**
   * Set to true only by the add and remove methods, never by setElements, and never cleared in
   * this class.
   */
  private boolean elementsChanged = false;
  private final static HBRLogger logger = HBRLogger.getLogger(Sequence.class.getName());
  
  public Sequence(SequenceBean seq)
  {
    super(seq);
    this.seq = seq;
  }
  
  /**
   * Builds an unsaved sequence: the user's ID becomes both owner and modifier, and it starts
   * editable and timestamped now.
   */
  public Sequence(String name, User user)
  {
    this.seq = new SequenceBean();
    this.setCore(seq);
    super.setName(name);
    super.setModifiedBy(user.getID());
    super.setOwner(user.getID());
    super.setEditable(true);
    super.setLastModified(System.currentTimeMillis());    
  }  

  public SequenceBean getSequenceBean() { return seq; }
  /**
   * Replaces the bean both here and in Core, so the sequence-specific and core accessors read the
   * same bean.
   */
  public void setSequenceBean(SequenceBean seq) 
  {
    this.seq = seq; 
    setCore(seq);
  }
  
  /**
   * Appends to any existing items without clearing them and without marking the elements as
   * changed.
   */
  public void setElements(SequenceItemBean[] beans)
  {    
    logger.entering();
		for (int i = 0; i < beans.length; i++) this.elements.add(beans[i]);
    logger.exiting();
	}
	
	public SequenceItemBean[] getElements()
  {
    return (SequenceItemBean[])elements.toArray(new SequenceItemBean[0]);
  }
  
  public boolean elementsChanged()         { return elementsChanged; }
  
  public void addElementToSequence(SequenceItemBean bean)
  {
    logger.entering();
    elements.add(bean);
    elementsChanged = true;
    logger.exiting();
  }
  
  /**
   * pos is 1-based: with 3 items, pos 2 inserts at index 1, while pos 4 or more appends at the
   * end.
   */
  public void addElementToSequence(SequenceItemBean bean, int pos)
  {
    logger.entering();
    if (pos > elements.size())
      elements.add(bean);
    else
      elements.add(pos - 1, bean);
    elementsChanged = true;
    logger.exiting();
  }
  
  public void removeElementFromSequence(int pos)
  {
    logger.entering();
		if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));

    // With 2 items, pos 3 fails with CORE012 (position, name), while pos 2 removes index 1.
    if (pos > elements.size())
    {
      String[] args = new String[2];
      args[0] = new Integer(pos).toString();
      args[1] = getName();
      logger.warningExit("CORE012", args);
      throw new ExceptionAdapter(new CoreException("CORE012", args));
    }
    elements.remove(pos -1);
    elementsChanged = true;
    logger.exiting();
  }
  
  public void removeAllElementsFromSequence()
  {
    logger.entering();
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    elements.removeAllElements();
    elementsChanged = true;
    logger.exiting();
  }

	public void setName(String name)
	{
    if (isEditable() == false)
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		super.setName(name);
	}
	
  public void setDescription(String description)
  {
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    super.setDescription(description);
  }
  
  public void setModifiedBy(User user)
  {
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    super.setModifiedBy(user.getID());
  }
  
  public void setLocked(boolean locked)
  {
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    super.setLocked(locked);
  }
  
  public void setLockedBy(User user)
  {
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    // A null user is stored as lockedBy "0".
    if (user != null)
      super.setLockedBy(user.getID());
    else
      super.setLockedBy("0");
  }  
  
  public void setEditable(boolean editable)
  {
    // Once the sequence is not editable, this check also blocks setting editable back to true.
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
    super.setEditable(editable);
  }
  
	public boolean isMergeLaunchVars()
	{
		return seq.isMergeLaunchVars();
	}
	public void setMergeLaunchVars(boolean mergeLaunchVars)
	{
    if (isEditable() == false)
      throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		seq.setMergeLaunchVars(mergeLaunchVars);
    // The merge flag is written straight to the bean, so the object is marked dirty by hand.
    super.setDirty(true);
	}

}
