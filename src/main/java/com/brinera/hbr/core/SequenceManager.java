package com.brinera.hbr.core;

import com.brinera.hbr.beans.CoreBean;
import com.brinera.hbr.beans.FilterBean;
import com.brinera.hbr.beans.SequenceBean;
import com.brinera.hbr.beans.SequenceItemBean;
import com.brinera.hbr.beans.VariableLaunchValue;

// This interface contains methods related to manipulating an Sequence.
// These APIs in this interface also deal with core object information.
public interface SequenceManager
{
  // Gets core information for all Sequences on the server.
  public CoreBean[] getCoreInfoForSequences(FilterBean filter);

  // Gets Sequence with complete information not just core information.
  public SequenceBean getSequenceForEditing(int SequenceId);

  //Gets a Sequence for browsing.
  public SequenceBean getSequenceForBrowsing(int SequenceId);

  //Creates an Sequence with given name. This is the first call made to create a new Sequence.
  public SequenceBean createEmptySequence(String name);

  //Gets all Sequences in which an Sequence is element.
  public CoreBean[] findUsagesforSequence(int SequenceId);

  //Gets all elements in an Sequence.
  public SequenceItemBean[] getElementsInSequence(int SequenceId);

  //Add elements in an Sequence.
  public void addElementsToSequence(int SequenceId, SequenceItemBean[] items);

  //Removes the elements of an Sequence.
  public void removeElementsInSequence(int SequenceId);

  // Saves values for the prompts in the current Sequence in UI.
  public void savePromptVariablesForEdit(int SequenceId, VariableLaunchValue[] varCriteria);

  /**
   * Saves prompt values for launching a sequence. Unlike savePromptVariablesForEdit, it also takes
   * the id of the user who launches it.
   */
  public void savePromptVariablesForLaunch(String userid, int SequenceId, VariableLaunchValue[] varCriteria);

  // Overwrites the old sequence with sequence sent from middle tier.
  public SequenceBean save(SequenceBean SequenceBean);

  // Gets the variable names and runtime values for a sequence with sequence id.
  public VariableLaunchValue[] getSeqPrompts(int SequenceId);

  // Close a sequence which is opened in editor.
  public void close(int SequenceId);

  // Call implicit lock on all sequences.
  public void lockForDelete(int SequenceId);

  // Call delete for all sequences.
  public void delete(int SequenceId);

  // Gets list of sequences for launch screen.
  public CoreBean[] getLaunchableSequences(FilterBean filter);

  // Saves a sequence as a new sequence with the given name and description.
  public SequenceBean saveAs(int reportID, String name, String description);

  // Sets the current pool name.
  public void setPoolName(String poolName);
}
