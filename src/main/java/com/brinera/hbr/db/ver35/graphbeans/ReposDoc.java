/*
 * Root of a parsed document holding a body string, a list of RTP parameters and an AP object. The
 * constructor creates the RTP list and the AP so nested XML tags can fill them in place.
 * getGraphicalComponents turns the AP into a GraphicalVector of graphical components.
 */
package com.brinera.hbr.db.ver35.graphbeans;

import com.brinera.hbr.graphical.GlobalComponent;
import com.brinera.hbr.graphical.GraphicalVector;
import com.brinera.hbr.graphical.Slice;

import java.io.Serializable;
import java.util.Hashtable;

public class ReposDoc implements IXMLPersistable, Serializable
{
	public ReposDoc(Hashtable context)
	{
		m_context = context;
		m_Parameters = new RTPs(m_context);
		m_AP = new AP();	
	}

	public	void setBody(String newVal)
	{
		m_Body = newVal;
	}
	public	String getBody()
	{
		return m_Body;
	}

	private	void setParameters(RTPs newVal)
	{
		m_Parameters = newVal;
	}
	public	RTPs getParameters()
	{
		return m_Parameters;
	}

	private void setAP(AP newVal)
	{
		m_AP = newVal;
	}
	public	AP getAP()
	{
		return m_AP;
	}
	
//========== XMLPersistence implementation ==========
	public IXMLPersistable XMLGetObjectForTag(String tag) 
	{
		// Returns the existing children so parsed content is kept in them; unknown tags give null
		// rather than an exception.
		if (tag.equals("Parameters"))
			return m_Parameters;
		else if (tag.equals("AP"))
			return m_AP;
		else
			return null;
	}

	public void XMLSetPropertyValue(String tag, String value) throws XMLHandler.UnexpectedTagException 
	{
		if (tag.equals("Body"))
			setBody(value);
		else
			throw new XMLHandler.UnexpectedTagException();
	}


	/**
	 * The result always starts with one GlobalComponent, built from the AP's update-calc setting
	 * and a slice over the AP range's dimensions. Each AP component's graphical form follows in
	 * list order, so three components give a vector of four entries.
	 */
	public GraphicalVector getGraphicalComponents()
	{
		// create a new vector
		GraphicalVector components = new GraphicalVector(null);
		// create a new global component 

		GlobalComponent globalComp = new GlobalComponent(); 
		// set the updatecalc
		globalComp.setUpdateCalc(m_AP.getGlobalProperties().getUpdateCalc());

		com.brinera.hbr.graphical.Range graphicalRange = new com.brinera.hbr.graphical.Range();
		Dimensions  dimensions =  m_AP.getApRange().getDimensions();
		GraphicalVector graphicalDimensions = dimensions.getGraphicalDimensions();

		
		graphicalRange.setSlice(new Slice(graphicalDimensions));
		globalComp.setSubRange(graphicalRange);

		components.add(globalComp);
			
		Components comps = m_AP.getComponents();
		
		for (int i = 0; i < comps.size(); i++)
			components.add(((Component) comps.get(i)).getGraphicalComponent());

		return components;
	}



	private	String m_Body;
	private	RTPs m_Parameters;
	private AP m_AP;

	private transient Hashtable m_context;
}
