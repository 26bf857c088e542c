/*
 * Holds a named rule body on the server side, built from text, from another Rule's body, or later
 * by loadRule reading a file. getLength and toString both read the body.
 */
package com.brinera.hbr.core;

import com.brinera.hbr.api.Rule;
import com.brinera.hbr.common.Util;

import java.io.File;
import java.io.IOException;
import java.io.ObjectStreamField;
import java.io.Serializable;

/*
 * ServerRule encapsulates Rule on server side.
 */

public class ServerRule implements Serializable {
  public static final int TEXT_EDITING_MODE = 0;

  public static final int GRAPH_EDITING_MODE = 1;

  private int editMode = TEXT_EDITING_MODE;

  private RuleBody body;

  private Metadata defaultMetadata;

  private String name;

  static final long serialVersionUID = -3486234860888615316L;

  /**
   * Restricts serialization to body and name, so a deserialized rule has editMode 0
   * (TEXT_EDITING_MODE) and null defaultMetadata.
   */
  private static final ObjectStreamField[] serialPersistentFields =
  {
    new ObjectStreamField("body", RuleBody.class),
    new ObjectStreamField("name", String.class), };

  public ServerRule(String name, String text) {
    this.name = name;
    body = new RuleBody(text);
  }

  public ServerRule(String name, Rule rule) {
    this.name = name;
    body = rule.getBody();
  }

  public ServerRule(String name) {
    this.name = name;
  }

  /**
   * Replaces any existing body with the whole file contents, read through Util.readFile; an
   * IOException from the read propagates to the caller.
   */
  public void loadRule(String filePath) throws IOException {
    File file = new File(filePath);
    String codes = Util.readFile(file);
    body = new RuleBody(codes);

  }

  /**
   * Only records the mode; any int is stored, not just the two mode constants.
   */
  public void startEditing(int editMode) {
    this.editMode = editMode;
  }

  public void doneEditing() {

  }

  public void insert(int index, String stuff) {

  }

  public String remove(int start, int end) {
    return "xxx";
  }

  public void insert(RuleNode parent, int index, RuleNode child) {

  }

  public void insert(RuleNode parent, int index, String codes) {

  }

  public RuleNode remove(RuleNode parent, int level) {
    return new RuleNode();
  }

  public RuleBody getBody() {
    return body;
  }

  /**
   * Delegates to the body, so a rule built with the name-only constructor needs loadRule before
   * this call.
   */
  public int getLength() {
    return body.getLength();
  }

  public RuleNode getRoot() {
    return null;
  }

  public String getName() {
    return name;
  }

  public String toString() {

    StringBuilder sb = new StringBuilder();
    sb.append("Name: ").append(getName()).append("\n");
    sb.append("Body: ").append(getBody());
    return sb.toString();
  }
}
