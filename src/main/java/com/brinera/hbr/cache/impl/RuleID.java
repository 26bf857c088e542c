/*
 * Rule id key type, distinguished from other key types by class so RuleIdKeyDef and
 * RuleMacroLinkCache can match it with instanceof.
 */
package com.brinera.hbr.cache.impl;

public class RuleID extends com.brinera.hbr.cache.impl.IDKey
{
	static final long serialVersionUID = -8675003601589708138L;
	public RuleID()
	{}
	public RuleID(int id)
	{
		super(id);
	}
}
