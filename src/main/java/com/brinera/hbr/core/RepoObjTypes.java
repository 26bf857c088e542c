package com.brinera.hbr.core;

import java.util.Enumeration;

/**
 * This class is instantiated at the interface to denote the type of HBR object being adddressed.
 * The only instances of this object are the static <B>final</B> member variables defined in
 * this class.
 * <P>
 * The list of types currently supported includes:
 * <UL>
 *    <LI>INVALID - an enum to denote and invalid type.</LI>
 *    <LI>RULES - Rule objects</LI>
 *    <LI>SEQUENCES - Sequence objects</LI>
 *    <LI>MACROS - Macro objects</LI>
 *    <LI>VARIABLES - Variable objects</LI>
 *    <LI>USERS - User objects</LI>
 *    <LI>GROUPS - Group objects</LI>
 *    <LI>LOCATIONS - Location objects</LI>
 *    <LI>ROLE - Roles objects</LI>
 *    <LI>PROJECTS - Planning Projects</LI>
 * </UL>
 *
 */
public class RepoObjTypes
{
  private final int id;
  private final String name;
  /**
   * These static fields must stay declared above the constants. Static initializers run in source
   * order, so if they came later, their "= 0" and "= null" would reset the count and the list
   * after the constants had been built.
   */
  private static int upperBound = 0;
  private static RepoObjTypes first = null;
  private static RepoObjTypes last = null;
  private RepoObjTypes prev;
  private RepoObjTypes next;
  public static final RepoObjTypes INVALID = new RepoObjTypes(0, "Invalid");
  public static final RepoObjTypes Rules = new RepoObjTypes(1, "Rule");
  public static final RepoObjTypes Sequences = new RepoObjTypes(2, "Sequence");
  public static final RepoObjTypes Variables = new RepoObjTypes(3, "Variable");
  public static final RepoObjTypes Projects = new RepoObjTypes(4, "Project");
  public static final RepoObjTypes Macros = new RepoObjTypes(5, "Macro");
  public static final RepoObjTypes Users = new RepoObjTypes(6, "User");
  public static final RepoObjTypes Groups = new RepoObjTypes(7, "Group");
  public static final RepoObjTypes Roles = new RepoObjTypes(8, "Role");
  public static final RepoObjTypes Locations = new RepoObjTypes(9, "Locations");

  /**
   * Each construction appends the instance to the end of a doubly linked list, so elements()
   * yields the constants in declaration order, INVALID first and Locations last.
   */
  private RepoObjTypes( int id, String name )
  {
    this.id = id;
    this.name = name;
    upperBound++;
    if (RepoObjTypes.first == null)
    {
      RepoObjTypes.first = this;
    }
    if (RepoObjTypes.last != null)
    {
      this.prev = RepoObjTypes.last;
      RepoObjTypes.last.next = this;
    }
    RepoObjTypes.last = this;
  }

  public static Enumeration elements()
  {
    return new Enumeration()
    {
      private RepoObjTypes curr = RepoObjTypes.first;

      public boolean hasMoreElements()
      {
        return (this.curr != null);
      }

      public Object nextElement()
      {
        RepoObjTypes temp = this.curr;
        this.curr = this.curr.next();
        return temp;
      }

    };  // end enumeration object definition
  }

  /**
   * Matches the display name exactly and case-sensitively, e.g. "Rule", not "Rules". A null or
   * unknown name falls through to Locations, never null or INVALID.
   */
  public static RepoObjTypes getRepositoryType( String type )
  {
    RepoObjTypes enumObj = null;
    for (Enumeration e = RepoObjTypes.elements(); e.hasMoreElements();)
    {
      enumObj = (RepoObjTypes) e.nextElement();
      if (enumObj.toString().equals(type))
      {
        return enumObj;
      }
    }
    return enumObj;  //return last object in the list if there was no match
  }

  /**
   * Ids equal list position, 0 through 9, and an unknown id also yields Locations.
   */
  public static RepoObjTypes getRepositoryType( int id )
  {
    RepoObjTypes enumObj = null;
    for (Enumeration e = RepoObjTypes.elements(); e.hasMoreElements();)
    {
      enumObj = (RepoObjTypes) e.nextElement();
      if (enumObj.getID() == id)
      {
        return enumObj;
      }
    }
    return enumObj;  //return last object in the list if there was no match
  }

  public String toString()
  {
    return this.name;
  }

  /**
   * Counts every constructed instance, currently 10.
   */
  public static int size()
  {
    return upperBound;
  }

  public int getID()
  {
    return this.id;
  }

  public String getName()
  {
    return this.name;
  }

  public static RepoObjTypes first()
  {
    return first;
  }

  public static RepoObjTypes last()
  {
    return last;
  }

  public RepoObjTypes prev()
  {
    return this.prev;
  }

  public RepoObjTypes next()
  {
    return this.next;
  }

}
