package com.brinera.hbr.api;

import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.core.ParseHelper;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.excp.CoreException;
import com.brinera.hbr.excp.ExceptionAdapter;
import com.brinera.hbr.excp.ExceptionSeverity;
import com.brinera.hbr.excp.ReadOnlyObjectException;
import com.brinera.hbr.graphical.ComponentFactory;
import com.brinera.hbr.graphical.GraphicalComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * This class provides an implementation of the Rule core.
 */
public class Rule extends Core {
	/**
	 * The Rule bean that backs the Rule.
	 */
	private RuleBean rule;

	/**
	 * The list of variables that are associated with the Rule. These are all variables that are added, or modified in
	 * this Rule
	 */
	private Vector localVars = new Vector();

	/**
	 * The list of variables that are associated with the Rule that have been deleted.
	 */
	private Vector delLocalVars = new Vector();

	/**
	 * A helper object used to parse the rule when deleting variables.
	 */
	private ParseHelper parser = new ParseHelper();

	/**
	 * Common logger for this class.
	 */
	private static final HBRLogger logger = HBRLogger.getLogger(Rule.class.getName());

	/**
	 * Instantiates a new Rule instance.
	 * 
	 * @param rule
	 *            The bean to initialize the Rule with.
	 */
	public Rule(RuleBean rule) {
		super(rule);
		this.rule = rule;
	}

	/**
	 * Creates a new Rule instance.
	 * 
	 * @param name
	 *            Rule name
	 * @param creatingUser
	 *            Creating User
	 */
	public Rule(String name, User creatingUser) {
		this.rule = new RuleBean();
		this.setCore(this.rule);

		super.setName(name);
		super.setModifiedBy(creatingUser.getID());
		super.setOwner(creatingUser.getID());
		super.setEditable(true);
		super.setLastModified(System.currentTimeMillis());
		RuleBody body = new RuleBody("");
		body.setGraphical(true);
		body.addComponent(ComponentFactory.makeComponent(GraphicalComponent.GlobalRangeType));
		this.setBody(body);
	}

	/**
	 * Retrieves the Rule Bean.
	 * 
	 * @return RuleBean
	 */
	public RuleBean getRuleBean() {
		return rule;
	}

	/**
	 * Sets the Rule Bean.
	 * 
	 * @param rule
	 *            RuleBean
	 */
	public void setRuleBean(RuleBean rule) {
		this.rule = rule;
		this.setCore(rule);
	}

	/**
	 * Sets the list of Variables which are associated with the Rule.
	 * 
	 * @param vars
	 *            Variable[]
	 */
	public void setLocalVars(Variable[] vars) {
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				this.localVars.add(vars[i]);
			}
		}
	}

	/**
	 * Retrieve the list of variables that have either been added to the Rule, or modified.
	 * 
	 * @return Variable[]
	 */
	public Variable[] getAddModLocalVars() {
		Vector vect = new Vector();
		for (int i = 0; i < localVars.size(); i++) {
			Variable v = (Variable) localVars.get(i);
			vect.add(v);
		}
		return (Variable[]) vect.toArray(new Variable[0]);
	}

	/**
	 * Retrieve the list of all variables which are currently associated with the Rule.
	 * 
	 * @return Variable[]
	 */
	public Variable[] getLocalVars() {
		return (Variable[]) this.localVars.toArray(new Variable[0]);
	}

	/**
	 * Retrieves the list of variables, in this rule, whose type is in the Numeric category.
	 * 
	 * @return Variable[]
	 */
	public Variable[] getNumericLocalVars() {
		Vector vect = new Vector();
		for (int i = 0; i < localVars.size(); i++) {
			Variable v = (Variable) localVars.get(i);
			if (Variable.isNumeric(v.getLanguageType())) {
				vect.add(v);
			}
		}
		return (Variable[]) vect.toArray(new Variable[0]);
	}

	/**
	 * Retrieve the list of variables that have been deleted from the Rule.
	 * 
	 * @return Variable[]
	 */
	public Variable[] getDeletedVariables() {
		return (Variable[]) this.delLocalVars.toArray(new Variable[0]);
	}

	/**
	 * Adds a Variable to the Rule.
	 * 
	 * @param var
	 *            the variable to be added.
	 */
	public void addVarToRule(Variable var) {
		logger.entering();
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setDirty(true);
		this.localVars.add(var);
		logger.exiting();
	}

	/**
	 * Deletes a Variable from the Rule. If the Variable is still used in the rule body, an exception is thrown.
	 * 
	 * @param var
	 *            the variable to be deleted.
	 */
	public void deleteVariableFromRule(Variable var) {
		logger.entering();
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setDirty(true);
		// Set when the variable is still used in the Rule
		boolean inUse = false;
		// Verify if this variable is being used in the Rule (at run-rime)
		try {
			RuleBody body = this.getBody();
			if (body.isGraphical()) {
				parser.parseSal(body.getSal0());
			} else {
				parser.parse(body.getRuleText());
			}
			String[] vars = parser.getVariablesUsed();
			if ((vars != null) && (vars.length > 0)) {
				for (int i = 0; ((i < vars.length) && (inUse == false)); i++) {
					if (vars[i].equals(var.getName())) {
						inUse = true;
					}
				}
			}
		} catch (Exception ex) {
			// The usage could not be verified, so keep the variable
			inUse = true;
		}
		// If the variable is used at run-time, inform that the variable cannot be deleted
		if (!inUse) {
			if (this.localVars.contains(var)) {
				this.localVars.remove(var);
			}
			if (var.getID() != 0) {
				delLocalVars.add(var);
			}
			logger.exiting();
		} else {
			logger.warningExit("CORE014", new String[] { var.getName() });
			throw new ExceptionAdapter(new CoreException("CORE014", new String[] { var.getName() }));
		}
	}

	/**
	 * Retrieve the body of the Rule.
	 * 
	 * @return RuleBody
	 */
	public RuleBody getBody() {
		logger.entering();
		RuleBody rtnBody = null;
		if (rule.getBody() != null) {
			try {
				// Convert bytes into a readable object stream and read the object (aka RuleBody)
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(this.rule.getBody()));
				logger.exiting();
				rtnBody = (RuleBody) in.readObject();
			} catch (IOException e) {
				logger.warningExit("CORE009", null);
				throw new ExceptionAdapter(new CoreException("CORE009", null));
			} catch (ClassNotFoundException e) {
				logger.warningExit("CORE009", null);
				throw new ExceptionAdapter(new CoreException("CORE009", null));
			}
		}
		return rtnBody;
	}

	/**
	 * Retrieves the Meta Data Document References of the Rule.
	 * 
	 * @return String
	 */
	public String getMetadataRef() {
		return rule.getMetadataReferences();
	}

	@Override
	public void setName(String name) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setName(name);
	}

	@Override
	public void setDescription(String desc) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setDescription(desc);
	}

	public void setModifiedBy(User modBy) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setModifiedBy(modBy.getID());
	}

	@Override
	public void setLocked(boolean locked) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setLocked(locked);
	}

	public void setLockedBy(User lockedBy) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		if (lockedBy != null) {
			super.setLockedBy(lockedBy.getID());
		} else {
			super.setLockedBy("0");
		}
	}

	public void setOwner(User owner) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		super.setOwner(owner.getID());
	}

	/**
	 * Sets the body of the Rule.
	 * 
	 * @param body
	 *            RuleBody
	 */
	public void setBody(RuleBody body) {
		logger.entering();
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		try {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			ObjectOutputStream objOutput = new ObjectOutputStream(bytesOut);
			objOutput.writeObject(body);
			objOutput.close();
			this.rule.setBody(bytesOut.toByteArray());
		} catch (IOException e) {
			logger.warningExit("CORE010", null);
			throw new ExceptionAdapter(new CoreException("CORE010", null));
		}
		super.setDirty(true);
		logger.exiting();
	}

	/**
	 * Sets the Meta Data Document References of the Rule.
	 * 
	 * @param metadataRefs
	 *            String
	 */
	public void setMetadataRef(String metadataRefs) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		rule.setMetadataReferences(metadataRefs);
		super.setDirty(true);
	}

	/**
	 * Reads the Body of the Rule and returns it as a RuleBody instance.
	 * 
	 * @param bytes
	 *            The byte array representation of the Rule Body.
	 * @return The deserialized rule body, or null if no bytes were given.
	 */
	public static RuleBody getRuleBody(byte[] bytes) {
		RuleBody body = null;
		if (bytes != null) {
			try {
				body = (RuleBody) (new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
			} catch (IOException e) {
				throw new ExceptionAdapter(new CoreException("CORE009", null, ExceptionSeverity.WARNING, e));
			} catch (ClassNotFoundException e) {
				throw new ExceptionAdapter(new CoreException("CORE009", null, ExceptionSeverity.WARNING, e));
			}
		}
		return body;
	}

	/**
	 * Gets the byte array which contains the Java object.
	 * 
	 * @param body
	 *            RuleBody
	 * @return byte[]
	 */
	public static byte[] getRuleBody(RuleBody body) {
		try {
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			ObjectOutputStream objOutput = new ObjectOutputStream(bytesOut);
			objOutput.writeObject(body);
			objOutput.close();
			return bytesOut.toByteArray();
		} catch (IOException e) {
			throw new ExceptionAdapter(new CoreException("CORE010", null, ExceptionSeverity.WARNING, e));
		}
	}

	/**
	 * Returns the default Meta Data Document repository.
	 * 
	 * @return String
	 */
	public String getDefaultMetadataRepo() {
		return this.rule.getDefMetaDataRepo();
	}

	/**
	 * Sets the default Meta Data Document repository
	 * 
	 * @param repo
	 *            String
	 */
	public void setDefaultMetadataRepo(String repo) {
		if (!this.isEditable()) {
			throw new ExceptionAdapter(new ReadOnlyObjectException("DB041", null));
		}
		this.rule.setDefMetaDataRepo(repo);
		super.setDirty(true);
	}

	@Override
	public boolean isDirty() {
		return super.isDirty() || (this.rule.getBody() != null && this.getBody().isDirty());
	}

	@Override
	public void setDirty(boolean dirty) {
		if (!dirty) { // If we're setting to false, set this instances' body dirty flag to false
			RuleBody rb = this.getBody();
			if (rb != null) {
				rb.setDirty(false);
				this.rule.setBody(getRuleBody(rb));
			}
		}
		super.setDirty(dirty);
	}

	/**
	 * Gets the value indicating if the rule is graphical. This method does NOT parse the rule; it returns the flag
	 * stored in the rule body.
	 * 
	 * @return boolean
	 */
	public boolean isGraphical() {
		boolean ret = false;
		if (this.getBody() != null) {
			ret = this.getBody().isGraphical();
		}
		return ret;
	}
}
