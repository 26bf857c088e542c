package com.brinera.hbr.core;

import com.brinera.hbr.excp.CoreException;

import java.util.Enumeration;

/**
 * This class represents an enumerator content  
 */

public class HBRTasks 
{
	private final int id;
	private final String name;
	/**
	 * These three statics are declared, and so initialized, before the task constants. Moved below
	 * them, their initializers would run after the constructors and reset the count and the list.
	 */
	private static int upperBound=0;

	private static HBRTasks first=null;
	private static HBRTasks last=null;
	
	/**
	 * Links are set only by the constructor, so the list runs from first to last in declaration
	 * order.
	 */
	private HBRTasks prev,next;

	/**
	 * Each constant's id must equal its position in tasks and stay below size(), because
	 * getTask(int) and Helper index by id.
	 */
	public static final HBRTasks INVALID_TASK
		= new HBRTasks(0,"INVALID_TASK");    
	public static final HBRTasks ADMINISTRATOR_TASK
		= new HBRTasks(1,"ADMINISTRATOR_TASK");
	public static final HBRTasks LAUNCH_TASK
		= new HBRTasks(2,"LAUNCH_TASK");
	public static final HBRTasks CREATE_RULE_OBJS_TASK
		= new HBRTasks(3,"CREATE_RULE_OBJS_TASK");
	public static final HBRTasks MODIFY_RULE_OBJS_TASK
		= new HBRTasks(4,"MODIFY_RULE_OBJS_TASK");
	public static final HBRTasks NO_LAUNCH_TASK
		= new HBRTasks(5,"NO_LAUNCH_TASK");
	public static final HBRTasks NO_CREATE_RULE_OBJS_TASK
		= new HBRTasks(6,"NO_CREATE_RULE_OBJS_TASK");
	public static final HBRTasks NO_MODIFY_RULE_OBJS_TASK
		= new HBRTasks(7,"NO_MODIFY_RULE_OBJS_TASK");

	/**
	 * Static initializers run in text order, so this array must come after the constants or it
	 * would hold nulls. tasks[i].getID() must equal i.
	 */
	private static HBRTasks [] tasks
		= { INVALID_TASK, ADMINISTRATOR_TASK, LAUNCH_TASK, 
	    CREATE_RULE_OBJS_TASK, MODIFY_RULE_OBJS_TASK,
	    NO_LAUNCH_TASK, NO_CREATE_RULE_OBJS_TASK, NO_MODIFY_RULE_OBJS_TASK };

	/**
	 * The getters hand out this shared array itself, so a caller that writes into it changes it
	 * for every later caller.
	 */
	private static HBRTasks [] userPrivs = {  ADMINISTRATOR_TASK,
	    CREATE_RULE_OBJS_TASK, NO_CREATE_RULE_OBJS_TASK };

	private static HBRTasks [] objPrivs= {  LAUNCH_TASK,           
	    MODIFY_RULE_OBJS_TASK,
	    NO_LAUNCH_TASK,
	    NO_MODIFY_RULE_OBJS_TASK  };

	/**
	 * Each pair is an allow id and its deny id. Helper treats both being set at once as a
	 * conflict, and both ids index into indicators.
	 */
	static final AllowDenyPair allowDenyPairs[] 
		= {	new AllowDenyPair(LAUNCH_TASK.getID(),
		NO_LAUNCH_TASK.getID()),
		new AllowDenyPair(CREATE_RULE_OBJS_TASK.getID(),
		NO_CREATE_RULE_OBJS_TASK.getID()),
		new AllowDenyPair(MODIFY_RULE_OBJS_TASK.getID(),
		NO_MODIFY_RULE_OBJS_TASK.getID())
	};


	/**
	 * Runs once per constant during class initialization: it counts the task and appends it to the
	 * linked list.
	 */
	private HBRTasks(int id, String name)
	{
		this.id=id;
		this.name=name;

		upperBound++;

		if (first == null)
			first = this;
		if (last != null)
		{
			prev=last;
			last.next=this;
		}
		last = this;
	}


	/**
	 * Each call starts a fresh walk from first along next. Calling nextElement after
	 * hasMoreElements turns false throws NullPointerException.
	 */
	public static Enumeration elements()
	{
		return new Enumeration()
		{
			private HBRTasks curr=first;
			public boolean hasMoreElements()
			{
				return curr!=null;
			}

			public Object nextElement()
			{
				HBRTasks tmp=curr;
				curr=curr.next();
				return tmp;
			}
		};
	}
	
	
	/** Obtain the task correspoding to a given string representation
	 * The representation is the one returned by toString()
	 * @param str The string representation
	 * @return The task
	*/
	public static HBRTasks getTask(String str) {
		// Matches on toString(), which is the name, so a null str equals no task.
		Enumeration en = elements();
		HBRTasks t = null;
		while (en.hasMoreElements()) {
			t = (HBRTasks) en.nextElement();
			if (t.toString().equals(str)) {
				return t;
			}
		}
		return null;
	}

	public String toString()
	{
		return this.name;
	}


	/**
	 * With the eight constants upperBound is 8, so this returns 9, which is the length of every
	 * Helper flag array.
	 */
	public static int size()
	{
		return upperBound+1;
	}

	public int getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public static HBRTasks first()
	{
		return first;
	}

	public static HBRTasks last()
	{
		return last;
	}

	public HBRTasks prev()
	{
		return prev;
	}

	public HBRTasks next()
	{
		return next;
	}
	/**
	 * Return an array with all user privileges
	 * @return An array of tasks
	 */
	public static HBRTasks[] getUserPrivs() {
		return userPrivs;
	}
	/**
	 * Return an array with all object privileges
	 * @return An array of tasks
	 */
	public static HBRTasks[] getObjPrivs() {
		return objPrivs;
	}

	/** Get a task by its id
	 */
	public static HBRTasks getTask(int nId) {
		// Relies on tasks[i] having id i. Ids outside 0 to 7 give null.
		if (nId >= 0 && nId < tasks.length) {
			return tasks[nId];
		}
		else
			return null;
	}
	
	/**
	*
	* Contains a pair of allow/deny ids that cannot coexist.
	*/

	private static class AllowDenyPair {

		// Allow permission id
		int allow;
		// Deny permission id
		int deny;

		AllowDenyPair(int allow, int deny) {
			this.allow = allow;
			this.deny = deny;
		}
	}

	
	/**
	**
	*
	* This class enables the set of permissions to be broken out in a convenient array-like
	* structure. The name 'Helper' does not really do it credit. 
	*/


	public static class Helper
	{

		/**
		 * One flag per task id, indexed by getID(), with length size().
		 */
		private boolean[] indicators;

		public Helper()
		{
			indicators= new boolean[size()];
			for (int i=0;i<indicators.length;i++)
				indicators[i]=false;
		}
	
		public Helper(Helper copyMe)
		{
			this();
			// A null copyMe leaves every flag false. A non-null one must have at least as many
			// flags as this one.
			if (copyMe!=null)			
				for (int i=0;i<indicators.length;i++)
					indicators[i]=copyMe.indicators[i];
		}

		public Helper(Boolean [] objFlags)
		{
			this();
			// Entries past indicators.length are ignored and missing ones stay false. A null
			// element throws NullPointerException.
			if (objFlags!=null)
				for (int i=0; i< objFlags.length && i< indicators.length;i++)
					indicators[i]=objFlags[i].booleanValue();
		}

		/*
		 * Get all the indicators, copied to an array of Boolean type
		 */
		public Boolean[] getIndicators()
		{
			Boolean[] objFlags = new Boolean[size()];

			for (int i=0;i<indicators.length;i++)
				objFlags[i]=new Boolean(indicators[i]);

			return objFlags;
		}	

		private void updateTasks (HBRTasks [] newTasks)
		{
			// A null array is a no-op. Repeated tasks simply set the same flag again, and a null
			// element throws NullPointerException.
			if (newTasks == null)
				return ;

			for (int i=0; i<newTasks.length; i++)
				indicators[ newTasks[i].getID() ] = true;
		}

		/*
		 * Set some indicators to true.
		 * Throw an exception if any allow/deny pairs are also set
		 */
		public void addTasks (HBRTasks [] newTasks)
			throws CoreException
		{

			// Flags are set before the check, so when CoreException is thrown the new tasks stay
			// set.
			updateTasks(newTasks);

			for (int i=0; i< allowDenyPairs.length; i++)
				if (indicators[ allowDenyPairs[i].allow ]
						&& indicators[ allowDenyPairs[i].deny ])
				{

					// Names the allow task of the first conflicting pair, in allowDenyPairs order.
					String problematicPermission
						= getTask(allowDenyPairs[i].allow).getName();

					throw new CoreException("CORE199",
								new Object[] { problematicPermission });
				}
		}

		/*
		 * Set some indicators to true.
		 * If allow and deny permissions are set then
		 * choose the 'preferred' one only. In other words reset the other one.
		 */
		public void addTasks (HBRTasks [] newTasks, boolean preferAllows)
		{
			// Clears one side of each conflicting pair, chosen by preferAllows. A null array only
			// resolves conflicts already present.
			updateTasks(newTasks);

			for (int i=0; i< allowDenyPairs.length; i++)
				if (indicators[ allowDenyPairs[i].allow ]
						&& indicators[ allowDenyPairs[i].deny ])
				{
					if (preferAllows)
						indicators[ allowDenyPairs[i].allow ] = false;
					else
						indicators[ allowDenyPairs[i].deny ] = false;
				}

		}


		/*
		 * Show the HBRTasks set in a readable string format
		 */
		public String toString()
		{
			StringBuffer buffer = new StringBuffer();

			buffer.append("");

			for (int i=0;i<indicators.length;i++)
			{
				if (indicators[i])
					buffer.append(getTask(i).getName()+"\n");

			}

			return buffer.toString();
		}

		/*
		 * Set some indicators as true.
		 * If deny / allow combos also exist then prefer one over the other
		 */
		public void addTasks(Helper newIndicators,
				boolean preferAllows)
		{

			// newIndicators must be non-null and hold at least indicators.length flags.
			for (int i=0;i<indicators.length;i++)
				indicators[i] = indicators[i] || newIndicators.indicators[i];

			// The cast picks the overload: a bare null matches both HBRTasks[] and Helper and
			// would not compile.
			addTasks((HBRTasks[]) null, preferAllows);

		}

		/*
		 * Set some indicators as true.
		 * If deny / allow combos also exist then throw an exception
		 */
		public void addTasks(Helper newIndicators) 
			throws CoreException
		{

			// If CoreException is thrown, the merged flags stay set.
			for (int i=0;i<indicators.length;i++)
				indicators[i] = indicators[i] || newIndicators.indicators[i];

			addTasks((HBRTasks []) null);		


		}

		
		/*
		 * Merge in inherited indicators; an inherited indicator that would
		 * conflict with an already set allow/deny pair is dropped.
		 */
		public void addInheritedTasks(Helper inherited)
		{
			// Removes conflicts in both helpers first, which also changes the inherited argument,
			// so each side starts conflict-free.
			addTasks((HBRTasks []) null, true);						
			inherited.addTasks((HBRTasks []) null, true);						
			
			// Flags are merged one at a time and checked again, and an added flag that causes a
			// conflict is cleared, so this helper's own flags win. Example: own LAUNCH_TASK (2)
			// and inherited NO_LAUNCH_TASK (5) conflict at i=5, so index 5 is reset.
			for (int i=0;i<indicators.length;i++)
			{
				indicators[i] = indicators[i] || inherited.indicators[i];
				
				try {
					addTasks((HBRTasks []) null);				
				}
				
				catch(CoreException e)
				{
					// conflicting allow/deny pair: reset this indicator
					indicators[i]=false;
				}
				
				
			}
			
			
		}		
		

		public boolean isSet(HBRTasks p)
		{
			// p must not be null.
			return indicators[p.getID()];
		}

		public boolean somethingSet()
		{
			for (int i=0;i<indicators.length;i++)
				if (indicators[i])
					return true;
			return false;
		}
		/*
		 * If there is no permission other than the NO_LAUNCH or LAUNCH permissions then return TRUE.
		 */
		public boolean isOnlyLaunchNoLSet()
		{
			// Also true when no flag is set at all.
			for (int i=0;i<indicators.length;i++)
				if (indicators[i] && i!=LAUNCH_TASK.getID() &&
					i!=NO_LAUNCH_TASK.getID())
					return false;

			return true;
		}

		public static boolean areOpposites(HBRTasks task1, HBRTasks task2)
		{
			// True only when the two tasks form one allow/deny pair, in either order. The same
			// task twice gives false.
			boolean areOpposites=false;

			Helper helper = new Helper();

			try {
				helper.addTasks(new HBRTasks[] { task1, task2 });
			}
			catch (CoreException e)
			{
				areOpposites = true;
			}

			return areOpposites;

		}

	}


}
