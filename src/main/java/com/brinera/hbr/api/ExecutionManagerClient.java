/*
 * Runs, validates, monitors and kills rules through an Execution implementation chosen at
 * construction. In local mode the caller-supplied class is used. In remote mode a fixed remote
 * class is used instead and then given locExecClassname through ServerProxy.createRemoteInstance.
 * Each Execution method wraps one delegate call in entry and exit logging.
 */
package com.brinera.hbr.api;

import com.brinera.hbr.beans.ExecutableRuleBean;
import com.brinera.hbr.beans.ExecutionStatusBean;
import com.brinera.hbr.beans.RunKeyBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.Execution;
import com.brinera.hbr.core.ServerProxy;
import com.brinera.hbr.excp.ExecutionException;

public class ExecutionManagerClient extends PluginManagerClient implements
        Execution {

    private static final HBRLogger logger = HBRLogger
            .getLogger(ExecutionManagerClient.class.getName());

    private Execution serverExecution;

    public ExecutionManagerClient(boolean isLocal, String locExecClassname) {
        String serverClassname;
        if (isLocal) {
            serverClassname = locExecClassname;
        } else {
            serverClassname = "com.brinera.hbr.core.ExecutionManagerServerRemote";
        }
        // serverPlugin is read on the next line, so this inherited call must leave it set to an
        // object implementing Execution.
        setServerPlugin(serverClassname);

        serverExecution = (Execution) serverPlugin;

        // In remote mode the loaded object must also implement ServerProxy. It receives the local
        // class name, which tells it which implementation to create.
        if (!isLocal) {
            ((ServerProxy) serverExecution)
                    .createRemoteInstance(locExecClassname);
        }
    }

    public RunKeyBean executeRule(ExecutableRuleBean ruleBean)
            throws ExecutionException {
        logger.entering();

        RunKeyBean r = serverExecution.executeRule(ruleBean);

        logger.exiting();

        return r;
    }

    public void validateRule(ExecutableRuleBean ruleBean)
            throws ExecutionException {
        logger.entering();

        serverExecution.validateRule(ruleBean);

        logger.exiting();
    }

    public ExecutionStatusBean getExecutionStatus(RunKeyBean rkBean) {
        logger.entering();

        ExecutionStatusBean r = serverExecution.getExecutionStatus(rkBean);

        logger.exiting();

        return r;
    }

    /**
     * Returns the delegate's boolean unchanged. ExecutionException propagates and skips the exit
     * log.
     */
    public boolean kill(RunKeyBean rkBean) throws ExecutionException {
        logger.entering();

        boolean r = serverExecution.kill(rkBean);

        logger.exiting();

        return r;
    }
}
