package de.ralvimex.std.pdf.colormap;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFSpecialColorSpace;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.ps.TypeCheckException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Color tables and ApplyColorTable on color.pdf, which paints with the spot colors Orange and Red. */
class ColorTableTest {

	@TempDir
	Path dir;

	static Set<String> separations(Path pdf) throws Exception {
		Matcher m = Pattern.compile("/Separation\\s*/(\\w+)").matcher(new String(Files.readAllBytes(pdf), "ISO-8859-1"));
		Set<String> result = new TreeSet<>();
		while (m.find())
			result.add(m.group(1));
		return result;
	}

	@Test
	void applyColorTableMapsSpotColorsThroughTheTable() throws Exception {
		Path table = dir.resolve("table");
		Files.writeString(table, "<< /Orange [0 0.5 1 0] /Blue [1 0.7 0 0] >>\n<< /Red /Orange >>\n");
		Path in = Path.of(PageAppsTest.copy(dir, "color.pdf"));
		assertEquals(Set.of("Orange", "Red"), separations(in));
		Path out = dir.resolve("out.pdf");
		new ApplyColorTable().mapSpotColor(in.toString(), new ColorTable(table.toString()), out.toString());
		assertEquals(Set.of("Orange"), separations(out));

		// a target without an entry in the colors dictionary takes the source's approximation
		Files.writeString(table, "<< /Orange [0 0.5 1 0] >>\n<< /Red /Blue >>\n");
		PDFSeparationColorSpace red = new PDFSeparationColorSpace(new PDFName("Red"), new PDFFunctionType4("{ 0 exch 0 0 }", 1, 4));
		PDFSpecialColorSpace blue = new ColorTable(table.toString()).getColorSpace(red);
		assertEquals(new PDFName("Blue"), ((PDFSeparationColorSpace) blue).getSeparationName());
	}

	@Test
	void imagesSharingASeparationSpaceMappedToCmykAllGetTheIndexRange() throws Exception {
		String image = "<< /Type /XObject /Subtype /Image /Width 1 /Height 1 /BitsPerComponent 8 /ColorSpace 7 0 R /Length 1 >>\nstream\n\u0080\nendstream";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 10 10] /Contents 4 0 R /Resources << /XObject << /I1 5 0 R /I2 6 0 R >> >> >>",
			"<< /Length 23 >>\nstream\n10 0 0 10 0 0 cm /I1 Do\nendstream", image, image,
			"[/Separation /Red /DeviceCMYK 8 0 R]", "<< /FunctionType 2 /Domain [0 1] /C0 [0 0 0 0] /C1 [0 1 1 0] /N 1 >>"};
		Path in = PageAppsTest.write(dir.resolve("images.pdf"), objects);
		Path table = dir.resolve("table");
		Files.writeString(table, "<< /Red [0 1 1 0] >>\n<< /Red /ToCmyk >>\n");
		Path out = dir.resolve("out.pdf");
		new ApplyColorTable().mapSpotColor(in.toString(), new ColorTable(table.toString()), out.toString());
		Matcher decode = Pattern.compile("/Decode\\s*\\[\\s*0\\s+255\\s*\\]").matcher(new String(Files.readAllBytes(out), "ISO-8859-1"));
		int scaled = 0;
		while (decode.find())
			scaled++;
		assertEquals(2, scaled);
	}

	@Test
	void aDeviceNImageMappedToCmykGetsAColorKeyMaskForItsNewComponents() throws Exception {
		// two pixels of Orange and Spot: the first lies inside the color key ranges, the second not
		String image = "<< /Type /XObject /Subtype /Image /Width 2 /Height 1 /BitsPerComponent 8"
			+ " /ColorSpace [/DeviceN [/Orange /Spot] /DeviceCMYK 6 0 R] /Mask [0 10 250 255] /Length 4 >>\nstream\n\u0005\u00ff\u00c8\u0064\nendstream";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 10 10] /Contents 4 0 R /Resources << /XObject << /I1 5 0 R >> >> >>",
			"<< /Length 23 >>\nstream\n10 0 0 10 0 0 cm /I1 Do\nendstream", image,
			"<< /FunctionType 4 /Domain [0 1 0 1] /Range [0 1 0 1 0 1 0 1] /Length 23 >>\nstream\n{ pop 0 exch 1 exch 0 }\nendstream"};
		Path in = PageAppsTest.write(dir.resolve("masked.pdf"), objects);
		Path table = dir.resolve("table");
		Files.writeString(table, "<< /Orange [0 0.5 1 0] /Spot [0 0 0 1] >>\n<< /Orange /ToCmyk >>\n");
		Path out = dir.resolve("out.pdf");
		new ApplyColorTable().mapSpotColor(in.toString(), new ColorTable(table.toString()), out.toString());

		PDF mapped = new PDF(out.toString());
		PDFImageXObject converted = (PDFImageXObject) ((XObject) mapped.getPage(1).getContentSequence().get(0)).getXObject();
		int components = converted.getColorSpace().getComponents();
		assertEquals(5, components);
		PDFArray mask = (PDFArray) converted.getMask();
		assertEquals(2 * components, mask.size());
		byte[] samples = converted.getContent(true).readAllBytes();
		boolean[] masked = new boolean[2];
		for (int pixel = 0; pixel < 2; pixel++) {
			masked[pixel] = true;
			for (int c = 0; c < components; c++) {
				int value = samples[pixel * components + c] & 0xff;
				masked[pixel] &= value >= ((PDFInteger) mask.get(2 * c)).getInt() && value <= ((PDFInteger) mask.get(2 * c + 1)).getInt();
			}
		}
		mapped.close();
		assertTrue(masked[0]);
		assertFalse(masked[1]);
	}

	@Test
	void mapChainsResolveToTheirEndAndCyclesAreRejected() throws Exception {
		Path table = dir.resolve("chain");
		Files.writeString(table, "<< /Orange [0 0.5 1 0] >>\n<< /Green /Blue /Blue /Red /Red /Orange >>\n");
		ColorTable colorTable = new ColorTable(table.toString());
		assertEquals(new PDFName("Orange"), colorTable.getMap().get(new PDFName("Green")));
		// unknown spot colors go to None unless the table says otherwise
		assertEquals(new PDFName("None"), colorTable.getMap().get(ColorTable.DEFAULT));

		Path cyclic = dir.resolve("cyclic");
		Files.writeString(cyclic, "<< /Orange [0 0.5 1 0] >>\n<< /Green /Blue /Blue /Green >>\n");
		assertThrows(PDFException.class, () -> new ColorTable(cyclic.toString()));
		Path process = dir.resolve("process");
		Files.writeString(process, "<< /Orange [0 0.5 1 0] >>\n<< /Cyan /Orange >>\n");
		assertThrows(Exception.class, () -> new ColorTable(process.toString()));

		// spot color orders run from 1 to 12
		Path order = dir.resolve("order");
		String versioned = "<< /ColorTableVersion 1 /Colors << /Orange [0 0.5 1 0] >> /Map << >> /SpotColorOrder << /Orange %d >> >>\n";
		Files.writeString(order, String.format(versioned, 12));
		new ColorTable(order.toString());
		Files.writeString(order, String.format(versioned, 13));
		assertThrows(TypeCheckException.class, () -> new ColorTable(order.toString()));
	}
}
