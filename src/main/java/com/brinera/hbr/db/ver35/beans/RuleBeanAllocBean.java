/*
 * Extends RuleBean with a pending allocation body held as XML. convertBody parses that XML into a
 * ReposDoc and merges its graphical components or its text into the rule body. It then returns the
 * document's runtime parameters and clears the pending XML, so a later call returns null and
 * leaves the body alone.
 */
package com.brinera.hbr.db.ver35.beans;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.db.ver35.graphbeans.RTPs;
import com.brinera.hbr.db.ver35.graphbeans.ReposDoc;
import com.brinera.hbr.db.ver35.graphbeans.XMLHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public class RuleBeanAllocBean extends RuleBean {
    private String allocProcBody = "";

    public void setAllocProcBody(String aAllocProcBody) {
        allocProcBody = aAllocProcBody;
    }

    public RTPs convertBody() {
        RTPs rTPs = null;
        if ((allocProcBody != null) && (allocProcBody.length() > 0)) {
            RuleBody ruleBody = Rule.getRuleBody(getBody());
            ReposDoc reposDoc = new ReposDoc(null);
            try {
                XMLHandler.loadFromXMLString(reposDoc, "ReposDoc", allocProcBody);
                if (ruleBody.isGraphical())
                    ruleBody.setComponents(reposDoc.getGraphicalComponents());
                else
                    ruleBody.setRuleText(reposDoc.getBody());
                rTPs = reposDoc.getParameters();
            } catch (SAXException e) {
                ruleBody.setGraphical(false);
                ruleBody.setRuleText(e.getMessage());
            } catch (IOException e2) {
                ruleBody.setGraphical(false);
                ruleBody.setRuleText(e2.getMessage());
            }
            this.setBody(Rule.getRuleBody(ruleBody));
            allocProcBody = "";
        }
        return rTPs;
    }

    public Object clone() {
        RuleBeanAllocBean rb = (RuleBeanAllocBean) super.clone();
        // A null pending body is copied as an empty string.
        rb.setAllocProcBody((allocProcBody == null) ? "" : new String(allocProcBody));
        return rb;
    }

}
