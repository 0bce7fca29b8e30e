/*
 * Tests Diagramm3 by building it through start, which backs the applet with one dynamic proxy
 * acting as both stub and context, then reading pixels from its off-screen OSImage. rgb and count
 * sample that image, so each drawing test checks bar lengths, line points, title, background and
 * legend by colour counts within a small tolerance. Parsing helpers are also called directly on a
 * bare instance, without init. Each start adds a frame that closeFrames disposes after the test.
 */
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs the applet as its host does: in a displayable frame, with parameters, a document base and
// fully loaded images from a stub of the host, then init(). Needs a display (xvfb-run).
public class Diagramm3Test
{
	/**
	 * Its root is the document base, so image names such as "bg.png" resolve inside it.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	List<Frame> frames = new ArrayList<Frame>();

	@After public void closeFrames() { for (Frame f : frames) f.dispose(); }

	Diagramm3 start(String... params) throws Exception
	{
		Map<String, String> map = new HashMap<String, String>();
		// Arguments are read as name/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at params[i + 1], and a repeated name keeps its last
		// value.
		for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
		URL base = tmp.getRoot().toURI().toURL();
		// One proxy implements both interfaces, so getAppletContext hands back the same object;
		// methods not named in the switch return null.
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, m, args) -> {
				switch (m.getName()) {
					case "getParameter": return map.get(args[0]);
					case "getDocumentBase": case "getCodeBase": return base;
					case "getAppletContext": return proxy;
					// ImageIcon waits for the image to finish loading, so init sees a complete
					// image, or one that failed if the file is absent.
					case "getImage": return new ImageIcon((URL) args[0]).getImage(); // loaded through Toolkit
					default: return null;
				}
			});
		Diagramm3 d = new Diagramm3();
		d.setStub((AppletStub) host);
		Frame f = new Frame();
		frames.add(f);
		f.setLayout(null);
		f.add(d);
		d.setSize(400, 300);
		// Creates the native peers without showing the frame, so the applet is displayable before
		// init draws.
		f.addNotify();
		d.init();
		return d;
	}

	/**
	 * The mask drops alpha so pixels compare as plain 24-bit RGB.
	 */
	static int rgb(Diagramm3 d, int x, int y) { return ((BufferedImage) d.OSImage).getRGB(x, y) & 0xffffff; }

	// pixels of colour c in the rectangle [x0,x1) x [y0,y1) of the chart
	static int count(Diagramm3 d, int x0, int y0, int x1, int y1, Color c)
	{
		int n = 0;
		for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if (rgb(d, x, y) == (c.getRGB() & 0xffffff)) n++;
		return n;
	}

	@Test public void verticalBarsStandUprightUpToTheTitle() throws Exception
	{
		for (Diagramm3 d : new Diagramm3[] {start(), start("Art", "vertikal", "Titel", "T")})
		{
			// The usable height runs from below the title and one text line down to just above the
			// legend. For example, value 500 of MaxValue 1000 over a span of 200 expects 100
			// pixels, give or take 3.
			int top = d.TitleHeight + d.MyFontM.getHeight() + 2, base = 300 - d.LRectHeight - 1;
			// The bars are centred. With VBase 50 and 6 values, the first slot starts at (400 -
			// 300) / 2 + 1 = 51.
			int x0 = (400 - d.VBase * d.ValuesNum) / 2 + 1;
			for (int n = 0; n < d.ValuesNum; n++)
			{
				int x = x0 + n * d.VBase + d.VBase - 4; // right part of the bar, clear of its value
				assertEquals(d.SValue[n] * (base - top) / d.MaxValue, count(d, x, 0, x + 1, base, d.SColor[n]), 3);
			}
		}
	}

	@Test public void otherArtDrawsHorizontalBarsFromTheLeftEdge() throws Exception
	{
		Diagramm3 d = start("Art", "horizontal", "Body", "a,250,#ff0000|b,1000,#00ff00|c,500,#0000ff");
		// Rows are centred in the space above the legend, and each row is sampled at its middle.
		int y0 = (300 - d.LRectHeight - d.VBase * d.ValuesNum) / 2 + 1;
		for (int n = 0; n < d.ValuesNum; n++)
		{
			int y = y0 + n * d.VBase + d.VBase / 2;
			assertEquals(d.SColor[n].getRGB() & 0xffffff, rgb(d, 1, y));
			// The bar length shrinks by the width of the largest value's text.
			int room = 400 - d.MyFontM.stringWidth(Double.toString(d.MaxValue)); // for the value after the bar
			assertEquals(d.SValue[n] * room / d.MaxValue, count(d, 0, y, 400, y + 1, d.SColor[n]), 3);
		}
	}

	@Test public void linieDrawsPointsJoinedByLines() throws Exception
	{
		Diagramm3 d = start("Art", "linie", "Body", "a,30,#ff0000|b,70,#00ff00");
		int x0 = (400 - d.VBase * 2) / 2 + 1, base = 300 - d.LRectHeight - 1;
		int[] x = new int[2], y = new int[2];
		for (int n = 0; n < 2; n++)
		{
			x[n] = x0 + n * d.VBase + x0 + d.VBase / 2;
			// VSingle is pixels per unit, measured up from the baseline.
			y[n] = base - (int) (d.VSingle * d.SValue[n]);
			// Two pixels right of and below the point lands in its marker, not on the joining
			// line.
			assertEquals(d.SColor[n].getRGB() & 0xffffff, rgb(d, x[n] + 2, y[n] + 2)); // below the line
		}
		int mx = (x[0] + x[1]) / 2, my = (y[0] + y[1]) / 2;
		// A 7 by 9 window around the midpoint must touch the line drawn in TextColor.
		assertTrue(count(d, mx - 3, my - 5, mx + 4, my + 4, d.TextColor) > 0);
	}

	@Test public void noBodyGivesTheBuiltInEntries() throws Exception
	{
		Diagramm3 d = start();
		assertEquals(6, d.ValuesNum);
		assertEquals("chat", d.SLabel[0]);
		assertEquals("wikiweb", d.SLabel[5]);
		assertEquals(1000, d.SValue[5]);
		assertEquals(new Color(0x000080), d.SColor[5]);
	}

	@Test public void titleInTextColourOverTheBackground() throws Exception
	{
		Diagramm3 d = start("Titel", "Umsatz", "Farbe", "#ff0000", "Hintergrund", "#00ff00");
		// A non-empty title reserves 20 pixels, while an empty one reserves none and draws
		// nothing.
		assertEquals(20, d.TitleHeight);
		assertTrue(count(d, 100, 0, 300, 20, Color.red) > 0);
		assertEquals(0x00ff00, rgb(d, 1, 1));
		Diagramm3 none = start("Titel", "");
		assertEquals(0, none.TitleHeight);
		assertEquals(0, count(none, 100, 0, 300, 20, none.TextColor));
	}

	/**
	 * The timeout bounds the wait for image loading.
	 */
	@Test(timeout = 10000) public void backgroundImageShowsBehindTheChart() throws Exception
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) for (int y = 0; y < 300; y++) image.setRGB(x, y, 0xff00ff);
		ImageIO.write(image, "png", new File(tmp.getRoot(), "bg.png"));
		Diagramm3 d = start("Hintergrundbild", "bg.png");
		assertEquals(0xff00ff, rgb(d, 1, 1));
		assertEquals(0, rgb(d, 1, 300 - d.LRectHeight / 2)); // legend border drawn over it
		// When the image is missing, the default grey background is still painted.
		assertEquals(0xcccccc, rgb(start("Hintergrundbild", "missing.png"), 1, 1)); // chart still drawn
	}

	@Test public void longLabelsWrapTheLegendOntoMoreLines() throws Exception
	{
		String label = "a label that is much too long to share one line";
		Diagramm3 d = start("Body", label + "1,1,#ff0000|" + label + "2,2,#00ff00|" + label + "3,3,#0000ff");
		int line = d.MyFontM.getHeight();
		// Each long label takes its own line. With a line height of 15, this gives 45 + 6 + 10 =
		// 61.
		assertEquals(3 * line + 2 * 3 + 10, d.LRectHeight);
		// the last box stands on the third line, inside the chart
		assertTrue(count(d, 0, 300 - d.LRectHeight + 2 * line, 20, 300, Color.blue) > 0);
	}

	@Test public void getParameterListKeepsInnerEmptyFieldsOnly() throws Exception
	{
		Diagramm3 d = new Diagramm3();
		// A trailing empty field is dropped but inner ones are kept, and an empty string yields no
		// fields.
		assertArrayEquals(new String[] {"a", "b"}, d.getParameterList("a|b|", '|'));
		assertArrayEquals(new String[] {"a", "", "b"}, d.getParameterList("a||b", '|'));
		assertEquals(0, d.getParameterList("", '|').length);
	}

	@Test public void getParameterDefaultsOnlyWhenAbsent() throws Exception
	{
		Diagramm3 d = start("Titel", "");
		// An empty value is returned as is, so the default applies only to absent names.
		assertEquals("", d.getParameter("Titel", "x"));
		assertEquals("x", d.getParameter("Art", "x"));
	}

	@Test public void graphTypeNeedsTheExactWord() throws Exception
	{
		Diagramm3 d = new Diagramm3();
		assertEquals(d.VBAR, d.ParseGraphType("vertikal"));
		assertEquals(d.LINE, d.ParseGraphType("linie"));
		// Matching is case-sensitive, and an unmatched word yields HBAR.
		assertEquals(d.HBAR, d.ParseGraphType("Vertikal"));
	}

	@Test public void defineArraysRejectsBadEntries() throws Exception
	{
		Diagramm3 d = new Diagramm3();
		d.Input = new String[] {"a,1"};
		// Two fields lack a colour, so indexing the third one throws; a non-numeric value fails in
		// number parsing.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> d.DefineArrays(1));
		d.Input = new String[] {"a,x,#ff0000"};
		assertThrows(NumberFormatException.class, () -> d.DefineArrays(1));
	}
}
