/*
 * Maps each content-stream operator token to a small operator object whose exec reads its operands
 * from the interpreter's operand stack, parses them into typed PDF objects, asks the interpreter's
 * checker whether the operator is allowed in the current state, and then forwards the call to the
 * PDFGraphics object supplied by PDFCopyInterpreter. The constructor fills the inherited operators
 * map keyed by token, so the interpreter finds an operator by the token it read and calls exec on
 * it. Operands are read from the top of the stack, not popped, by the private helpers at the end;
 * each helper parses a stored string with PDF.parseObject and throws interpreter.err when the
 * parsed type does not match. Each operator instance fetches the graphics object lazily on its
 * first exec and keeps that reference from then on.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Stack;

/**
 * Set of all possible operators supported by PDFLib. Each operator is a subclass that has
 * a function (exec). This function will call the appropriate method of PDFGraphics.
 * <br><br>
 * e.g. in case of operator cm, PDFLib will create an instance of concat, which
 * calls the <i>concat</i>-method of the used PDFGraphics-object, if there's a 'cm'-Operator in the content stream.
 */
public class PDFCopyOperatorDict extends PDFOperatorDict {
	/**
	 * Readable names, one per operator. exec uses them only inside the operand-count error
	 * messages. The checker calls pass the same words as separate string literals, so renaming a
	 * NAME_ constant changes the error text but not what the checker receives.
	 */
	public static final String NAME_closepathFillAndStroke="closepathFillAndStroke";
	public static final String NAME_fillAndStroke="fillAndStroke";
	public static final String NAME_closepathEOFillAndStroke="closepathEOFillAndStroke";
	public static final String NAME_eofillAndStroke="eofillAndStroke";
	public static final String NAME_beginMarkedContentWithPropertyList="beginMarkedContentWithPropertyList";
	public static final String NAME_beginInlineImage="beginInlineImage";
	public static final String NAME_beginMarkedContent="beginMarkedContent";
	public static final String NAME_beginText="beginText";
	public static final String NAME_beginCompatibilitySection="beginCompatibilitySection";
	public static final String NAME_curveto="curveto";
	public static final String NAME_concat="concat";
	public static final String NAME_setStrokingColorSpace="setStrokingColorSpace";
	public static final String NAME_setFillingColorSpace="setFillingColorSpace";
	public static final String NAME_setdash="setdash";
	public static final String NAME_setcharwidth="setcharwidth";
	public static final String NAME_setchachedevice="setchachedevice";
	public static final String NAME_doXObject="doXObject";
	public static final String NAME_defineMarkedContentPointWithProperties="defineMarkedContentPointWithProperties";
	public static final String NAME_endInlineImage="endInlineImage";
	public static final String NAME_endMarkedContent="endMarkedContent";
	public static final String NAME_endText="endText";
	public static final String NAME_endCompatibilitySection="endCompatibilitySection";
	public static final String NAME_fill="fill";
	public static final String NAME_eofill="eofill";
	public static final String NAME_setStrokingGray="setStrokingGray";
	public static final String NAME_setFillingGray="setFillingGray";
	public static final String NAME_setGState="setGState";
	public static final String NAME_closePath="closePath";
	public static final String NAME_setFlatness="setFlatness";
	public static final String NAME_beginInlineImageData="beginInlineImageData";
	public static final String NAME_setLineJoin="setLineJoin";
	public static final String NAME_setLineCap="setLineCap";
	public static final String NAME_setStrokingCMYKColor="setStrokingCMYKColor";
	public static final String NAME_setFillingCMYKColor="setFillingCMYKColor";
	public static final String NAME_lineto="lineto";
	public static final String NAME_moveto="moveto";
	public static final String NAME_setMiterLimit="setMiterLimit";
	public static final String NAME_defineMarkedContentPoint="defineMarkedContentPoint";
	public static final String NAME_newPath="newPath";
	public static final String NAME_gSave="gSave";
	public static final String NAME_gRestore="gRestore";
	public static final String NAME_appendRectangle="appendRectangle";
	public static final String NAME_setStrokingRGBColor="setStrokingRGBColor";
	public static final String NAME_setFillingRGBColor="setFillingRGBColor";
	public static final String NAME_setColorRenderingIntent="setColorRenderingIntent";
	public static final String NAME_closePathAndStroke="closePathAndStroke";
	public static final String NAME_stroke="stroke";
	public static final String NAME_setStrokingColor="setStrokingColor";
	public static final String NAME_setFillingColor="setFillingColor";
	public static final String NAME_setSpecialStrokingColor="setSpecialStrokingColor";
	public static final String NAME_setSpecialFillingColor="setSpecialFillingColor";
	public static final String NAME_shadingFill="shadingFill";
	public static final String NAME_textMoveToNextLine="textMoveToNextLine";
	public static final String NAME_setCharacterSpacing="setCharacterSpacing";
	public static final String NAME_moveToNextLineAndSetTextLead="moveToNextLineAndSetTextLead";
	public static final String NAME_moveToNextLine="moveToNextLine";
	public static final String NAME_selectFont="selectFont";
	public static final String NAME_showText="showText";
	public static final String NAME_showTextWithGlyphPositioning="showTextWithGlyphPositioning";
	public static final String NAME_setTextLeading="setTextLeading";
	public static final String NAME_setTextMatrix="setTextMatrix";
	public static final String NAME_setTextRenderingMode="setTextRenderingMode";
	public static final String NAME_setTextRise="setTextRise";
	public static final String NAME_setWordSpacing="setWordSpacing";
	public static final String NAME_setHorizontalTextScaling="setHorizontalTextScaling";
	public static final String NAME_curveToWithoutControllpoint1="curveToWithoutControllpoint1";
	public static final String NAME_setLineWidth="setLineWidth";
	public static final String NAME_setClip="setClip";
	public static final String NAME_setEOClip="setEOClip";
	public static final String NAME_curveToWithoutControllpoint2="curveToWithoutControllpoint2";
	public static final String NAME_moveToNextLineAndShowText="moveToNextLineAndShowText";
	public static final String NAME_moveToNextLineAndShowTextWithNewSpacing="moveToNextLineAndShowTextWithNewSpacing";
	/**
	 * Operator tokens as they appear in a content stream. These are the keys of the operators map,
	 * so a CODE_ value must match the token the interpreter reads exactly, including case: "b" and
	 * "B" select different operators. The last two are the single-quote and double-quote
	 * operators; the double quote is escaped in the Java literal.
	 */
	public static final String CODE_closepathFillAndStroke="b";
	public static final String CODE_fillAndStroke="B";
	public static final String CODE_closepathEOFillAndStroke="b*";
	public static final String CODE_eofillAndStroke="B*";
	public static final String CODE_beginMarkedContentWithPropertyList="BDC";
	public static final String CODE_beginInlineImage="BI";
	public static final String CODE_beginMarkedContent="BMC";
	public static final String CODE_beginText="BT";
	public static final String CODE_beginCompatibilitySection="BX";
	public static final String CODE_curveto="c";
	public static final String CODE_concat="cm";
	public static final String CODE_setStrokingColorSpace="CS";
	public static final String CODE_setFillingColorSpace="cs";
	public static final String CODE_setdash="d";
	public static final String CODE_setcharwidth="d0";
	public static final String CODE_setchachedevice="d1";
	public static final String CODE_doXObject="Do";
	public static final String CODE_defineMarkedContentPointWithProperties="DP";
	public static final String CODE_endInlineImage="EI";
	public static final String CODE_endMarkedContent="EMC";
	public static final String CODE_endText="ET";
	public static final String CODE_endCompatibilitySection="EX";
	public static final String CODE_fill="f";
	public static final String CODE_eofill="f*";
	public static final String CODE_setStrokingGray="G";
	public static final String CODE_setFillingGray="g";
	public static final String CODE_setGState="gs";
	public static final String CODE_closePath="h";
	public static final String CODE_setFlatness="i";
	public static final String CODE_beginInlineImageData="ID";
	public static final String CODE_setLineJoin="j";
	public static final String CODE_setLineCap="J";
	public static final String CODE_setStrokingCMYKColor="K";
	public static final String CODE_setFillingCMYKColor="k";
	public static final String CODE_lineto="l";
	public static final String CODE_moveto="m";
	public static final String CODE_setMiterLimit="M";
	public static final String CODE_defineMarkedContentPoint="MP";
	public static final String CODE_newPath="n";
	public static final String CODE_gSave="q";
	public static final String CODE_gRestore="Q";
	public static final String CODE_appendRectangle="re";
	public static final String CODE_setStrokingRGBColor="RG";
	public static final String CODE_setFillingRGBColor="rg";
	public static final String CODE_setColorRenderingIntent="ri";
	public static final String CODE_closePathAndStroke="s";
	public static final String CODE_stroke="S";
	public static final String CODE_setStrokingColor="SC";
	public static final String CODE_setFillingColor="sc";
	public static final String CODE_setSpecialStrokingColor="SCN";
	public static final String CODE_setSpecialFillingColor="scn";
	public static final String CODE_shadingFill="sh";
	public static final String CODE_textMoveToNextLine="T*";
	public static final String CODE_setCharacterSpacing="Tc";
	public static final String CODE_moveToNextLineAndSetTextLead="TD";
	public static final String CODE_moveToNextLine="Td";
	public static final String CODE_selectFont="Tf";
	public static final String CODE_showText="Tj";
	public static final String CODE_showTextWithGlyphPositioning="TJ";
	public static final String CODE_setTextLeading="TL";
	public static final String CODE_setTextMatrix="Tm";
	public static final String CODE_setTextRenderingMode="Tr";
	public static final String CODE_setTextRise="Ts";
	public static final String CODE_setWordSpacing="Tw";
	public static final String CODE_setHorizontalTextScaling="Tz";
	public static final String CODE_curveToWithoutControllpoint1="v";
	public static final String CODE_setLineWidth="w";
	public static final String CODE_setClip="W";
	public static final String CODE_setEOClip="W*";
	public static final String CODE_curveToWithoutControllpoint2="y";
	public static final String CODE_moveToNextLineAndShowText="'";
	public static final String CODE_moveToNextLineAndShowTextWithNewSpacing="\"";
	
	/**
	 * Registers one operator object per token, each built with the same pdfio. Every inner
	 * operator's constructor takes a plain PDFInterpreter, but passing a PDFCopyInterpreter here
	 * is what lets the cast in each getGraphics succeed later.
	 */
	public PDFCopyOperatorDict(PDFCopyInterpreter pdfio) {
		// The superclass is initialised first, and operators is used only after it returns, so the
		// map must already exist once super has run.
		super(pdfio);
		// Keyed by token: when the interpreter reads "b" from the stream, it looks up this entry
		// and calls its exec.
		operators.put(CODE_closepathFillAndStroke,new closepathFillAndStroke(pdfio));
		operators.put(CODE_fillAndStroke,new fillAndStroke(pdfio));
		operators.put(CODE_closepathEOFillAndStroke,new closepathEOFillAndStroke(pdfio));
		operators.put(CODE_eofillAndStroke,new eofillAndStroke(pdfio));
		operators.put(CODE_beginMarkedContentWithPropertyList,new beginMarkedContentWithPropertyList(pdfio));
		operators.put(CODE_beginInlineImage,new beginInlineImage(pdfio));
		operators.put(CODE_beginMarkedContent,new beginMarkedContent(pdfio));
		operators.put(CODE_beginText,new beginText(pdfio));
		operators.put(CODE_beginCompatibilitySection,new beginCompatibilitySection(pdfio));
		operators.put(CODE_curveto,new curveto(pdfio));
		operators.put(CODE_concat,new concat(pdfio));
		operators.put(CODE_setStrokingColorSpace,new setStrokingColorSpace(pdfio));
		operators.put(CODE_setFillingColorSpace,new setFillingColorSpace(pdfio));
		operators.put(CODE_setdash,new setdash(pdfio));
		operators.put(CODE_setcharwidth,new setcharwidth(pdfio));
		operators.put(CODE_setchachedevice,new setchachedevice(pdfio));
		operators.put(CODE_doXObject,new doXObject(pdfio));
		operators.put(CODE_defineMarkedContentPointWithProperties,new defineMarkedContentPointWithProperties(pdfio));
		operators.put(CODE_endInlineImage,new endInlineImage(pdfio));
		operators.put(CODE_endMarkedContent,new endMarkedContent(pdfio));
		operators.put(CODE_endText,new endText(pdfio));
		operators.put(CODE_endCompatibilitySection,new endCompatibilitySection(pdfio));
		operators.put(CODE_fill,new fill(pdfio));
		operators.put(CODE_eofill,new eofill(pdfio));
		operators.put(CODE_setStrokingGray,new setStrokingGray(pdfio));
		operators.put(CODE_setFillingGray,new setFillingGray(pdfio));
		operators.put(CODE_setGState,new setGState(pdfio));
		operators.put(CODE_closePath,new closePath(pdfio));
		operators.put(CODE_setFlatness,new setFlatness(pdfio));
		operators.put(CODE_beginInlineImageData,new beginInlineImageData(pdfio));
		operators.put(CODE_setLineJoin,new setLineJoin(pdfio));
		operators.put(CODE_setLineCap,new setLineCap(pdfio));
		operators.put(CODE_setStrokingCMYKColor,new setStrokingCMYKColor(pdfio));
		operators.put(CODE_setFillingCMYKColor,new setFillingCMYKColor(pdfio));
		operators.put(CODE_lineto,new lineto(pdfio));
		operators.put(CODE_moveto,new moveto(pdfio));
		operators.put(CODE_setMiterLimit,new setMiterLimit(pdfio));
		operators.put(CODE_defineMarkedContentPoint,new defineMarkedContentPoint(pdfio));
		operators.put(CODE_newPath,new newPath(pdfio));
		operators.put(CODE_gSave,new gSave(pdfio));
		operators.put(CODE_gRestore,new gRestore(pdfio));
		operators.put(CODE_appendRectangle,new appendRectangle(pdfio));
		operators.put(CODE_setStrokingRGBColor,new setStrokingRGBColor(pdfio));
		operators.put(CODE_setFillingRGBColor,new setFillingRGBColor(pdfio));
		operators.put(CODE_setColorRenderingIntent,new setColorRenderingIntent(pdfio));
		operators.put(CODE_closePathAndStroke,new closePathAndStroke(pdfio));
		operators.put(CODE_stroke,new stroke(pdfio));
		operators.put(CODE_setStrokingColor,new setStrokingColor(pdfio));
		operators.put(CODE_setFillingColor,new setFillingColor(pdfio));
		operators.put(CODE_setSpecialStrokingColor,new setSpecialStrokingColor(pdfio));
		operators.put(CODE_setSpecialFillingColor,new setSpecialFillingColor(pdfio));
		operators.put(CODE_shadingFill,new shadingFill(pdfio));
		operators.put(CODE_textMoveToNextLine,new textMoveToNextLine(pdfio));
		operators.put(CODE_setCharacterSpacing,new setCharacterSpacing(pdfio));
		operators.put(CODE_moveToNextLineAndSetTextLead,new moveToNextLineAndSetTextLead(pdfio));
		operators.put(CODE_moveToNextLine,new moveToNextLine(pdfio));
		operators.put(CODE_selectFont,new selectFont(pdfio));
		operators.put(CODE_showText,new showText(pdfio));
		operators.put(CODE_showTextWithGlyphPositioning,new showTextWithGlyphPositioning(pdfio));
		operators.put(CODE_setTextLeading,new setTextLeading(pdfio));
		operators.put(CODE_setTextMatrix,new setTextMatrix(pdfio));
		operators.put(CODE_setTextRenderingMode,new setTextRenderingMode(pdfio));
		operators.put(CODE_setTextRise,new setTextRise(pdfio));
		operators.put(CODE_setWordSpacing,new setWordSpacing(pdfio));
		operators.put(CODE_setHorizontalTextScaling,new setHorizontalTextScaling(pdfio));
		operators.put(CODE_curveToWithoutControllpoint1,new curveToWithoutControllpoint1(pdfio));
		operators.put(CODE_setLineWidth,new setLineWidth(pdfio));
		operators.put(CODE_setClip,new setClip(pdfio));
		operators.put(CODE_setEOClip,new setEOClip(pdfio));
		operators.put(CODE_curveToWithoutControllpoint2,new curveToWithoutControllpoint2(pdfio));
		operators.put(CODE_moveToNextLineAndShowText,new moveToNextLineAndShowText(pdfio));
		// This is the last entry built from a CODE_ constant; the line after it adds "F" as a
		// second key for the object already stored under "f".
		operators.put(CODE_moveToNextLineAndShowTextWithNewSpacing,new moveToNextLineAndShowTextWithNewSpacing(pdfio));
		
		//Same operator as "f"
		operators.put("F",operators.get("f"));
	}
    
	/**
	 * Handles b. It takes no operands, passes the path-painting check and calls
	 * closepathFillAndStroke on the graphics; anything on the operand stack is left as it is.
	 */
	private class closepathFillAndStroke extends PDFOperator {
    	/**
    	 * Each operator is built with the interpreter that owns the dictionary; exec later reads
    	 * that interpreter's stack, checker and resources.
    	 */
    	public closepathFillAndStroke(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	/**
    	 * Cache for the graphics object. It is null until the first exec and then stays fixed for
    	 * the life of this instance, so a graphics object the interpreter hands out later is not
    	 * seen by this operator.
    	 */
    	private PDFGraphics g=null;
    	/**
    	 * Calls the interpreter only on first use and returns the cached reference afterwards. The
    	 * cast requires the interpreter to be a PDFCopyInterpreter, which the dictionary's
    	 * constructor provides.
    	 */
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			// The stack is fetched even though b reads nothing from it; the operators that take
			// operands use the same first step.
			Stack operands=interpreter.getOPStack();
			// This local shadows the field with the same name but refers to the same cached
			// object. It is fetched before any operand or state check, so a failure in getGraphics
			// surfaces first.
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_closepathFillAndStroke;
			// The state check comes before the graphics call. If the checker rejects b by
			// throwing, nothing reaches the graphics.
			interpreter.getChecker().checkStatePathPainting("closepathFillAndStroke");
			PDFResources resources=interpreter.getResources();
            // No arguments are passed; closing, filling and stroking the current path are left to
            // the graphics implementation.
            g.closepathFillAndStroke();
		}
    }
    
	/**
	 * Handles B, the non-closing fill and stroke. It takes no operands, is checked under path
	 * painting, and then calls fillAndStroke.
	 */
	private class fillAndStroke extends PDFOperator {
    	public fillAndStroke(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	/**
    	 * Each operator instance holds its own cache, so the first exec of every operator asks the
    	 * interpreter for the graphics once.
    	 */
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_fillAndStroke;
			// The checker receives the literal "fillAndStroke", which matches NAME_fillAndStroke.
			interpreter.getChecker().checkStatePathPainting("fillAndStroke");
			PDFResources resources=interpreter.getResources();
            g.fillAndStroke();
		}
    }
    
	/**
	 * Handles b*, the even-odd counterpart of b. The checker receives the name
	 * closepathEOFillAndStroke.
	 */
	private class closepathEOFillAndStroke extends PDFOperator {
    	public closepathEOFillAndStroke(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_closepathEOFillAndStroke;
			interpreter.getChecker().checkStatePathPainting("closepathEOFillAndStroke");
			PDFResources resources=interpreter.getResources();
            // Only the method called differs from the b handler above; the steps and checks before
            // it are the same.
            g.closepathEOFillAndStroke();
		}
    }
    
	/**
	 * Handles B*. It is like B but calls eofillAndStroke, and it reads no operands.
	 */
	private class eofillAndStroke extends PDFOperator {
    	public eofillAndStroke(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_eofillAndStroke;
			interpreter.getChecker().checkStatePathPainting("eofillAndStroke");
			PDFResources resources=interpreter.getResources();
            g.eofillAndStroke();
		}
    }
    
	/**
	 * Handles BDC, which takes two operands: a tag name and a properties object, read from the top
	 * two stack entries.
	 */
	private class beginMarkedContentWithPropertyList extends PDFOperator {
    	public beginMarkedContentWithPropertyList(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			// The size guard that follows rejects a stack with fewer than two entries using
			// interpreter.err. Without it, the helpers would compute a negative elementAt index
			// and fail with an index exception instead of a PDF error.
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_beginMarkedContentWithPropertyList+" ("+NAME_beginMarkedContentWithPropertyList+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_beginMarkedContentWithPropertyList;
            // With the stack [/Span, <</MCID 0>>] and numArgs 2, tag is read from index 2-2+0=0
            // and properties from index 1. Entries deeper than the top two are ignored.
            PDFName tag=PDFName(operator,operands,2,0);
            // PDFObject accepts any parsed type, so properties is not limited to a dictionary; the
            // helper fails only if parseObject returns null.
            PDFObject properties=PDFObject(operator,operands,2,1);
			// Both operands are parsed before this check, so a malformed operand is reported ahead
			// of a marked-content state error.
			interpreter.getChecker().checkStateMarkedContent("beginMarkedContentWithPropertyList");
			PDFResources resources=interpreter.getResources();
            // Only the property-list variant receives the resources. BMC below passes the tag
            // alone.
            g.beginMarkedContentWithPropertyList(resources,tag,properties);
		}
    }
    
	/**
	 * Handles BI. It has no operands: it runs the inline-image check and tells the graphics an
	 * inline image begins. The image entries are gathered later by ID, which takes the whole
	 * operand stack.
	 */
	private class beginInlineImage extends PDFOperator {
    	public beginInlineImage(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_beginInlineImage;
			// BI, ID and EI all use the inline-image category, so the checker sees the three steps
			// of one inline image.
			interpreter.getChecker().checkStateInlineImages("beginInlineImage");
			PDFResources resources=interpreter.getResources();
            g.beginInlineImage();
		}
    }
    
	/**
	 * Handles BMC, which takes one name operand from the top of the stack.
	 */
	private class beginMarkedContent extends PDFOperator {
    	public beginMarkedContent(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_beginMarkedContent+" ("+NAME_beginMarkedContent+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_beginMarkedContent;
            // Example: for the stack [/Artifact], the index is 1-1+0=0. If that entry parses to a
            // number or string instead, PDFName throws "The 1. operand of BMC is not a PDFName".
            PDFName tag=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateMarkedContent("beginMarkedContent");
			PDFResources resources=interpreter.getResources();
            g.beginMarkedContent(tag);
		}
    }
    
	/**
	 * Handles BT. It is checked against text-object state and forwarded with no operands; ET
	 * further below is its partner in the same check category.
	 */
	private class beginText extends PDFOperator {
    	public beginText(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_beginText;
			interpreter.getChecker().checkStateTextObjects("beginText");
			PDFResources resources=interpreter.getResources();
            g.beginText();
		}
    }
    
	/**
	 * Handles BX. It takes no operands; the compatibility check runs under the name
	 * beginCompatibilitySection before the graphics call.
	 */
	private class beginCompatibilitySection extends PDFOperator {
    	public beginCompatibilitySection(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_beginCompatibilitySection;
			interpreter.getChecker().checkStateCompatibility("beginCompatibilitySection");
			PDFResources resources=interpreter.getResources();
            g.beginCompatibilitySection();
		}
    }
    
	/**
	 * Handles c with six numbers, two control points followed by the end point, passed to the
	 * graphics in the order they were pushed.
	 */
	private class curveto extends PDFOperator {
    	public curveto(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			// The guard that follows needs at least six entries. A longer stack is allowed, and
			// the extra entries below the top six are ignored.
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<6) throw interpreter.err("Operator "+CODE_curveto+" ("+NAME_curveto+") expects 6 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_curveto;
            // With the stack [10 20 30 40 50 60], each index is size-6+i, so x0=10 comes from
            // element 0 and y2=60 from element 5, the top. Any entry that is not a number aborts
            // the operator before the checker runs.
            PDFNumber x0=PDFNumber(operator,operands,6,0);
            PDFNumber y0=PDFNumber(operator,operands,6,1);
            PDFNumber x1=PDFNumber(operator,operands,6,2);
            PDFNumber y1=PDFNumber(operator,operands,6,3);
            PDFNumber x2=PDFNumber(operator,operands,6,4);
            PDFNumber y2=PDFNumber(operator,operands,6,5);
			// The path-construction check runs only after all six operands have parsed.
			interpreter.getChecker().checkStatePathConstruction("curveto");
			PDFResources resources=interpreter.getResources();
            g.curveto(x0,y0,x1,y1,x2,y2);
		}
    }
    
	/**
	 * Handles cm, forwarding six numbers a b c d x y to concat. The check is the
	 * special-graphics-state category, which q and Q also use.
	 */
	private class concat extends PDFOperator {
    	public concat(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<6) throw interpreter.err("Operator "+CODE_concat+" ("+NAME_concat+") expects 6 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_concat;
            // For "1 0 0 1 72 144 cm": a=1, b=0, c=0, d=1, x=72, y=144. Reading starts at size-6,
            // so on a stack of seven entries a comes from element 1.
            PDFNumber a=PDFNumber(operator,operands,6,0);
            PDFNumber b=PDFNumber(operator,operands,6,1);
            PDFNumber c=PDFNumber(operator,operands,6,2);
            PDFNumber d=PDFNumber(operator,operands,6,3);
            PDFNumber x=PDFNumber(operator,operands,6,4);
            PDFNumber y=PDFNumber(operator,operands,6,5);
			interpreter.getChecker().checkStateSpecialGraphicsState("concat");
			PDFResources resources=interpreter.getResources();
            g.concat(a,b,c,d,x,y);
		}
    }
    
	/**
	 * Handles CS. It takes one name, is checked under color state, and passes the resources along
	 * with the name.
	 */
	private class setStrokingColorSpace extends PDFOperator {
    	public setStrokingColorSpace(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setStrokingColorSpace+" ("+NAME_setStrokingColorSpace+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setStrokingColorSpace;
            // Only a token that parses to a PDFName is accepted; any other type throws
            // interpreter.err naming CS.
            PDFName colorspace=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateColor("setStrokingColorSpace");
			PDFResources resources=interpreter.getResources();
            g.setStrokingColorSpace(resources,colorspace);
		}
    }
    
	/**
	 * Handles cs, the filling counterpart of CS, with the same single-name operand, color check
	 * and resources argument.
	 */
	private class setFillingColorSpace extends PDFOperator {
    	public setFillingColorSpace(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setFillingColorSpace+" ("+NAME_setFillingColorSpace+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setFillingColorSpace;
            PDFName colorspace=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateColor("setFillingColorSpace");
			PDFResources resources=interpreter.getResources();
            g.setFillingColorSpace(resources,colorspace);
		}
    }
    
	/**
	 * Handles d, which takes two operands: the dash pattern, accepted as any parsed object, and
	 * above it the phase number.
	 */
	private class setdash extends PDFOperator {
    	public setdash(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_setdash+" ("+NAME_setdash+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setdash;
            // If the stack holds the pattern as one entry "[3 2]" with "0" above it, dashPattern
            // is read from element size-2 and dashPhase from size-1. The pattern is only required
            // to parse to a non-null object.
            PDFObject dashPattern=PDFObject(operator,operands,2,0);
            PDFNumber dashPhase=PDFNumber(operator,operands,2,1);
			// Line-style operators such as d, w, J, j, M, i, ri and gs share the
			// general-graphics-state check.
			interpreter.getChecker().checkStateGeneralGraphicsState("setdash");
			PDFResources resources=interpreter.getResources();
            g.setdash(dashPattern,dashPhase);
		}
    }
    
	/**
	 * Handles d0, which takes two numbers, width x then width y, and is checked under the Type 3
	 * font category.
	 */
	private class setcharwidth extends PDFOperator {
    	public setcharwidth(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_setcharwidth+" ("+NAME_setcharwidth+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setcharwidth;
            // For "1000 0 d0", widthx is 1000 from element size-2 and widthy is 0 from the top
            // entry.
            PDFNumber widthx=PDFNumber(operator,operands,2,0);
            PDFNumber widthy=PDFNumber(operator,operands,2,1);
			interpreter.getChecker().checkStateType3Fonts("setcharwidth");
			PDFResources resources=interpreter.getResources();
            g.setcharwidth(widthx,widthy);
		}
    }
    
	/**
	 * Handles d1 under the same Type 3 check as d0. It takes six numbers: the two widths followed
	 * by the box corners llx lly urx ury.
	 */
	private class setchachedevice extends PDFOperator {
    	public setchachedevice(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<6) throw interpreter.err("Operator "+CODE_setchachedevice+" ("+NAME_setchachedevice+") expects 6 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setchachedevice;
            // Indices run from size-6 for widthx to size-1 for ury. For example, the stack [500 0
            // 0 -10 480 700] gives widthx 500, lly -10 and ury 700.
            PDFNumber widthx=PDFNumber(operator,operands,6,0);
            PDFNumber widthy=PDFNumber(operator,operands,6,1);
            PDFNumber llx=PDFNumber(operator,operands,6,2);
            PDFNumber lly=PDFNumber(operator,operands,6,3);
            PDFNumber urx=PDFNumber(operator,operands,6,4);
            PDFNumber ury=PDFNumber(operator,operands,6,5);
			interpreter.getChecker().checkStateType3Fonts("setchachedevice");
			PDFResources resources=interpreter.getResources();
            g.setchachedevice(widthx,widthy,llx,lly,urx,ury);
		}
    }
    
	/**
	 * Handles Do, which takes one name. The graphics receives the current resources together with
	 * that name.
	 */
	private class doXObject extends PDFOperator {
    	public doXObject(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_doXObject+" ("+NAME_doXObject+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_doXObject;
            PDFName xobject=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateXObjects("doXObject");
			// The resources are read from the interpreter on each exec rather than cached like the
			// graphics, so a change of resources between operators is seen here.
			PDFResources resources=interpreter.getResources();
            g.doXObject(resources,xobject);
		}
    }
    
	/**
	 * Handles DP. Its operands have the same layout as BDC, a tag below a properties object, and
	 * it uses the same marked-content check, but it calls defineMarkedContentPointWithProperties.
	 */
	private class defineMarkedContentPointWithProperties extends PDFOperator {
    	public defineMarkedContentPointWithProperties(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_defineMarkedContentPointWithProperties+" ("+NAME_defineMarkedContentPointWithProperties+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_defineMarkedContentPointWithProperties;
            // The tag must be a name and sits one below the top entry; the properties object is
            // the top entry.
            PDFName tag=PDFName(operator,operands,2,0);
            PDFObject properties=PDFObject(operator,operands,2,1);
			interpreter.getChecker().checkStateMarkedContent("defineMarkedContentPointWithProperties");
			PDFResources resources=interpreter.getResources();
            g.defineMarkedContentPointWithProperties(resources,tag,properties);
		}
    }
    
	/**
	 * Handles EI, which takes one operand: the top stack entry, taken as a raw string without
	 * parsing, so the image data reaches the graphics as the text the stack holds.
	 */
	private class endInlineImage extends PDFOperator {
    	public endInlineImage(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_endInlineImage+" ("+NAME_endInlineImage+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_endInlineImage;
            // The String helper reads element size-numArgs, here size-1. It does no type check, so
            // this operand cannot raise a parse or type error.
            String imageData=String(operator,operands,1,0);
			interpreter.getChecker().checkStateInlineImages("endInlineImage");
			PDFResources resources=interpreter.getResources();
            g.endInlineImage(imageData);
		}
    }
    
	/**
	 * Handles EMC. It takes no operands and calls endMarkedContent after the marked-content check,
	 * which BMC, BDC, MP and DP also use.
	 */
	private class endMarkedContent extends PDFOperator {
    	public endMarkedContent(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_endMarkedContent;
			interpreter.getChecker().checkStateMarkedContent("endMarkedContent");
			PDFResources resources=interpreter.getResources();
            g.endMarkedContent();
		}
    }
    
	/**
	 * Handles ET. It runs the text-object check and forwards the call with no operands, mirroring
	 * BT.
	 */
	private class endText extends PDFOperator {
    	public endText(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_endText;
			interpreter.getChecker().checkStateTextObjects("endText");
			PDFResources resources=interpreter.getResources();
            g.endText();
		}
    }
    
	/**
	 * Handles EX, the closing partner of BX, under the same compatibility check.
	 */
	private class endCompatibilitySection extends PDFOperator {
    	public endCompatibilitySection(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_endCompatibilitySection;
			interpreter.getChecker().checkStateCompatibility("endCompatibilitySection");
			PDFResources resources=interpreter.getResources();
            g.endCompatibilitySection();
		}
    }
    
	/**
	 * Handles f. The constructor also stores this same instance under "F", so both tokens share
	 * one object and one cached graphics.
	 */
	private class fill extends PDFOperator {
    	public fill(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_fill;
			// The checker receives "fill" even when the token read was "F", because both keys lead
			// to this object.
			interpreter.getChecker().checkStatePathPainting("fill");
			PDFResources resources=interpreter.getResources();
            g.fill();
		}
    }
    
	/**
	 * Handles f*, the even-odd fill, with no operands and the path-painting check.
	 */
	private class eofill extends PDFOperator {
    	public eofill(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_eofill;
			interpreter.getChecker().checkStatePathPainting("eofill");
			PDFResources resources=interpreter.getResources();
            g.eofill();
		}
    }
    
	/**
	 * Handles G, which takes one number and forwards it with the resources to setStrokingGray.
	 */
	private class setStrokingGray extends PDFOperator {
    	public setStrokingGray(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setStrokingGray+" ("+NAME_setStrokingGray+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setStrokingGray;
            // For "0.5 G", gray is 0.5, parsed from the top entry. No 0 to 1 range check is made
            // here, so any number reaches the graphics.
            PDFNumber gray=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateColor("setStrokingGray");
			PDFResources resources=interpreter.getResources();
            g.setStrokingGray(resources,gray);
		}
    }
    
	/**
	 * Handles g, the filling counterpart of G, with the same operand, color check and resources
	 * argument.
	 */
	private class setFillingGray extends PDFOperator {
    	public setFillingGray(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setFillingGray+" ("+NAME_setFillingGray+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setFillingGray;
            PDFNumber gray=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateColor("setFillingGray");
			PDFResources resources=interpreter.getResources();
            g.setFillingGray(resources,gray);
		}
    }
    
	/**
	 * Handles gs. It takes one name and is checked as general graphics state rather than special
	 * graphics state; the name and resources are forwarded together.
	 */
	private class setGState extends PDFOperator {
    	public setGState(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setGState+" ("+NAME_setGState+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setGState;
            // For "/GS1 gs", the top entry must parse to a name; a number or string there throws
            // "The 1. operand of gs is not a PDFName".
            PDFName gstate=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setGState");
			PDFResources resources=interpreter.getResources();
            g.setGState(resources,gstate);
		}
    }
    
	/**
	 * Handles h. It runs the path-construction check with no operands and then calls closePath.
	 */
	private class closePath extends PDFOperator {
    	public closePath(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_closePath;
			interpreter.getChecker().checkStatePathConstruction("closePath");
			PDFResources resources=interpreter.getResources();
            g.closePath();
		}
    }
    
	/**
	 * Handles i, which takes one number under the general graphics-state check. Only the flatness
	 * value is passed on; the resources are not.
	 */
	private class setFlatness extends PDFOperator {
    	public setFlatness(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setFlatness+" ("+NAME_setFlatness+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setFlatness;
            PDFNumber flatness=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setFlatness");
			PDFResources resources=interpreter.getResources();
            g.setFlatness(flatness);
		}
    }
    
	/**
	 * Handles ID. Unlike the fixed-count operators it has no size guard, and it takes every entry
	 * on the operand stack as the inline image's entries.
	 */
	private class beginInlineImageData extends PDFOperator {
    	public beginInlineImageData(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_beginInlineImageData;
            // PDFArray ignores the numArgs and index of 0 and walks the stack from element 0. For
            // this token it also stores the array in interpreter.pst. For example, a stack holding
            // /W 4 /H 4 yields an array of four objects.
            PDFArray imageoperands=PDFArray(operator,operands,0,0);
			interpreter.getChecker().checkStateInlineImages("beginInlineImageData");
			PDFResources resources=interpreter.getResources();
            // The array and the resources are both passed, so the graphics receives the collected
            // image entries in stack order.
            g.beginInlineImageData(resources,imageoperands);
		}
    }
    
	/**
	 * Handles j, which takes one number for the join style.
	 */
	private class setLineJoin extends PDFOperator {
    	public setLineJoin(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setLineJoin+" ("+NAME_setLineJoin+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setLineJoin;
            // The value is passed as parsed, so a non-integer style such as 1.5 is not rejected
            // here.
            PDFNumber lineJoinStyle=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setLineJoin");
			PDFResources resources=interpreter.getResources();
            g.setLineJoin(lineJoinStyle);
		}
    }
    
	/**
	 * Handles J, which takes one number for the cap style, read and checked exactly like j.
	 */
	private class setLineCap extends PDFOperator {
    	public setLineCap(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setLineCap+" ("+NAME_setLineCap+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setLineCap;
            PDFNumber lineCapStyle=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setLineCap");
			PDFResources resources=interpreter.getResources();
            g.setLineCap(lineCapStyle);
		}
    }
    
	/**
	 * Handles K, which takes four numbers cyan, magenta, yellow and black and forwards them with
	 * the resources.
	 */
	private class setStrokingCMYKColor extends PDFOperator {
    	public setStrokingCMYKColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<4) throw interpreter.err("Operator "+CODE_setStrokingCMYKColor+" ("+NAME_setStrokingCMYKColor+") expects 4 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setStrokingCMYKColor;
            // For "0 0.5 1 0 K", cyan=0 comes from element size-4 and black=0 from the top. Each
            // component is parsed separately, so the message names the first failing position, for
            // example "The 3. operand of K".
            PDFNumber cyan=PDFNumber(operator,operands,4,0);
            PDFNumber magenta=PDFNumber(operator,operands,4,1);
            PDFNumber yellow=PDFNumber(operator,operands,4,2);
            PDFNumber black=PDFNumber(operator,operands,4,3);
			interpreter.getChecker().checkStateColor("setStrokingCMYKColor");
			PDFResources resources=interpreter.getResources();
            g.setStrokingCMYKColor(resources,cyan,magenta,yellow,black);
		}
    }
    
	/**
	 * Handles k, the filling counterpart of K, with the same four-number layout and color check.
	 */
	private class setFillingCMYKColor extends PDFOperator {
    	public setFillingCMYKColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<4) throw interpreter.err("Operator "+CODE_setFillingCMYKColor+" ("+NAME_setFillingCMYKColor+") expects 4 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setFillingCMYKColor;
            PDFNumber cyan=PDFNumber(operator,operands,4,0);
            PDFNumber magenta=PDFNumber(operator,operands,4,1);
            PDFNumber yellow=PDFNumber(operator,operands,4,2);
            PDFNumber black=PDFNumber(operator,operands,4,3);
			interpreter.getChecker().checkStateColor("setFillingCMYKColor");
			PDFResources resources=interpreter.getResources();
            g.setFillingCMYKColor(resources,cyan,magenta,yellow,black);
		}
    }
    
	/**
	 * Handles l, which takes two numbers, the end point of a straight segment.
	 */
	private class lineto extends PDFOperator {
    	public lineto(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_lineto+" ("+NAME_lineto+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_lineto;
            // For the stack [100 200], x0 is 100 from element 0 and y0 is 200 from element 1; a
            // longer stack shifts both indices up by the extra count.
            PDFNumber x0=PDFNumber(operator,operands,2,0);
            PDFNumber y0=PDFNumber(operator,operands,2,1);
			interpreter.getChecker().checkStatePathConstruction("lineto");
			PDFResources resources=interpreter.getResources();
            g.lineto(x0,y0);
		}
    }
    
	/**
	 * Handles m, which takes two numbers read like l, under the same path-construction check.
	 */
	private class moveto extends PDFOperator {
    	public moveto(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_moveto+" ("+NAME_moveto+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_moveto;
            PDFNumber x0=PDFNumber(operator,operands,2,0);
            PDFNumber y0=PDFNumber(operator,operands,2,1);
			interpreter.getChecker().checkStatePathConstruction("moveto");
			PDFResources resources=interpreter.getResources();
            g.moveto(x0,y0);
		}
    }
    
	/**
	 * Handles M, which takes one number for the miter limit, under the general graphics-state
	 * check.
	 */
	private class setMiterLimit extends PDFOperator {
    	public setMiterLimit(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setMiterLimit+" ("+NAME_setMiterLimit+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setMiterLimit;
            PDFNumber miterLimit=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setMiterLimit");
			PDFResources resources=interpreter.getResources();
            g.setMiterLimit(miterLimit);
		}
    }
    
	/**
	 * Handles MP, which takes one tag name. It is the point form of BMC and calls
	 * defineMarkedContentPoint.
	 */
	private class defineMarkedContentPoint extends PDFOperator {
    	public defineMarkedContentPoint(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_defineMarkedContentPoint+" ("+NAME_defineMarkedContentPoint+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_defineMarkedContentPoint;
            PDFName tag=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateMarkedContent("defineMarkedContentPoint");
			PDFResources resources=interpreter.getResources();
            g.defineMarkedContentPoint(tag);
		}
    }
    
	/**
	 * Handles n. It takes no operands and is checked as path painting, not path construction,
	 * although the graphics call is newPath.
	 */
	private class newPath extends PDFOperator {
    	public newPath(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_newPath;
			interpreter.getChecker().checkStatePathPainting("newPath");
			PDFResources resources=interpreter.getResources();
            g.newPath();
		}
    }
    
	/**
	 * Handles q. It takes no operands and uses the special-graphics-state check, as cm does.
	 */
	private class gSave extends PDFOperator {
    	public gSave(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_gSave;
			interpreter.getChecker().checkStateSpecialGraphicsState("gSave");
			PDFResources resources=interpreter.getResources();
            g.gSave();
		}
    }
    
	/**
	 * Handles Q, the partner of q, under the same check.
	 */
	private class gRestore extends PDFOperator {
    	public gRestore(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_gRestore;
			interpreter.getChecker().checkStateSpecialGraphicsState("gRestore");
			PDFResources resources=interpreter.getResources();
            g.gRestore();
		}
    }
    
	/**
	 * Handles re, which takes four numbers x, y, width and height.
	 */
	private class appendRectangle extends PDFOperator {
    	public appendRectangle(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<4) throw interpreter.err("Operator "+CODE_appendRectangle+" ("+NAME_appendRectangle+") expects 4 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_appendRectangle;
            // For "10 20 300 400 re": x=10, y=20, width=300, height=400. The values are not
            // checked for sign, so negative sizes pass through.
            PDFNumber x=PDFNumber(operator,operands,4,0);
            PDFNumber y=PDFNumber(operator,operands,4,1);
            PDFNumber width=PDFNumber(operator,operands,4,2);
            PDFNumber height=PDFNumber(operator,operands,4,3);
			interpreter.getChecker().checkStatePathConstruction("appendRectangle");
			PDFResources resources=interpreter.getResources();
            g.appendRectangle(x,y,width,height);
		}
    }
    
	/**
	 * Handles RG, which takes three numbers red, green and blue and forwards them with the
	 * resources.
	 */
	private class setStrokingRGBColor extends PDFOperator {
    	public setStrokingRGBColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<3) throw interpreter.err("Operator "+CODE_setStrokingRGBColor+" ("+NAME_setStrokingRGBColor+") expects 3 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setStrokingRGBColor;
            // For "1 0 0 RG", red is read from element size-3, green from size-2 and blue from the
            // top.
            PDFNumber red=PDFNumber(operator,operands,3,0);
            PDFNumber green=PDFNumber(operator,operands,3,1);
            PDFNumber blue=PDFNumber(operator,operands,3,2);
			interpreter.getChecker().checkStateColor("setStrokingRGBColor");
			PDFResources resources=interpreter.getResources();
            g.setStrokingRGBColor(resources,red,green,blue);
		}
    }
    
	/**
	 * Handles rg, the filling counterpart of RG, with the same three-number layout.
	 */
	private class setFillingRGBColor extends PDFOperator {
    	public setFillingRGBColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<3) throw interpreter.err("Operator "+CODE_setFillingRGBColor+" ("+NAME_setFillingRGBColor+") expects 3 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setFillingRGBColor;
            PDFNumber red=PDFNumber(operator,operands,3,0);
            PDFNumber green=PDFNumber(operator,operands,3,1);
            PDFNumber blue=PDFNumber(operator,operands,3,2);
			interpreter.getChecker().checkStateColor("setFillingRGBColor");
			PDFResources resources=interpreter.getResources();
            g.setFillingRGBColor(resources,red,green,blue);
		}
    }
    
	/**
	 * Handles ri, which takes one name for the rendering intent; unlike CS or gs, no resources are
	 * passed.
	 */
	private class setColorRenderingIntent extends PDFOperator {
    	public setColorRenderingIntent(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setColorRenderingIntent+" ("+NAME_setColorRenderingIntent+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setColorRenderingIntent;
            PDFName intent=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setColorRenderingIntent");
			PDFResources resources=interpreter.getResources();
            g.setColorRenderingIntent(intent);
		}
    }
    
	/**
	 * Handles s. It takes no operands and calls closePathAndStroke after the path-painting check.
	 */
	private class closePathAndStroke extends PDFOperator {
    	public closePathAndStroke(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_closePathAndStroke;
			interpreter.getChecker().checkStatePathPainting("closePathAndStroke");
			PDFResources resources=interpreter.getResources();
            g.closePathAndStroke();
		}
    }
    
	/**
	 * Handles S. It takes no operands and calls stroke; the only difference from s is the graphics
	 * method.
	 */
	private class stroke extends PDFOperator {
    	public stroke(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_stroke;
			interpreter.getChecker().checkStatePathPainting("stroke");
			PDFResources resources=interpreter.getResources();
            g.stroke();
		}
    }
    
	/**
	 * Handles SC. It takes a variable number of components, so there is no size guard and the
	 * whole stack is collected into one array.
	 */
	private class setStrokingColor extends PDFOperator {
    	public setStrokingColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_setStrokingColor;
            // With the stack [0.2 0.4 0.6], color becomes an array of three numbers in that order.
            // An empty stack gives an empty array, and elements are not type-checked.
            PDFArray color=PDFArray(operator,operands,0,0);
			interpreter.getChecker().checkStateColor("setStrokingColor");
			PDFResources resources=interpreter.getResources();
            // Unlike SCN, SC does not receive the resources.
            g.setStrokingColor(color);
		}
    }
    
	/**
	 * Handles sc, the filling counterpart of SC, which collects the whole stack into an array in
	 * the same way.
	 */
	private class setFillingColor extends PDFOperator {
    	public setFillingColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_setFillingColor;
            PDFArray color=PDFArray(operator,operands,0,0);
			interpreter.getChecker().checkStateColor("setFillingColor");
			PDFResources resources=interpreter.getResources();
            g.setFillingColor(color);
		}
    }
    
	/**
	 * Handles SCN. Like SC it collects every stack entry, but it also passes the resources,
	 * because a trailing pattern name may be among the entries.
	 */
	private class setSpecialStrokingColor extends PDFOperator {
    	public setSpecialStrokingColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_setSpecialStrokingColor;
            // For "0.5 /P1 SCN" with only those two entries on the stack, color holds the number
            // followed by the name, each parsed but with no type required.
            PDFArray color=PDFArray(operator,operands,0,0);
			interpreter.getChecker().checkStateColor("setSpecialStrokingColor");
			PDFResources resources=interpreter.getResources();
            g.setSpecialStrokingColor(resources,color);
		}
    }
    
	/**
	 * Handles scn, the filling counterpart of SCN, with the same whole-stack array and resources
	 * argument.
	 */
	private class setSpecialFillingColor extends PDFOperator {
    	public setSpecialFillingColor(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_setSpecialFillingColor;
            PDFArray color=PDFArray(operator,operands,0,0);
			interpreter.getChecker().checkStateColor("setSpecialFillingColor");
			PDFResources resources=interpreter.getResources();
            g.setSpecialFillingColor(resources,color);
		}
    }
    
	/**
	 * Handles sh, which takes one shading name and is checked under the shading-pattern category,
	 * which no other operator here uses.
	 */
	private class shadingFill extends PDFOperator {
    	public shadingFill(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_shadingFill+" ("+NAME_shadingFill+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_shadingFill;
            // The name is passed with the resources to shadingFill; a non-name top entry fails the
            // PDFName check.
            PDFName shadingName=PDFName(operator,operands,1,0);
			interpreter.getChecker().checkStateShadingPatterns("shadingFill");
			PDFResources resources=interpreter.getResources();
            g.shadingFill(resources,shadingName);
		}
    }
    
	/**
	 * Handles T*. It takes no operands and is checked as text positioning, the category Td, TD and
	 * Tm also use.
	 */
	private class textMoveToNextLine extends PDFOperator {
    	public textMoveToNextLine(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_textMoveToNextLine;
			interpreter.getChecker().checkStateTextPositioning("textMoveToNextLine");
			PDFResources resources=interpreter.getResources();
            g.textMoveToNextLine();
		}
    }
    
	/**
	 * Handles Tc, which takes one number under the text-state check.
	 */
	private class setCharacterSpacing extends PDFOperator {
    	public setCharacterSpacing(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setCharacterSpacing+" ("+NAME_setCharacterSpacing+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setCharacterSpacing;
            // For "0.25 Tc", characterSpacing is 0.25 from the top entry; negative values are
            // accepted unchanged.
            PDFNumber characterSpacing=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateTextState("setCharacterSpacing");
			PDFResources resources=interpreter.getResources();
            g.setCharacterSpacing(characterSpacing);
		}
    }
    
	/**
	 * Handles TD, which takes two offsets tx and ty. It uses the same positioning check as Td but
	 * calls moveToNextLineAndSetTextLead.
	 */
	private class moveToNextLineAndSetTextLead extends PDFOperator {
    	public moveToNextLineAndSetTextLead(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_moveToNextLineAndSetTextLead+" ("+NAME_moveToNextLineAndSetTextLead+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_moveToNextLineAndSetTextLead;
            // For the stack [0 -14], tx=0 comes from element size-2 and ty=-14 from the top.
            PDFNumber tx=PDFNumber(operator,operands,2,0);
            PDFNumber ty=PDFNumber(operator,operands,2,1);
			interpreter.getChecker().checkStateTextPositioning("moveToNextLineAndSetTextLead");
			PDFResources resources=interpreter.getResources();
            g.moveToNextLineAndSetTextLead(tx,ty);
		}
    }
    
	/**
	 * Handles Td, which takes two offsets read exactly like TD but forwarded to moveToNextLine.
	 */
	private class moveToNextLine extends PDFOperator {
    	public moveToNextLine(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_moveToNextLine+" ("+NAME_moveToNextLine+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_moveToNextLine;
            PDFNumber tx=PDFNumber(operator,operands,2,0);
            PDFNumber ty=PDFNumber(operator,operands,2,1);
			interpreter.getChecker().checkStateTextPositioning("moveToNextLine");
			PDFResources resources=interpreter.getResources();
            g.moveToNextLine(tx,ty);
		}
    }
    
	/**
	 * Handles Tf, which takes a font name followed by a size number, checked under text state, and
	 * forwards both with the resources.
	 */
	private class selectFont extends PDFOperator {
    	public selectFont(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<2) throw interpreter.err("Operator "+CODE_selectFont+" ("+NAME_selectFont+") expects 2 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_selectFont;
            // For "/F1 12 Tf", font is /F1 from element size-2 and fontSize is 12 from the top.
            // Swapping them fails, because 12 is not a PDFName.
            PDFName font=PDFName(operator,operands,2,0);
            PDFNumber fontSize=PDFNumber(operator,operands,2,1);
			interpreter.getChecker().checkStateTextState("selectFont");
			PDFResources resources=interpreter.getResources();
            g.selectFont(resources,font,fontSize);
		}
    }
    
	/**
	 * Handles Tj, which takes one string operand under the text-showing check.
	 */
	private class showText extends PDFOperator {
    	public showText(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_showText+" ("+NAME_showText+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_showText;
            // The top entry must parse to a PDFString; a name or number there throws "The 1.
            // operand of Tj is not a PDFString".
            PDFString text=PDFString(operator,operands,1,0);
			interpreter.getChecker().checkStateTextShowing("showText");
			PDFResources resources=interpreter.getResources();
            g.showText(text);
		}
    }
    
	/**
	 * Handles TJ, which takes one operand accepted as any parsed object, so the mixed array of
	 * strings and adjustments is not checked element by element here.
	 */
	private class showTextWithGlyphPositioning extends PDFOperator {
    	public showTextWithGlyphPositioning(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_showTextWithGlyphPositioning+" ("+NAME_showTextWithGlyphPositioning+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_showTextWithGlyphPositioning;
            // If the array is stored as a single stack entry, it is parsed in one step from
            // element size-1.
            PDFObject array=PDFObject(operator,operands,1,0);
			interpreter.getChecker().checkStateTextShowing("showTextWithGlyphPositioning");
			PDFResources resources=interpreter.getResources();
            g.showTextWithGlyphPositioning(array);
		}
    }
    
	/**
	 * Handles TL, which takes one number, the leading, under the text-state check.
	 */
	private class setTextLeading extends PDFOperator {
    	public setTextLeading(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setTextLeading+" ("+NAME_setTextLeading+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setTextLeading;
            PDFNumber textLeading=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateTextState("setTextLeading");
			PDFResources resources=interpreter.getResources();
            g.setTextLeading(textLeading);
		}
    }
    
	/**
	 * Handles Tm, which takes six numbers a to f under the text-positioning check.
	 */
	private class setTextMatrix extends PDFOperator {
    	public setTextMatrix(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<6) throw interpreter.err("Operator "+CODE_setTextMatrix+" ("+NAME_setTextMatrix+") expects 6 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setTextMatrix;
            // For "1 0 0 1 50 700 Tm": a=1, d=1, e=50, f=700, read from size-6 up to the top.
            PDFNumber a=PDFNumber(operator,operands,6,0);
            PDFNumber b=PDFNumber(operator,operands,6,1);
            PDFNumber c=PDFNumber(operator,operands,6,2);
            PDFNumber d=PDFNumber(operator,operands,6,3);
            PDFNumber e=PDFNumber(operator,operands,6,4);
            PDFNumber f=PDFNumber(operator,operands,6,5);
			interpreter.getChecker().checkStateTextPositioning("setTextMatrix");
			PDFResources resources=interpreter.getResources();
            g.setTextMatrix(a,b,c,d,e,f);
		}
    }
    
	/**
	 * Handles Tr, which takes one number for the rendering mode, passed as parsed without a range
	 * check.
	 */
	private class setTextRenderingMode extends PDFOperator {
    	public setTextRenderingMode(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setTextRenderingMode+" ("+NAME_setTextRenderingMode+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setTextRenderingMode;
            PDFNumber textRenderingMode=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateTextState("setTextRenderingMode");
			PDFResources resources=interpreter.getResources();
            g.setTextRenderingMode(textRenderingMode);
		}
    }
    
	/**
	 * Handles Ts, which takes one number for the rise, under the text-state check.
	 */
	private class setTextRise extends PDFOperator {
    	public setTextRise(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setTextRise+" ("+NAME_setTextRise+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setTextRise;
            PDFNumber textRise=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateTextState("setTextRise");
			PDFResources resources=interpreter.getResources();
            g.setTextRise(textRise);
		}
    }
    
	/**
	 * Handles Tw, which takes one number for the word spacing, under the text-state check.
	 */
	private class setWordSpacing extends PDFOperator {
    	public setWordSpacing(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setWordSpacing+" ("+NAME_setWordSpacing+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setWordSpacing;
            PDFNumber wordSpacing=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateTextState("setWordSpacing");
			PDFResources resources=interpreter.getResources();
            g.setWordSpacing(wordSpacing);
		}
    }
    
	/**
	 * Handles Tz, which takes one number for the horizontal scaling. For "90 Tz" the graphics
	 * receives 90 as parsed.
	 */
	private class setHorizontalTextScaling extends PDFOperator {
    	public setHorizontalTextScaling(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setHorizontalTextScaling+" ("+NAME_setHorizontalTextScaling+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setHorizontalTextScaling;
            PDFNumber horizontalTextScaling=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateTextState("setHorizontalTextScaling");
			PDFResources resources=interpreter.getResources();
            g.setHorizontalTextScaling(horizontalTextScaling);
		}
    }
    
	/**
	 * Handles v, which takes four numbers: the second control point followed by the end point.
	 */
	private class curveToWithoutControllpoint1 extends PDFOperator {
    	public curveToWithoutControllpoint1(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<4) throw interpreter.err("Operator "+CODE_curveToWithoutControllpoint1+" ("+NAME_curveToWithoutControllpoint1+") expects 4 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_curveToWithoutControllpoint1;
            // For the stack [10 20 30 40], x2=10 and y2=20 come from elements 0 and 1, and x3=30
            // and y3=40 from elements 2 and 3.
            PDFNumber x2=PDFNumber(operator,operands,4,0);
            PDFNumber y2=PDFNumber(operator,operands,4,1);
            PDFNumber x3=PDFNumber(operator,operands,4,2);
            PDFNumber y3=PDFNumber(operator,operands,4,3);
			interpreter.getChecker().checkStatePathConstruction("curveToWithoutControllpoint1");
			PDFResources resources=interpreter.getResources();
            g.curveToWithoutControllpoint1(x2,y2,x3,y3);
		}
    }
    
	/**
	 * Handles w, which takes one number for the line width, under the general graphics-state
	 * check.
	 */
	private class setLineWidth extends PDFOperator {
    	public setLineWidth(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_setLineWidth+" ("+NAME_setLineWidth+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_setLineWidth;
            PDFNumber lineWidth=PDFNumber(operator,operands,1,0);
			interpreter.getChecker().checkStateGeneralGraphicsState("setLineWidth");
			PDFResources resources=interpreter.getResources();
            g.setLineWidth(lineWidth);
		}
    }
    
	/**
	 * Handles W. It takes no operands and is checked under the clipping-path category, which only
	 * W and W* use.
	 */
	private class setClip extends PDFOperator {
    	public setClip(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_setClip;
			interpreter.getChecker().checkStateClippingPaths("setClip");
			PDFResources resources=interpreter.getResources();
            g.setClip();
		}
    }
    
	/**
	 * Handles W*, the even-odd clip, with the same check as W.
	 */
	private class setEOClip extends PDFOperator {
    	public setEOClip(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
			//None
			//Go on...
			String operator=CODE_setEOClip;
			interpreter.getChecker().checkStateClippingPaths("setEOClip");
			PDFResources resources=interpreter.getResources();
            g.setEOClip();
		}
    }
    
	/**
	 * Handles y, which takes four numbers: the first control point followed by the end point. It
	 * differs from v in which control point is given.
	 */
	private class curveToWithoutControllpoint2 extends PDFOperator {
    	public curveToWithoutControllpoint2(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<4) throw interpreter.err("Operator "+CODE_curveToWithoutControllpoint2+" ("+NAME_curveToWithoutControllpoint2+") expects 4 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_curveToWithoutControllpoint2;
            // For "10 20 30 40 y", x1=10 and y1=20 form the control point, and x3=30 and y3=40 the
            // end point.
            PDFNumber x1=PDFNumber(operator,operands,4,0);
            PDFNumber y1=PDFNumber(operator,operands,4,1);
            PDFNumber x3=PDFNumber(operator,operands,4,2);
            PDFNumber y3=PDFNumber(operator,operands,4,3);
			interpreter.getChecker().checkStatePathConstruction("curveToWithoutControllpoint2");
			PDFResources resources=interpreter.getResources();
            g.curveToWithoutControllpoint2(x1,y1,x3,y3);
		}
    }
    
	/**
	 * Handles the single-quote operator, which takes one string under the text-showing check.
	 */
	private class moveToNextLineAndShowText extends PDFOperator {
    	public moveToNextLineAndShowText(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<1) throw interpreter.err("Operator "+CODE_moveToNextLineAndShowText+" ("+NAME_moveToNextLineAndShowText+") expects 1 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_moveToNextLineAndShowText;
            // The top entry must parse to a PDFString, as for Tj.
            PDFString text=PDFString(operator,operands,1,0);
			interpreter.getChecker().checkStateTextShowing("moveToNextLineAndShowText");
			PDFResources resources=interpreter.getResources();
            g.moveToNextLineAndShowText(text);
		}
    }
    
	/**
	 * Handles the double-quote operator, which takes three operands: word spacing, character
	 * spacing and then the string.
	 */
	private class moveToNextLineAndShowTextWithNewSpacing extends PDFOperator {
    	public moveToNextLineAndShowTextWithNewSpacing(PDFInterpreter interpreter) {
			super(interpreter);
		}
    	private PDFGraphics g=null;
    	private PDFGraphics getGraphics() throws Exception {
    		if (g==null) g=((PDFCopyInterpreter)interpreter).getGraphics();
    		return g;
    	}
    	@Override
    	public void exec() throws Exception {
			Stack operands=interpreter.getOPStack();
			PDFGraphics g=getGraphics();
			//Operator checking
            if (operands.size()<3) throw interpreter.err("Operator "+CODE_moveToNextLineAndShowTextWithNewSpacing+" ("+NAME_moveToNextLineAndShowTextWithNewSpacing+") expects 3 operand(s) but got "+operands.size());
			//Go on...
			String operator=CODE_moveToNextLineAndShowTextWithNewSpacing;
            // For the stack [2 1 (Hi)], aw=2 comes from element size-3, ac=1 from size-2, and text
            // is (Hi) from the top. A string in one of the first two positions fails the number
            // check.
            PDFNumber aw=PDFNumber(operator,operands,3,0);
            PDFNumber ac=PDFNumber(operator,operands,3,1);
            PDFString text=PDFString(operator,operands,3,2);
			// All three operands are parsed before this check, as in the other operators.
			interpreter.getChecker().checkStateTextShowing("moveToNextLineAndShowTextWithNewSpacing");
			PDFResources resources=interpreter.getResources();
            g.moveToNextLineAndShowTextWithNewSpacing(aw,ac,text);
		}
    }
    
	/**
	 * Parses the entry at size-numArgs+index and requires a PDFNumber; the error message shows the
	 * 1-based position index+1. For example, curveto with a stack of eight entries and index 3
	 * reads element 5. The stack is only read here, never popped.
	 */
	private PDFNumber PDFNumber(String operator,Stack opstack,int numArgs,int index) throws PDFException {
        // The cast requires the stack to hold unparsed strings; a non-String entry throws
        // ClassCastException instead of a PDF error.
        String c=(String)opstack.elementAt(opstack.size()-numArgs+index);
        PDFObject obj=PDF.parseObject(c);
        // instanceof is false for null too, so a token that parseObject turns into null is
        // rejected here as well.
        if (!(obj instanceof PDFNumber)) {
            throw interpreter.err("The "+(index+1)+". operand of "+operator+" is not a PDFNumber: "+c);
        }
        return (PDFNumber)obj;
    }
    
	/**
	 * Reads the entry the same way as PDFNumber, but requires a PDFString. Tj, the single-quote
	 * and double-quote operators use it.
	 */
	private PDFString PDFString(String operator,Stack opstack,int numArgs,int index) throws PDFException {
        String c=(String)opstack.elementAt(opstack.size()-numArgs+index);
        PDFObject obj=PDF.parseObject(c);
        // The message includes the raw token c, so the unparsed text appears in the error.
        if (!(obj instanceof PDFString)) {
            throw interpreter.err("The "+(index+1)+". operand of "+operator+" is not a PDFString: "+c);
        }
        return (PDFString)obj;
    }
   
	/**
	 * Accepts any parsed object. Every PDFObject passes the instanceof test, so the check rejects
	 * only a null result from parseObject.
	 */
	private PDFObject PDFObject(String operator,Stack opstack,int numArgs,int index) throws PDFException {
        String c=(String)opstack.elementAt(opstack.size()-numArgs+index);
        PDFObject obj=PDF.parseObject(c);
        if (!(obj instanceof PDFObject)) {
            throw interpreter.err("The "+(index+1)+". operand of "+operator+" is not a PDFObject: "+c);
        }
        return obj;
    }
    
	/**
	 * Reads the entry the same way as PDFNumber, but requires a PDFName. Operators that refer to
	 * resources by name, such as Do, gs, sh and Tf, rely on it.
	 */
	private PDFName PDFName(String operator,Stack opstack,int numArgs,int index) throws PDFException {
        String c=(String)opstack.elementAt(opstack.size()-numArgs+index);
        PDFObject obj=PDF.parseObject(c);
        if (!(obj instanceof PDFName)) {
            throw interpreter.err("The "+(index+1)+". operand of "+operator+" is not a PDFName: "+c);
        }
        return (PDFName)obj;
    }
    
	/**
	 * Builds one array from every stack entry, bottom first, and ignores numArgs and index. This
	 * is how SC, sc, SCN, scn and ID receive a variable number of operands.
	 */
	private PDFArray PDFArray(String operator,Stack opstack,int numArgs,int index) throws PDFException {
        // A fresh array is built on each call, so results from one exec are not shared with the
        // next.
        PDFArray a=new PDFArray();
        // Element 0 is the oldest entry, so the array order matches the order the operands
        // appeared in the stream: the stack [0.1 0.2 0.3] for sc gives [0.1 0.2 0.3].
        for (int i=0;i<opstack.size();i++) {
            String c=(String)opstack.elementAt(i);
            // Each entry is parsed but not type-checked, and a null parse result is passed to put
            // unchanged.
            a.put(PDF.parseObject(c));
        }
        // Only ID stores the collected array on the interpreter's pst; the color operators get the
        // array without that side effect.
        if (operator.equals(CODE_beginInlineImageData)) {
        	//Set inlineimagedata in pst
        	interpreter.pst.setInlineImageData(a);
        }
        return a;
    }
    
    /**
     * Returns the raw string at size-numArgs without parsing. EI calls it with numArgs 1, so it
     * gets the top entry.
     */
    private String String(String operator,Stack opstack,int numArgs,int index) throws PDFException {
        return (String)opstack.elementAt(opstack.size()-numArgs);
    }
	
	/**
	 * Wraps the entry at size-numArgs in a new PDFStream by writing that string's bytes through
	 * the stream's output stream.
	 */
	private PDFStream PDFStream(String operator,Stack opstack,int numArgs,int index) throws PDFException {
    	PDFStream result=new PDFStream();
    	try {
            OutputStream os=result.createOutputStream();
            String c=(String)opstack.elementAt(opstack.size()-numArgs);
            // getBytes() encodes with the platform default charset.
            os.write(c.getBytes());
            // The stream is closed inside the try, so an IOException from close is rewrapped like
            // one from write.
            os.close();
    	} catch (IOException ioe) {
    		// The IOException is rethrown as a PDFException carrying its message, and
    		// addOriginalException keeps the cause attached.
    		PDFException pdfe=new PDFException(ioe.getLocalizedMessage());
    		pdfe.addOriginalException(ioe);
    		throw pdfe;
    	}
        return result;
    }
}
