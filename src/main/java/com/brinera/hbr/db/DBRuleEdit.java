package com.brinera.hbr.db;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.beans.RuleBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.core.RuleBody;
import com.brinera.hbr.excp.ConfigurationException;
import com.brinera.hbr.excp.ConnectionException;
import com.brinera.hbr.excp.DatabaseException;

import java.io.File;
import java.sql.Timestamp;
import java.util.Vector;

/**
* This class represents an editable repository rule object in the HBR repository.
* <p>System fields
* <ul>
* <li>Name - The unique identifier for the rule.
* <li>ID - The row ID of the rule.
* <li>Description - This is the detailed description for the rule.
* <li>ModifiedBy - The last user that modified this rule.
* <li>LastModified - The date of the last modification.
* <li>LockedBy - The user who has a lock on this rule.
* <li>Version - The version of the rule.
* <li>Owner - The user that created this rule.
* </ul>
* <p>Rule fields
* <ul>
* <li>Default metadata - Name of project in metadata repository
* that is associated with this rule.
* <li>Metadata references - Comma, separated list, zero or more
* fully qualified object names from the metadata repository.
* <li>Body - The binary representation of the rule definition (a large binary object).
* </ul>
* @see com.brinera.hbr.core.RepoObjTypes
* @see DBRepositoryObject
*/
public class DBRuleEdit extends DBRule implements SeedGen
{
	private static final String CLASS_NAME = DBRuleEdit.class.getName();
	private static final HBRLogger logger =
		HBRLogger.getLogger(CLASS_NAME);

	/**
	* Constructs a DBRuleEdit object.
	* @param poolName The HBR pool name.
	* @param ruleBean The rule that this object represents.
	* @see com.brinera.hbr.core.RepoObjTypes
	*/
	public DBRuleEdit(String poolName, RuleBean ruleBean)
		throws ConfigurationException
	{
		super(poolName, ruleBean);
		// Must come after super, which sets the bean to not editable.
		ruleBean.setEditable(true);
	}

	/**
	* Constructs a DBRuleEdit object.
	* @param poolName The HBR pool name.
	*/
	public DBRuleEdit(String poolName)
		throws ConfigurationException
	{
		this(poolName, new RuleBean());
	}

	/*******************************************************************
	* setters
	*******************************************************************/
	public void setRuleBody(byte[] body)
	{
		getRuleBean().setBody(body);
	}
	public void setDefMetaDataRepo(String defmetadatadrepo)
	{
		getRuleBean().setDefMetaDataRepo(defmetadatadrepo);
	}
	public void setMetadataReferences(String metadataReferences)
	{
		getRuleBean().setMetadataReferences(metadataReferences);
	}

	/**
	* Deletes all rows from the rules table.
	*/
	public void deleteAllRows() throws ConnectionException, DatabaseException
	{
		// Removes every row of HBRRules in this pool, not just this rule's row.
		DBUtil.deleteAllRows(poolName, connMgr, repo, DBRule.tableName);
	}

	/**
	* Builds a rule from the values of one seed row and adds it to the repository.
	* <p>Element 11 of the row names the file holding the rule body; an empty
	* value gives an empty rule body.
	* @param buffer The row values.
	*/
	public void insertRows (Vector buffer)
	{
		// Seed row layout: 0 name, 1 description, 2 modified by, 3 last modified, 4 locked by, 5
		// locked flag, 6 version, 7 owner, 8 open-for-editing by, 9 open flag, 10 ignored, 11 body
		// file, 12 default metadata, 13 metadata references.
		try
		{
			// The row is stored through DBRules.addRule, not through this object's own updateDB.
			DBRules pdbrule = new DBRules(); // This is to insert the content into the db

			String body = null;
			RuleBean rb = new RuleBean();

			rb.setName ((String)buffer.elementAt(0)); // name
			rb.setDescription ((String)buffer.elementAt(1)); // description

			// modifiedby
			String mb = (String)buffer.elementAt(2);
			// Blank values leave the bean field unset. A missing element throws, and the catch
			// below then skips the whole row.
			if (mb.trim ().length () > 0)
				rb.setModifiedBy (mb.trim ());

			// last modified
			String lm = (String)buffer.elementAt(3);
			if (lm.trim ().length () > 0)
			{
				// The value must be in the form yyyy-mm-dd hh:mm:ss[.fff]. Any other form throws
				// IllegalArgumentException and the row is skipped.
				java.sql.Timestamp ts = Timestamp.valueOf (lm.trim ());
				rb.setLastModified (ts.getTime ());
			}

			// locked by
			String lb = (String)buffer.elementAt(4);
			if (lb.trim ().length () > 0)
				rb.setLockedBy (lb.trim ());

			// is locked
			if (((String)buffer.elementAt(5)).trim ().equals ("1"))
				rb.setLocked (true);
			else
				rb.setLocked (false);

			// The version, description and metadata values are stored untrimmed, even when blank.
			// Only "1" counts as true for the two flags.
			rb.setVersion ((String)buffer.elementAt(6)); // version

			// owner
			String ob = (String)buffer.elementAt(7);
			if (ob.trim ().length () > 0)
				rb.setOwner (ob.trim ());

			// open for editing by
			String oe = (String)buffer.elementAt(8);
			if (oe.trim ().length () > 0)
				rb.setOpenForEditingBy (oe.trim ());

			// is open for editing
			if (((String)buffer.elementAt(9)).trim ().equals ("1"))
				rb.setOpenForEditing (true);
			else
				rb.setOpenForEditing (false);

			// is rules fileid - not used

			rb.setObjectType (RepoObjTypes.Rules.getID());

			body = (String)buffer.elementAt(11);
			if (body.trim ().length () > 0)
			{
				// The file text is parsed into a RuleBody and serialised again. An empty file path
				// gives a serialised empty RuleBody, never a null body.
				rb.setBody (Rule.getRuleBody (new RuleBody (Util.readFile (new File (body)))));
			}
			else
			{
				rb.setBody (Rule.getRuleBody (new RuleBody ()));
			}

			rb.setDefMetaDataRepo ((String)buffer.elementAt(12)); //defmetadatadrepo
			rb.setMetadataReferences ((String)buffer.elementAt(13)); //metadatarefs

			pdbrule.addRule (rb);
		}
		catch (Exception e)
		{
			// Any failure only logs the repository's last SQL and skips the row. This method never
			// throws.
			logger.warningStackExit("DB035", new Object[] {repo.getLastSql()}, "COMM001", e);
			return;
		}
	}
}
