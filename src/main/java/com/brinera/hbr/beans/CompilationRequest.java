/*
 * Describes one compilation target, a rule or a sequence selected by a nonzero id, together with
 * its prompt values and its current and original connection settings.
 */
package com.brinera.hbr.beans;

public class CompilationRequest  {
    private VariableLaunchValue[] promptValues;
    private int ruleID = 0;
    private int seqID = 0;
    private ConnectionInfoBean connectionInfoBeans[] = null;
    private ConnectionInfoBean origConnectionInfoBeans[] = null;
    /**
     * Zero means no id. The two checks are independent, so both or neither can be true.
     */
    public boolean isSequence() {
              return seqID != 0;
        }
        public boolean isRule() {
            return ruleID != 0;
        }
        public int getSeqID() {
            return seqID;
        }
        public void setSeqID(int seqID) {
            this.seqID = seqID;
        }
        
        public int getRuleID() {
            return ruleID;
        }
        public void setRuleID(int ruleID) {
            this.ruleID = ruleID;
        }
        public void setPromptValues(VariableLaunchValue[] promptValues) {
            this.promptValues = promptValues;
        }
        public VariableLaunchValue[] getPromptValues() {
            return promptValues;
        }  

	public void setConnectionInfoBeans(ConnectionInfoBean[] connectionInfoBeans) {
		this.connectionInfoBeans = connectionInfoBeans;
		// Only the first non-null array is remembered as the original. Later calls replace the
		// current array but leave the original alone, and both fields hold the caller's array
		// itself.
		if (origConnectionInfoBeans == null)
			origConnectionInfoBeans = connectionInfoBeans;
	}

	public ConnectionInfoBean[] getConnectionInfoBeans() {
		return connectionInfoBeans;
	}

	public ConnectionInfoBean[] getOrigConnectionInfoBeans() {
		return origConnectionInfoBeans;
	}
}
