/*
 * Execution plugin for Planning that passes every execution call, unchanged, to one
 * EssbaseExecution. The constructor creates that delegate and registers it through setEssbase, so
 * connect and setConnectionInfo from Planning also reach it, with connection info translated to
 * Essbase.
 */
package com.brinera.hbr.plugin.planning;

import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.Execution;
import com.brinera.hbr.excp.ExecutionException;
import com.brinera.hbr.plugin.essbase.EssbaseExecution;

public class PlanningExecution extends Planning implements Execution {
    
    private static final HBRLogger logger = HBRLogger.getLogger(PlanningExecution.class.getName());
    
    private EssbaseExecution essExe = null;

    public PlanningExecution() {
        super();
        // The delegate must exist before setEssbase. Otherwise the inherited connect would find no
        // delegate.
        essExe = new EssbaseExecution();
        setEssbase(essExe);
    }
    
    
    public RunKeyBean executeRule(ExecutableRuleBean ruleSpec) throws ExecutionException {
        return essExe.executeRule(ruleSpec);
    }
    
    public void validateRule(ExecutableRuleBean ruleBean) throws ExecutionException {
        essExe.validateRule(ruleBean);
    }
    
    public ExecutionStatusBean getExecutionStatus(RunKeyBean runKey) {
        return essExe.getExecutionStatus(runKey);
    }
    
    public void removeFromExec(RunKeyBean runKey) {
        essExe.removeFromExec(runKey);
    }
    
    public boolean kill(RunKeyBean runKey) throws ExecutionException {
        return essExe.kill(runKey);
    }
    
}
