package com.brinera.hbr.plugin.essbase.scriptgen;

/**
 * Fixed-size array of DimEntry entries.
 */
class DimEntryArray {

	/**
	 * Every slot gets its own DimEntry, so at returns a distinct entry per dimension unless
	 * replaceAt installs something else.
	 */
	public DimEntryArray(int i_dims)
	{
		m_dimEntries = new DimEntry[i_dims];
		for(int j=0; j<i_dims; ++j)
			m_dimEntries[j] = new DimEntry();
	}
	public DimEntry at(int i)
	{
		return m_dimEntries[i];
	}
	public int size()
	{
		return m_dimEntries.length;
	}
	/**
	 * Stores the given reference itself, so later changes through de show up in this array.
	 */
	public void replaceAt(DimEntry de, int i)
	{
		m_dimEntries[i] = de;
	}
	private DimEntry [] m_dimEntries;
}
