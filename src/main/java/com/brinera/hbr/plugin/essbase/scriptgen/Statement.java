/*
 * Wraps exactly one concrete statement kind chosen by a type tag, building the matching object on
 * demand. setType may be called only once, while the tag is still empty, and it also points
 * m_baseStatement at the new object. Each typed accessor validates the tag, so asking for the
 * wrong kind fails instead of returning null. Process forwards to m_baseStatement, so setType must
 * run first.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

class Statement {
	/**
	 * Type tags. empty is the initial state, meaning no statement kind has been chosen yet.
	 */
	public static final int empty = 1;
	public static final int range = 2;
	public static final int assignment = 3;
	public static final int aggregate = 4;
	public static final int clear = 5;
	public static final int createblocks = 6;
	public static final int copy = 7;
	public static final int conditional = 8;

	/**
	 * Common view of whichever statement setType created, used by Process.
	 */
	public BaseStatement m_baseStatement;

	private int m_type = empty;
	private AssignmentStatement m_assignmentStatement;
	private RangeStatement m_rangeStatement;
	private ClearStatement m_clearStatement;
	private CreateBlocksStatement m_createBlocksStatement;
	private AggregateStatement m_aggregateStatement;
	private CopyStatement m_copyStatement;
	private ConditionalStatement m_conditionalStatement;

	public Statement() {
		
	}

	/**
	 * nDim sizes the dimension-based statements only; assignment and conditional ignore it.
	 */
	public void setType(int type, int nDim) throws Exception {
		Generator.validate(m_type == empty);
		m_type = type;
		switch (type) {
		case assignment:
			m_assignmentStatement = new AssignmentStatement();
			m_baseStatement = m_assignmentStatement;
			break;

		case range:
			m_rangeStatement = new RangeStatement(nDim);
			m_baseStatement = m_rangeStatement;
			break;

		case clear:
			m_clearStatement = new ClearStatement(nDim);
			m_baseStatement = m_clearStatement;
			break;

		case createblocks:
			m_createBlocksStatement = new CreateBlocksStatement(nDim);
			m_baseStatement = m_createBlocksStatement;
			break;

		case aggregate:
			m_aggregateStatement = new AggregateStatement(nDim);
			m_baseStatement = m_aggregateStatement;
			break;

		case copy:
			m_copyStatement = new CopyStatement(nDim);
			m_baseStatement = m_copyStatement;
			break;

		case conditional:
			m_conditionalStatement = new ConditionalStatement();
			m_baseStatement = m_conditionalStatement;
			break;

		default:
			Generator.validate(false);
			break;
		}
	}

	public AggregateStatement aggregateStatement() throws Exception {
		Generator.validate(m_type == aggregate);
		return m_aggregateStatement;
	}

	public AssignmentStatement assignmentStatement() throws Exception {
		Generator.validate(m_type == assignment);
		return m_assignmentStatement;
	}

	public CreateBlocksStatement createBlocksStatement() throws Exception {
		Generator.validate(m_type == createblocks);
		return m_createBlocksStatement;
	}
	
	public ClearStatement clearStatement() throws Exception {
		Generator.validate(m_type == clear);
		return m_clearStatement;
	}
	
	public int getType() {
		return m_type;
	}

	public ConditionalStatement conditionalStatement() throws Exception {
		Generator.validate(m_type == conditional);
		return m_conditionalStatement;
	}

	public RangeStatement rangeStatement() throws Exception {
		Generator.validate(m_type == range);
		return m_rangeStatement;
	}

	public void Process(Generator g) throws Exception {
		m_baseStatement.Process (g);
	}

	public CopyStatement copyStatement() throws Exception {
		Generator.validate(m_type == copy);
		return m_copyStatement;
	}


}
