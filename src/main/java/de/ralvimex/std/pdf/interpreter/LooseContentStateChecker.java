/*
 * Acts as a content state checker that accepts any order of operators and tracks only whether the
 * interpreter is inside a BX/EX compatibility section; every other check method is empty.
 * DefaultOperator reads isInCompatibilitySection to decide whether an unknown operator is an error
 * or only a warning.
 */
package de.ralvimex.std.pdf.interpreter;

/**
 * ContentState checker that checks nothing but compatibility sections
 */
public class LooseContentStateChecker implements ContentStateChecker
{

    private PDFInterpreter interpreter;

    public LooseContentStateChecker(PDFInterpreter interpreter)
    {
        this.interpreter=interpreter;
    }

    public String toString()
    {
        return "Loose Content State Checker";
    }

    public void checkStateClippingPaths(String state) throws PDFInterpreterException
    {
    }

    public void checkStateColor(String state) throws PDFInterpreterException
    {
    }

    public void checkStateCompatibility(String operator) throws PDFInterpreterException
    {
        // Only the two compatibility operator names matter here; any other name passes without
        // effect.
        if(operator.equals("beginCompatibilitySection"))
        {
            // Nesting is not counted: a second begin leaves the flag true, and the first end
            // clears it, so an inner end closes the whole section.
            inCompatibilitySection=true;
        }
        if(operator.equals("endCompatibilitySection"))
        {
            if(!inCompatibilitySection)
            {
                // An end with no open section is the only error this checker raises.
                throw interpreter.err("Operator not allowed in this context: " + operator);
            }
            inCompatibilitySection=false;
        }
    }

    public void checkStateGeneralGraphicsState(String state) throws PDFInterpreterException
    {
    }

    public void checkStateInlineImages(String state) throws PDFInterpreterException
    {
    }

    public void checkStateMarkedContent(String state) throws PDFInterpreterException
    {
    }

    public void checkStatePathConstruction(String state) throws PDFInterpreterException
    {
    }

    public void checkStatePathPainting(String state) throws PDFInterpreterException
    {
    }

    public void checkStateShadingPatterns(String state) throws PDFInterpreterException
    {
    }

    public void checkStateSpecialGraphicsState(String state) throws PDFInterpreterException
    {
    }

    public void checkStateTextObjects(String state) throws PDFInterpreterException
    {
    }

    public void checkStateTextPositioning(String state) throws PDFInterpreterException
    {
    }

    public void checkStateTextShowing(String state) throws PDFInterpreterException
    {
    }

    public void checkStateTextState(String state) throws PDFInterpreterException
    {
    }

    public void checkStateType3Fonts(String state) throws PDFInterpreterException
    {
    }

    public void checkStateXObjects(String state) throws PDFInterpreterException
    {
    }

    public String getObjectState()
    {
        // Fixed text, since this checker keeps no object state to report.
        return "Unknown State: Loose Checking";
    }

    /**
     * Starts false, so operators seen before any begin are treated as outside a compatibility
     * section.
     */
    private boolean inCompatibilitySection=false;

    public boolean isInCompatibilitySection()
    {
        return inCompatibilitySection;
    }


}
