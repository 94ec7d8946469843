package de.ralvimex.std.pdf;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObjectFactory;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

import org.junit.jupiter.api.Test;

/**
 * The rules of the object classes the parser and the writer rest on.
 */
class PDFObjectsTest {

	@Test
	void literalAndHexStringsAreDecoded() throws Exception {
		assertEquals("a(b)c", PDFString.decodePDF("(a\\(b\\)c)"));
		assertEquals("x\ny\t\u0007z", PDFString.decodePDF("(x\\ny\\t\\7z)"));
		assertEquals("AB\u00e9", PDFString.decodePDF("(AB\\351)"));
		assertEquals("ab", PDFString.decodePDF("(a\\\nb)"));
		assertEquals("a\nb", PDFString.decodePDF("(a\r\nb)"));
		assertEquals("AB", PDFString.decodePDF("<41 42>"));
		assertEquals("A\u0050", PDFString.decodePDF("<415>"));
	}

	@Test
	void stringsAreWrittenSoThatTheParserReadsThemBack() throws Exception {
		String value = "(x) \\ \u0000\u00ff\n";
		PDFString s = new PDFString(value);
		String written = s.toString();
		assertTrue(written.startsWith("(") && written.endsWith(")"));
		assertEquals(value, PDFString.decodePDF(written));
		PDFObject parsed = PDF.parseObject(written);
		assertEquals(s, parsed);
		assertEquals("\u00fc", PDFString.getJavaString(new PDFString(new byte[] { (byte) 0xFE, (byte) 0xFF, 0, (byte) 0xFC })));
	}

	@Test
	void deepCopyFollowsACycleOnceAndKeepsIt() throws Exception {
		PDF pdf = new PDF();
		PDFDictionary node = new PDFDictionary();
		PDFDictionary kid = new PDFDictionary();
		PDFReference nodeRef = pdf.createNewReference(node);
		node.put(new PDFName("Kids"), new PDFArray(new PDFObject[] {pdf.createNewReference(kid)}));
		kid.put(PDFName.PARENT, nodeRef);
		PDFDictionary copy = (PDFDictionary) ((PDFReference) PDFDeepCopy.deepCopy(pdf, nodeRef)).resolve();
		PDFDictionary kidCopy = (PDFDictionary) ((PDFArray) copy.get(new PDFName("Kids"))).get(0);
		assertNotSame(node, copy);
		assertNotSame(kid, kidCopy);
		assertSame(copy, kidCopy.get(PDFName.PARENT));
	}

	/** An Indexed colour space of two entries over base, with the given lookup bytes. */
	private static PDFIndexedColorSpace indexed(PDFName base, String lookup) throws Exception {
		PDFArray a = new PDFArray();
		a.put(PDFName.INDEXED);
		a.put(base);
		a.put(new PDFInteger(1));
		a.put(new PDFString(lookup));
		return new PDFIndexedColorSpace(a);
	}

	@Test
	void indexedColourSpaceReadsItsNewLookupTable() throws Exception {
		PDFIndexedColorSpace cs = indexed(PDFName.DEVICEGRAY, "\u0000\u00ff");
		cs.setLookupTable(PDFBaseColorSpace.DEVICECMYK, new byte[] {0, 0, 0, 0, 0, (byte) 255, (byte) 255, 0});
		PDFArray red = cs.getCMYKColor(new PDFInteger(1));
		assertEquals(4, red.size());
		assertEquals(1.0, ((PDFNumber) red.get(1)).getDouble(), 1e-9);
	}

	@Test
	void labColourIsConvertedAsLabAndNotAsRgb() throws Exception {
		PDFBaseColorSpace lab = new PDFBaseColorSpace(PDFName.LAB);
		PDFArray white = new PDFArray(new PDFObject[] {new PDFInteger(100), new PDFInteger(0), new PDFInteger(0)});
		PDFArray cmyk = lab.getCMYKColor(white);
		for (int i = 0; i < 4; i++) {
			assertEquals(0.0, ((PDFNumber) cmyk.get(i)).getDouble(), 0.05, "component " + i);
		}
		assertTrue(new de.ralvimex.std.pdf.color.PDFColor(lab, white).isWhite());
	}

	@Test
	void iccBasedColourSpacesAreSharedWhileInUseAndThenReleased() throws Exception {
		PDFArray array = new PDFArray(new PDFObject[] {PDFName.ICCBASED, new PDFName("Profile")});
		PDFColorSpace cs = PDFColorSpaceFactory.createColorSpace(array);
		assertSame(cs, PDFColorSpaceFactory.createColorSpace(new PDFArray(new PDFObject[] {PDFName.ICCBASED, new PDFName("Profile")})));
		java.lang.ref.WeakReference<PDFArray> released = new java.lang.ref.WeakReference<>(array);
		array = null;
		cs = null;
		for (int i = 0; i < 50 && released.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(released.get());
	}

	@Test
	void sixByteToUnicodeDestinationKeepsItsBytesApart() throws Exception {
		String cmap = "/CIDInit /ProcSet findresource begin 12 dict begin begincmap\n"
				+ "1 begincodespacerange <0000> <FFFF> endcodespacerange\n"
				+ "2 beginbfchar <0001> <006600660069> <0002> <0041> endbfchar\n"
				+ "endcmap end end\n";
		de.ralvimex.std.pdf.objects.CMap map = new de.ralvimex.std.pdf.objects.CMap(
				new de.ralvimex.std.pdf.objects.PDFStream(cmap.getBytes("ISO-8859-1")));
		assertEquals("Ai", map.bytesToString(new byte[] {0, 2, 0, 1}));
	}

	@Test
	void resourcesGiveOneNamePerObject() throws Exception {
		PDFResources res = new PDFResources();
		PDFDictionary gs1 = new PDFDictionary();
		gs1.put(new PDFName("OP"), de.ralvimex.std.pdf.objects.PDFBoolean.TRUE);
		PDFName n1 = res.putResource(PDFResources.KEY_ExtGState, gs1);
		PDFDictionary gs2 = new PDFDictionary(gs1);
		assertEquals(n1, res.putResource(PDFResources.KEY_ExtGState, gs2), "an equal object keeps its name");
		PDFName n2 = res.putResource(PDFResources.KEY_ExtGState, gs2, false);
		assertNotEquals(n1, n2);
		assertSame(gs1, res.getResource(PDFResources.KEY_ExtGState, n1));
		assertEquals(2, res.getExtGStateDict().size());
		// device color spaces are used by their name and not added
		assertEquals(PDFName.DEVICECMYK, res.addColorSpace(PDFBaseColorSpace.DEVICECMYK));
		assertNull(res.getColorSpaceDict());
		// read-only resources add no second entry for an object they hold
		res.setReadOnly(true);
		PDFName again = res.putResource(PDFResources.KEY_ExtGState, new PDFDictionary(gs1), false);
		assertTrue(again.equals(n1) || again.equals(n2));
		assertEquals(2, res.getExtGStateDict().size());
		assertNull(res.getXObject(new PDFName("missing")));
		assertThrows(PDFInvalidObjectException.class, () -> res.getColorSpace(new PDFName("CS9")));
	}

	@Test
	void normalizeDropsEmptyCategories() throws Exception {
		PDFResources res = new PDFResources();
		res.put(PDFResources.KEY_Font, new PDFDictionary());
		res.putResource(PDFResources.KEY_XObject, new PDFArray());
		res.normalize(null);
		assertFalse(res.known(PDFResources.KEY_Font));
		assertTrue(res.known(PDFResources.KEY_XObject));
	}

	@Test
	void standardFontsHaveTheirAdobeMetrics() throws Exception {
		PDFStandardFont helvetica = new PDFStandardFont(PDFStandardFontName.Helvetica);
		assertEquals(667, helvetica.getFontMetrics().getWidth("A"));
		assertEquals(0.222 + 0.667, helvetica.getWidth("iA"), 1e-9);
		PDFStandardFont courier = new PDFStandardFont(PDFStandardFontName.Courier_Bold);
		assertEquals(600, courier.getFontMetrics().getWidth("W"));
		assertTrue(PDFStandardFont.isInstance(helvetica));
		for (java.util.Enumeration e = PDFStandardFontName.elements(); e.hasMoreElements();) {
			PDFStandardFontName name = (PDFStandardFontName) e.nextElement();
			assertNotNull(new PDFStandardFont(name).getFontMetrics(), name.getString());
		}
	}

	@Test
	void predefinedEncodingsAreRead() throws Exception {
		PDFPredefinedEncoding win = (PDFPredefinedEncoding) PDFPredefinedEncoding.createEncoding(new PDFName("WinAnsiEncoding"));
		assertEquals(new PDFName("A"), win.getCode(65));
		assertEquals(new PDFName("Euro"), win.getCode(128));
		PDFPredefinedEncoding std = (PDFPredefinedEncoding) PDFPredefinedEncoding.createEncoding(new PDFName("StandardEncoding"));
		assertEquals(new PDFName("quoteright"), std.getCode(39));
		assertEquals(TextRenderingMode.Clip, TextRenderingMode.getInstance(new de.ralvimex.std.pdf.objects.PDFInteger(7)));
		assertEquals("FillStroke", TextRenderingMode.FillStroke.getName());
	}

	@Test
	void concatenatedFunctionSamplesTheInnerDomainAndTheOuterRange() throws Exception {
		PDFArray two = new PDFArray(new PDFObject[] {new PDFInteger(0), new PDFInteger(2)});
		PDFArray hundred = new PDFArray(new PDFObject[] {new PDFInteger(0), new PDFInteger(100)});
		PDFFunction f = new PDFFunctionType4("{ }", two, two);
		PDFFunction g = new PDFFunctionType4("{ 50 mul }", two, hundred);
		PDFArray x = new PDFArray(new PDFObject[] {new PDFInteger(1)});
		assertEquals(50, ((PDFNumber) PDFFunctionFactory.concatFunctions(f, g).getValue(x).get(0)).getDouble(), 0.5);
	}

	@Test
	void indexedImageWrittenInOnePassIsMeasuredAndReturned() throws Exception {
		PDFImageXObjectFactory factory = new PDFImageXObjectFactory(null, 8, 8,
				indexed(PDFName.DEVICERGB, "\u0000\u0000\u0000\u00ff\u00ff\u00ff"), false, true, 100, false, false);
		java.io.OutputStream os = factory.getOutputStream();
		os.write(new byte[64]);
		os.close();
		de.ralvimex.std.pdf.objects.PDFImageXObject image = factory.getPDFImageXObject();
		assertTrue(image.getColorSpace() instanceof PDFIndexedColorSpace);
		assertEquals(64, image.getContentAsByteArray().length);
	}

	@Test
	void namesBeyondLatin1AreWrittenAsEscapedUtf8Bytes() throws Exception {
		PDFName name = new PDFName("\u03a9mega");
		assertEquals("/#ce#a9mega", name.toString());
		PDFName read = (PDFName) PDF.parseObject(name.toString());
		assertEquals(name.getString(), new String(read.getString().getBytes("ISO-8859-1"), "UTF-8"));
	}
}
