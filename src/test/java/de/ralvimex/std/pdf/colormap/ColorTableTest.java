package de.ralvimex.std.pdf.colormap;

import static org.junit.jupiter.api.Assertions.*;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFSpecialColorSpace;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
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
