/*
 * Holds a rule's raw body bytes and two metadata strings on top of the shared CoreBean fields, and
 * tags itself with the Rules object type when constructed. copyCoreData and clone give the target
 * its own body array, so copies never share the byte buffer. convertToEasRuleBean produces an
 * EasRuleBean with the body hex-encoded. generateXML and importXML hand the bean to XmlUtil under
 * a "Rule" element.
 */
package com.brinera.hbr.beans;

import com.brinera.hbr.common.Util;
import com.brinera.hbr.core.RepoObjTypes;
import com.brinera.hbr.excp.XMLException;
import com.brinera.hbr.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleBean extends CoreBean implements Cloneable {
	static final long serialVersionUID = -4589361659177202441L;

	/**
	 * Starts as an empty array rather than null, so clone and copyCoreData can read its length on
	 * a fresh bean.
	 */
	public byte[] body;
	public String defMetaDataRepo;
	public String metadataRef;

	public final static String XML_ROOT_NAME = "Rule";

	public RuleBean() {
		super();
		body = new byte[0];
		defMetaDataRepo = "";
		metadataRef = "";
		setObjectType(RepoObjTypes.Rules.getID());
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] newBody) {
		body = newBody;
	}

	public String getDefMetaDataRepo() {
		return defMetaDataRepo;
	}

	public void setDefMetaDataRepo(String newDefMetaDataRepo) {
		defMetaDataRepo = newDefMetaDataRepo;
	}

	public String getMetadataReferences() {
		return metadataRef;
	}

	public void setMetadataReferences(String newMdRefs) {
		metadataRef = newMdRefs;
	}

	public String toString2() {
		StringBuilder result = new StringBuilder();
		result.append(super.toString2());
		result.append("body = ").append(getBody()).append(",");
		result.append("default metadata = ").append(getDefMetaDataRepo())
				.append(",");
		result.append("metadataRef = ").append(getMetadataReferences())
				.append("\n");
		return result.toString();
	}

	/**
	 * Copies from this bean into rb, not the other way round: the base fields go first, then the
	 * three rule fields.
	 */
	public void copyCoreData(RuleBean rb) {
		super.copyCoreData(rb);
		// cloned before it is set, since rb may be this bean (a local save returns the cached bean)
		rb.setBody(body.clone());
		// A null string on this bean becomes "" on the target, so neither metadata field is null
		// after a copy.
		rb.setDefMetaDataRepo(defMetaDataRepo == null ? "" : new String(
				defMetaDataRepo));
		rb.setMetadataReferences(metadataRef == null ? "" : new String(
				metadataRef));
	}

	public Object clone() {
		// The cast below relies on CoreBean.clone returning a RuleBean. A new array is then filled
		// so the clone and this bean can change their bodies independently.
		Object rb = super.clone();

		// deep copy
		((RuleBean) rb).setBody(new byte[body.length]);
		System.arraycopy(body, 0, ((RuleBean) rb).getBody(), 0, body.length);

		((RuleBean) rb).setDefMetaDataRepo(defMetaDataRepo == null ? ""
				: new String(defMetaDataRepo));
		((RuleBean) rb).setMetadataReferences(metadataRef == null ? ""
				: new String(metadataRef));
		return rb;
	}

	public EasRuleBean convertToEasRuleBean() {
		EasRuleBean erb = new EasRuleBean();
		// The body is the only field that is converted. Every other value passes across unchanged,
		// and a field added to RuleBean reaches EasRuleBean only if it is added to this list.
		erb.setBody(Util.convertToHexString(this.getBody()));
		erb.setDescription(this.getDescription());
		erb.setEditable(this.isEditable());
		erb.setId(this.getId());
		erb.setLastModified(this.getLastModified());
		erb.setLocked(this.isLocked());
		erb.setLockedBy(this.getLockedBy());
		erb.setDefMetaDataRepo(this.getDefMetaDataRepo());
		erb.setMetadataReferences(this.getMetadataReferences());
		erb.setModifiedBy(this.getModifiedBy());
		erb.setName(this.getName());
		erb.setObjectType(this.getObjectType());
		erb.setOpenForEditing(this.isOpenForEditing());
		erb.setOpenForEditingBy(this.getOpenForEditingBy());
		erb.setOwner(this.getOwner());
		erb.setVersion(this.getVersion());
		return erb;
	}

	public Element generateXML(Document doc) throws XMLException {
		Element root = doc.createElement(XML_ROOT_NAME);
		new XmlUtil().generateXML(root, this);
		return root;
	}

	public void importXML(Element element) throws XMLException {
		new XmlUtil().buildSingleObject(element, this);
	}
}
