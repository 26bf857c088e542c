package com.brinera.hbr.core;

import com.brinera.hbr.plugin.essbase.calcscript.CLBParse;
import com.brinera.hbr.plugin.essbase.calcscript.ParseException;
import com.brinera.hbr.plugin.essbase.calcscript.SimpleNode;
import com.brinera.hbr.plugin.essbase.java.JavaParser;
import com.brinera.hbr.plugin.essbase.parse.Sal1m;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The Class ParseHelper.
 */
public class ParseHelper {

  /** The Constant PARM_PREFIX. */
  public static final String PARM_PREFIX = "parm";
	
	/** The macros used. */
	private String[] macrosUsed = null;

	/** The variables used. */
	private String[] variablesUsed = null;

	/** The parms used. */
	private String[] parmsUsed = null;

	/**
	 * Parses a calc script and collects the macros, variables and parameters it uses.
	 * 
	 * @param script the script
	 * 
	 * @throws ParseException the parse exception
	 */
	public void parse(String script) throws ParseException {
		// Input() parses the whole script. As a side effect, the lexer's token_source collects
		// macros, variables and planning expressions.
		CLBParse clbParser = new CLBParse(new StringReader(script));
		clbParser.Input();
		JavaParser javaParser;
		if(clbParser.token_source.planningExpr.size() >0) {
			// One parser is reused for every expression through ReInit. System.in only satisfies
			// the constructor and is replaced before any parsing.
			javaParser = new JavaParser(System.in);
			for(int i = 0; i < clbParser.token_source.planningExpr.size(); i++)
			{
				javaParser.ReInit(new StringReader((String)clbParser.token_source.planningExpr.get(i)));
				try {
					// A parse error in one expression is ignored, so the remaining expressions are
					// still scanned.
					javaParser.planningexpression();
			      } catch(com.brinera.hbr.plugin.essbase.java.ParseException e){
			      }
			}
			Hashtable javaVarHash =  javaParser.token_source.variables;
			// Variables found in planning expressions are merged into the script's table, so the
			// split below covers both sources.
			clbParser.token_source.variables.putAll(javaVarHash);

		}
		macrosUsed = (String[]) clbParser.token_source.macros.keySet().toArray(new String[0]);

		Iterator itr = clbParser.token_source.variables.keySet().iterator();
		// Hashtables are used as sets here. The order of the resulting arrays is therefore not
		// defined.
		Hashtable variables = new Hashtable();
		Hashtable parms = new Hashtable();

		while(itr.hasNext()) {
			String varParm = (String) itr.next();

			// The prefix match is case-sensitive. "parm1" counts as a parameter, but "Parm1"
			// counts as a variable.
			if(varParm.startsWith(PARM_PREFIX)) {
				parms.put(varParm, varParm);
			} else {
				variables.put(varParm, varParm);
			}
		}

		variablesUsed = (String[]) variables.keySet().toArray(new String[0]);
		parmsUsed = (String[]) parms.keySet().toArray(new String[0]);
	}

	/**
	 * Multi mbr parse.
	 * 
	 * @param multiMbrSel the multi mbr sel
	 * 
	 * @return the multi mbr selection
	 * 
	 * @throws ParseException the parse exception
	 */
	public MultiMbrSelection multiMbrParse(String multiMbrSel) throws ParseException {
		Vector selMbrs = new Vector();
		Vector excMbrs = new Vector();

		// Null or blank input gives an empty selection, never null.
		if(null != multiMbrSel && multiMbrSel.trim().length() != 0) {	
			CLBParse parser = new CLBParse(new StringReader(multiMbrSel));
			// Child 0 of this node holds the selected list. An optional second child holds the
			// excluded list.
			SimpleNode allMbrs = (SimpleNode) parser.mdparse().jjtGetChild(0);
			SimpleNode mbrList = (SimpleNode) allMbrs.jjtGetChild(0);

			parseMbrOrFuncList(mbrList, selMbrs);

			if(allMbrs.jjtGetNumChildren() > 1) {
				mbrList = (SimpleNode) allMbrs.jjtGetChild(1);

				parseMbrOrFuncList(mbrList, excMbrs);
			}

			return new MultiMbrSelection(selMbrs, excMbrs);
		}
		
		return new MultiMbrSelection(selMbrs, excMbrs);
	}

	/**
	 * Parses the mbr or func list.
	 * 
	 * @param list the list
	 * @param mbrs the mbrs
	 */
	private void parseMbrOrFuncList(SimpleNode list, Vector mbrs) {
		for(int i = 0; i < list.jjtGetNumChildren(); ++i) {
			mbrs.add(((SimpleNode) list.jjtGetChild(i)).toString().trim());
		}
	}

	/**
	 * Gets the macros used.
	 * 
	 * @return the macros used
	 */
	public String[] getMacrosUsed() {
		return macrosUsed;
	}

	/**
	 * Gets the variables used.
	 * 
	 * @return the variables used
	 */
	public String[] getVariablesUsed() {
		return variablesUsed;
	}

	/**
	 * Gets the parms used.
	 * 
	 * @return the parms used
	 */
	public String[] getParmsUsed() {
		return parmsUsed;
	}
	
	/**
	 * The Class MultiMbrSelection.
	 */
	public static class MultiMbrSelection {
		
		/** The selected. */
		private String[] selected = new String[0];
		
		/** The excluded. */
		private String[] excluded = new String[0];

		/**
		 * Instantiates a new multi mbr selection.
		 * 
		 * @param selected the selected
		 * @param excluded the excluded
		 */
		public MultiMbrSelection(Vector selected, Vector excluded) {
			// Passing the zero-length array makes toArray return a new String[] of the right size.
			this.selected = (String[]) selected.toArray(this.selected);
			this.excluded = (String[]) excluded.toArray(this.excluded);
		}

		/**
		 * Instantiates a new multi mbr selection.
		 */
		public MultiMbrSelection() {
		}

		/**
		 * Gets the selected.
		 * 
		 * @return the selected
		 */
		public String[] getSelected() {
			return selected;
		}

		/**
		 * Gets the excluded.
		 * 
		 * @return the excluded
		 */
		public String[] getExcluded() {
			return excluded;
		}
	}
	
	/**
	 * The SAL grammar reports only variables, so macros and parameters are always empty here.
	 */
	public void parseSal(String script) throws com.brinera.hbr.plugin.essbase.parse.ParseException {
		Sal1m salParser = new Sal1m(new StringReader(script));
		salParser.Input();

		macrosUsed = new String[0];
		variablesUsed = (String[]) salParser.token_source.variables.keySet().toArray(new String[0]);
		parmsUsed = new String[0];
	}
}
