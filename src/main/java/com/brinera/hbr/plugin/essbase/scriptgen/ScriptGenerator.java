/*
 * Front end that turns a script into generated calculation text and checks runtime parameter
 * values against the outline. Both public entry points reinitialise the one shared Outline from
 * the given database before using it, then hand work to a Generator built on that outline.
 * Generate returns its results through one-element arrays; ValidateAndPrepareParameterValue parses
 * member expressions into slice specs, insists they constrain only the parameter's dimension, and
 * may expand them to a member list. main is a standalone driver that connects to a server, locates
 * an application and database, reads a script file and calls Generate.
 */
package com.brinera.hbr.plugin.essbase.scriptgen;

import com.brinera.hbr.api.ClientSessionManager;
import com.brinera.hbr.beans.ConnectionInfoBean;
import com.brinera.hbr.common.HBRLogger;
import com.brinera.hbr.excp.LanguageException;
import com.brinera.hbr.plugin.essbase.EssbaseMetadata;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDBElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataDimElement;
import com.brinera.hbr.plugin.essbase.EssbaseMetadataElement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ScriptGenerator
{
    private static final HBRLogger logger = HBRLogger.getLogger(ScriptGenerator.class
            .getName());

    /**
     * Shared by every call on this instance; each entry point calls Init on it again.
     */
    private Outline outline = new Outline();

    /**
     * Forwarded to each Generator created in Generate.
     */
    private boolean updateCalc = true;

    /**
     * Yes or no to updateCalc, default should be true.
     * updateCalc should only be set using this method.
     * 
     * @param b
     */
    public void SetUpdateCalc(boolean b)
    {
        updateCalc = b;
    }

    /**
     * Results come back through the first slot of each array argument: generated text, error log
     * and first error line. On any exception the error message goes into the log slot and,
     * prefixed with "// ", into the text slot; the text slot is printed to standard output in both
     * cases.
     */
    public void Generate(EssbaseMetadata mdMgr, EssbaseMetadataDBElement database,
            String queryText, String[] cslText, String[] errorLogText, int[] firstErrorLineNumber)
    {
        try
        {
            outline.Init(mdMgr, database);
            Generator oGenerator = new Generator(outline);
            oGenerator.SetUpdateCalc(updateCalc);
            oGenerator.ParseLoadGenerate(queryText);

            cslText[0] = oGenerator.m_CSLText.toString();
            errorLogText[0] = oGenerator.m_errorLog.toString();
            firstErrorLineNumber[0] = oGenerator.m_firstErrorLineNumber;

        }
        catch (Exception e)
        {
            errorLogText[0] = e.getLocalizedMessage();
            cslText[0] = "// " + e.getLocalizedMessage();
            logger.warning("CORE303", new String[]{e.getLocalizedMessage()});
            logger.logStackTrace(e);
        }
        System.out.println(cslText[0]);
    }

    /**
     * An empty expression means no restriction and yields a spec that allows everything in every
     * dimension. Otherwise the expression is wrapped in a variable definition and parsed, and the
     * variable's dimension specs are returned.
     */
    private SliceSpec ReadMemberExpression(String exp, Outline outln,
            boolean isDestination) throws Exception
    {

        if (exp.length() <= 0)
        {
            SliceSpec ss = new SliceSpec(outln.getNumDim());
            ss.ChangeEmptyToEverything();
            return ss;
        }

        Generator oGen = new Generator(outln);
        // Turned off so the expression may be read without the usual variable type checks.
        oGen.m_enforcevariabletype = false;

        String defName;
        if (isDestination)
        {
            defName = "destination";
        }
        else
        {
            defName = "source";
        }

        // For example, source expression "Jan" is parsed as the text: source ParameterValue={Jan}.
        oGen.ParseLoad(defName + " ParameterValue={" + exp + "}");

        // Any parse message is raised as an exception carrying the whole log.
        if (oGen.m_errorLog.length() > 0)
        {
            throw new Exception(oGen.m_errorLog.toString());
        }

        return oGen.m_variables.FindVariable("ParameterValue").m_dimSpecs;
    }

    /**
     * Throws SG178 when any dimension other than dimNum is constrained, that is, not set to
     * everything.
     */
    private void ValidateSpecInOneDim(SliceSpec ss, int dimNum) throws Exception
    {
        for (int i = 0; i < ss.size(); i++)
        {
            if (i != dimNum)
            {
                if (ss.at(i).m_predicat != DimEntry.everything)
                {
                    throw new LanguageException("SG178", null);
                }
            }
        }
    }

    /**
     * Checks a parameter value, given as left, right and destination member expressions, for
     * dimension dim and returns the expression to use. Source values must be a value function or
     * one member; destination values must not be a value function. With a right or destination
     * expression given, the three specs are intersected and must expand to at least one member in
     * the dimension.
     */
    public String ValidateAndPrepareParameterValue(EssbaseMetadata mdMgr,
            EssbaseMetadataDBElement dbElem, String dim, String leftmember,
            String rightmember, String destmember, boolean isDestination)
            throws Exception
    {
        String memberExp = leftmember;
        try
        {
            outline.Init(mdMgr, dbElem);

            SliceSpec ss1 = ReadMemberExpression(leftmember, outline, isDestination);

            int dimNum1 = outline.DimensionNumber(dim);
            ValidateSpecInOneDim(ss1, dimNum1);

            if (!isDestination)
            {
                // A value function as source is accepted as is, without the single-member check or
                // any expansion.
                if (ss1.at(dimNum1).IsValueFunction())
                {
                    return memberExp;
                }

                if (ss1.at(dimNum1).m_predicat != DimEntry.single)
                {
                    throw new LanguageException("SG177", new Object[] { ss1.at(dimNum1)
                            .ToDebugString() });
                }
            }
            else
            {
                if (ss1.at(dimNum1).IsValueFunction())
                {
                    throw new LanguageException("SG176", new Object[] { ss1.at(dimNum1)
                            .ToDebugString() });
                }
            }

            // Both extra expressions are read as destination expressions; an empty one becomes
            // everything and so does not narrow the intersection.
            if (destmember.length() != 0 || rightmember.length() != 0)
            {

                SliceSpec ss = new SliceSpec(ss1);

                ss.operatorMultiplyAssign(ReadMemberExpression(rightmember, outline, true));

                ss.operatorMultiplyAssign(ReadMemberExpression(destmember, outline,
                        true));

                ValidateSpecInOneDim(ss, dimNum1);

                StringVector sv = new StringVector();

                // Failure to expand raises SG175 and an empty expansion raises SG174.
                if (!ss.at(dimNum1).ExpandMembers(sv, dimNum1, outline))
                {
                    throw new LanguageException("SG175", null);
                }

                if (sv.size() > 0)
                {
                }
                else
                {
                    throw new LanguageException("SG174", null);
                }

                if (!isDestination)
                {
                    return memberExp;
                }

                // A destination returns the expanded members joined with " OR " in place of the
                // original expression.
                return ss.at(dimNum1).DimSpecToString(" OR ", false);

            }

        }
        catch (Exception e)
        {
            throw e;
        }

        // Reached when neither right nor destination expression is given, returning the left
        // expression unchanged.
        return memberExp;
    }

    /**
     * Standalone driver for manual runs against a live server; exceptions from setup are
     * swallowed.
     */
    public static void main(String[] unused)
    {
        try
        {
            // needs a running Essbase server for the following code to work
            final String hostName = "essbase-server.example";
            final String userName = "admin";
            final String pwd = "<password>";

            final String appName = "demo";
            final String dbName = "basic";

            final String scriptName = "L:\\hbr\\JavaScriptGen\\com\\hyperion\\hbr\\samples\\tokenscript3.txt";

            EssbaseMetadata mdMgr = new EssbaseMetadata();
            ConnectionInfoBean connInfo = new ConnectionInfoBean();
            connInfo.setUserName(userName);
            connInfo.setPassword(pwd);
            String srvName = hostName;
            connInfo.setConnectString(new String[] { ClientSessionManager.essbasePluginKeyword, srvName, appName, dbName });

            // A connection failure is only printed, and the lookups below still run.
            try
            {
                mdMgr.connect(connInfo);
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }

            // Walks server, application and database by name, stopping with a message at the first
            // one not found.
            EssbaseMetadataElement server = (EssbaseMetadataElement) mdMgr.getChild(
                    null, "Schema", hostName);

            if (server == null)
            {
                System.out.println("Server " + hostName + " not found.");
                return;
            }

            EssbaseMetadataElement appFound = (EssbaseMetadataElement) server.getChild(
                    "Schema", appName);

            if (appFound == null)
            {
                System.out.println("App " + appName + " not found");
                return;
            }

            EssbaseMetadataDBElement database = (EssbaseMetadataDBElement) appFound.getChild(
                    "Schema", dbName);

            if (database == null)
            {
                System.out.println("DB " + dbName + " not found.");
                return;
            }

            EssbaseMetadataDimElement oEssMetaDimElem = (EssbaseMetadataDimElement) database
                    .getChildren("Schema")[0];

            ScriptGenerator sg = new ScriptGenerator();

            // for simple queries, read from a text file
            StringBuffer query = new StringBuffer();

            String filename = scriptName;
            FileReader fr = new FileReader(filename);
            BufferedReader in = new BufferedReader(fr);
            try
            {
                int n;
                char c;

                // Reads the script one character at a time until end of stream; an IOException
                // ends reading with what was read so far.
                while ((n = in.read()) >= 0)
                {
                    c = (char) n;
                    query.append(c);
                }
            }
            catch (IOException e)
            {}
            finally
            {
                in.close();
            }

            String[] cslText = new String[1];
            String[] errorLogText = new String[1];
            int[] firstErrorLineNumber = new int[1];

            // A StackOverflowError raised during generation is printed instead of ending the
            // program with it.
            try
            {
                sg.Generate(mdMgr, database, query.toString(), cslText, errorLogText,
                        firstErrorLineNumber);

            }
            catch (StackOverflowError ex)
            {
                ex.printStackTrace();
            }

        }
        catch (Exception e)
        {}

    }

}
