package com.brinera.hbr.core;

import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.excp.ExecutionException;

/**
 * The RunKeyBean returned by executeRule is the handle later passed to getExecutionStatus and kill
 * for that same execution.
 */
public interface Execution extends Plugin {

/**
 * This executes a rule / sequence.
 * 
 * @param erBean - rule / sequence to execute
 * @return the key of the execution
 */
public RunKeyBean executeRule(ExecutableRuleBean erBean) throws ExecutionException;

/**
 * This checks whether a rule / sequence is valid.
 * 
 * @param erBean - rule / sequence to validate
 */
public void validateRule(ExecutableRuleBean erBean) throws ExecutionException;

/**
 * This returns the status for the given execution.
 * @param runKey - this is the key of the execution.
 * @return the status for this execution
 */
public ExecutionStatusBean getExecutionStatus(RunKeyBean runKey);

/**
 * this kills the given execution.
 * @param runKey - this is the key of the execution.
 * @return true if the execution was successfully killed.
 */
public boolean kill(RunKeyBean runKey) throws ExecutionException;

};
