package de.ralvimex.std.pdf;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.content.ops.Operators;
import de.ralvimex.std.pdf.interpreter.PDFCopyOperatorDict;
import de.ralvimex.std.pdf.interpreter.PDFStreamTokenizer;
import de.ralvimex.std.pdf.objects.InlineImage;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The content stream tokenizer, inline image data and the operator table it is parsed with.
 */
class ContentStreamTokenizerTest {

	private static List<String> tokens(String stream) throws Exception {
		PDFStreamTokenizer tk = new PDFStreamTokenizer(new PDFResources(),
				new BufferedInputStream(new ByteArrayInputStream(stream.getBytes("ISO-8859-1"))));
		List<String> result = new ArrayList<>();
		int t;
		while ((t = tk.nextToken()) != PDFStreamTokenizer.TK_EOF) {
			result.add(t + ":" + tk.getValue());
		}
		return result;
	}

	@Test
	void operatorsOperandsAndStringsAreTokenized() throws Exception {
		List<String> t = tokens("q 0.5 g /F1 12 Tf (a\\)b(c)) Tj <41 42> Tj [(x) -20] TJ Q");
		int op = PDFStreamTokenizer.TK_OP, num = PDFStreamTokenizer.TK_NUMBER,
				name = PDFStreamTokenizer.TK_NAME, str = PDFStreamTokenizer.TK_STRING;
		assertEquals(List.of(op + ":q", num + ":0.5", op + ":g", name + ":/F1", num + ":12", op + ":Tf",
				str + ":(a\\)b(c))", op + ":Tj", str + ":<41 42>", op + ":Tj",
				PDFStreamTokenizer.TK_BEGINARRAY + ":[", str + ":(x)", num + ":-20",
				PDFStreamTokenizer.TK_ENDARRAY + ":]", op + ":TJ", op + ":Q"), t);
	}

	@Test
	void inlineImageDataStopBeforeEI() throws Exception {
		PDFArray header = new PDFArray();
		header.put(InlineImage.WIDTH);
		header.put(new de.ralvimex.std.pdf.objects.PDFInteger(2));
		header.put(InlineImage.HEIGHT);
		header.put(new de.ralvimex.std.pdf.objects.PDFInteger(2));
		header.put(InlineImage.BITSPERCOMPONENT);
		header.put(new de.ralvimex.std.pdf.objects.PDFInteger(8));
		header.put(InlineImage.COLORSPACE);
		header.put(new de.ralvimex.std.pdf.objects.PDFName("G"));
		// the stream stands on the first data byte, as the tokenizer leaves it after "ID ";
		// unfiltered data are read by their size, even when they contain " EI "
		byte[] data = "\u0020EI \u0004 EI Q".getBytes("ISO-8859-1");
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(data));
		InlineImage image = new InlineImage(null, header);
		image.readData(in);
		assertArrayEquals(" EI ".getBytes("ISO-8859-1"), image.getData());

		// filtered data end at white space, EI and white space
		header.put(InlineImage.FILTER);
		header.put(new de.ralvimex.std.pdf.objects.PDFName("AHx"));
		in = new BufferedInputStream(new ByteArrayInputStream("4142EIx43>\nEI Q".getBytes("ISO-8859-1")));
		image = new InlineImage(null, header);
		image.readData(in);
		assertEquals("4142EIx43>", new String(image.getData(), "ISO-8859-1"));
		assertEquals('\n', in.read());
		assertEquals('E', in.read());
	}

	@Test
	void everyInterpreterOperatorIsInTheOperatorTable() throws Exception {
		Operators operators = Operators.getInstance();
		int n = 0;
		for (Field f : PDFCopyOperatorDict.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("NAME_")) {
				String name = (String) f.get(null);
				Operator op = operators.getOperator(name);
				assertNotNull(op, name);
				String code = (String) PDFCopyOperatorDict.class.getField("CODE_" + name).get(null);
				assertEquals(code, op.getCode(), name);
				n++;
			}
		}
		assertEquals(72, n);
		// the resource categories the resolvers rely on
		assertEquals("Font", operators.getOperator("selectFont").getResource());
		assertFalse(operators.getOperator("doXObject").isResourceImplicit());
		assertTrue(operators.getOperator("beginMarkedContentWithPropertyList").isResourceImplicit());
		assertTrue(operators.getOperator("setSpecialFillingColor").isResourceImplicit());
		assertEquals("LC", operators.getOperator("setLineCap").getGstatemap());
	}
}
