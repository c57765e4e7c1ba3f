/*
 * Starts the emulator once on the example MIDlet and waits until its paint has stored the canvas
 * size in SpriteSheet.areaWidth and areaHeight. Each test then gets new instance fields (a white
 * 240x200 image, its Graphics, and an eagerly loaded 4x2 sheet), draws into the image and checks
 * single pixels against the frame colours. The fields are built after the class setup, so right
 * and bottom already see the painted area size.
 */
package game;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Draws sheet.png (4x2 frames of 16x16, one colour each) into a mutable image of the emulator. */
public class SpriteSheetTest
{
	private static final int WHITE = 0xffffff;
	/**
	 * Frame n sits at column n % 4, row n / 4; for example frame 7 covers x 48..63, y 16..31 of
	 * the sheet.
	 */
	private static final int[] FRAME = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0x800000, 0x008000};

	/**
	 * A new mutable MIDP image starts all white, which is what the WHITE checks rely on.
	 */
	private Image canvas = Image.createImage(240, 200);
	private Graphics g = canvas.getGraphics();

	private SpriteSheet sheet = new SpriteSheet("/sheet.png", 4, 2, true);

	/**
	 * Left and top edges a 16x16 frame has when it ends flush with the area's right and bottom
	 * edges.
	 */
	private int right = SpriteSheet.areaWidth - 16;
	private int bottom = SpriteSheet.areaHeight - 16;

	/** Waits until the example has painted, which sets areaWidth and areaHeight to its canvas size. */
	@BeforeClass
	public static void startEmulator() throws InterruptedException
	{
		// A negative width marks "not painted yet" for the polling loop below.
		SpriteSheet.areaWidth = -1;
		Headless.main(new String[] {"--appclassloader", "system", "game.SpriteSheetExample"});
		// Gives up after 100 waits of 50 ms, about 5 seconds, without failing.
		for (int i = 0; SpriteSheet.areaWidth < 0 && i < 100; i++)
		{
			Thread.sleep(50);
		}
	}

	private int at(int x, int y)
	{
		int[] rgb = new int[1];
		canvas.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha so results compare with plain RGB constants.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void loadSetsWholePixelFrameSizeNowOrOnFirstDraw()
	{
		// 64 / 3 truncates to 21 and 32 / 2 gives 16; passing true loads the sheet right away.
		SpriteSheet thirds = new SpriteSheet("/sheet.png", 3, 2, true);
		assertTrue(thirds.ready);
		assertEquals(21, thirds.frameWidth);
		assertEquals(16, thirds.frameHeight);

		SpriteSheet lazy = new SpriteSheet("/sheet.png", 4, 2, false);
		assertFalse(lazy.ready);
		lazy.drawImage(g, 0, 0);
		assertTrue(lazy.ready);
		assertEquals(FRAME[0], at(0, 0));
	}

	@Test
	public void failedLoadSkipsEveryDraw()
	{
		// One sheet names a missing resource and the other has zero columns; neither may draw.
		SpriteSheet[] sheets = {new SpriteSheet("/missing.png", 4, 2, true), new SpriteSheet("/sheet.png", 0, 2, false)};
		for (SpriteSheet failed : sheets)
		{
			failed.drawImage(g, 0, 0);
			failed.drawAligned(g, 0, 0, 0);
			failed.drawFrame(g, 0, 0, 1);
			failed.drawFrameAligned(g, 0, 0, 1, 0);
			failed.drawTopHalfFrame(g, 0, 0, 1);
			failed.drawFrameAlignedLogged(g, 0, 0, 1, 0);
			assertFalse(failed.ready);
			assertEquals(WHITE, at(0, 0));
		}
	}

	@Test
	public void drawImageDrawsWholeSheet()
	{
		sheet.drawImage(g, 5, 5);
		assertEquals(WHITE, at(4, 4));
		assertEquals(FRAME[0], at(5, 5));
		assertEquals(FRAME[7], at(68, 36));
	}

	@Test
	public void drawAlignedOffsetsByFrameSizeAndCentringWinsOverRight()
	{
		// 0x20 | 8 puts the top-left corner at (right, bottom).
		sheet.drawAligned(g, 0, 0, 0x20 | 8);
		assertEquals(WHITE, at(right - 1, bottom - 1));
		assertEquals(FRAME[0], at(right, bottom));

		canvas = Image.createImage(240, 200);
		// With 1 and 2 also set, the frame is centred at (right / 2, bottom / 2) instead of pushed
		// right. The canvas is replaced so at() reads the new image.
		sheet.drawAligned(canvas.getGraphics(), 0, 0, 8 | 2 | 1);
		assertEquals(WHITE, at(right / 2 - 1, bottom / 2 - 1));
		assertEquals(FRAME[0], at(right / 2, bottom / 2));
	}

	@Test
	public void drawFrameShowsOnlyThatFrame()
	{
		sheet.drawFrame(g, 10, 10, 5);
		assertEquals(WHITE, at(9, 9));
		assertEquals(FRAME[5], at(10, 10));
		// Frame 5 covers x and y 10..25, which is exactly 16 pixels each way.
		assertEquals(FRAME[5], at(25, 25));
		assertEquals(WHITE, at(26, 10));
		assertEquals(WHITE, at(10, 26));

		// A negative frame takes its column from the remainder's size: -1 is frame 1.
		sheet.drawFrame(g, 50, 10, -1);
		assertEquals(FRAME[1], at(50, 10));
	}

	@Test
	public void drawFrameAlignedOffsetsTheFrame()
	{
		sheet.drawFrameAligned(g, 0, 0, 2, 0x20 | 8);
		assertEquals(WHITE, at(right - 1, bottom));
		assertEquals(FRAME[2], at(right, bottom));
		assertEquals(FRAME[2], at(right + 15, bottom + 15));
		assertEquals(WHITE, at(right + 16, bottom + 15));
	}

	@Test
	public void drawTopHalfFrameShowsUpperHalfOnly()
	{
		sheet.drawTopHalfFrame(g, 10, 10, 6);
		assertEquals(FRAME[6], at(10, 10));
		// Only 8 of the 16 rows are drawn, so y 10..17.
		assertEquals(FRAME[6], at(25, 17));
		assertEquals(WHITE, at(10, 18));
	}

	@Test
	public void drawFrameAlignedLoggedPrintsAlignAndDrawsUpperHalf()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			sheet.drawFrameAlignedLogged(g, 0, 0, 3, 2 | 1);
		}
		finally
		{
			System.setOut(stdout);
		}
		// The expected text is a dash line and then 3, each with trailing spaces.
		assertEquals("----------------------    \n3    \n", out.toString());
		assertEquals(FRAME[3], at(right / 2, bottom / 2));
		assertEquals(FRAME[3], at(right / 2, bottom / 2 + 7));
		assertEquals(WHITE, at(right / 2, bottom / 2 + 8));
	}

	@Test
	public void releaseReloadsAndHalvesRowsForAltImage()
	{
		// Release drops the image and ready flag; the next draw reloads with 16-pixel frames.
		sheet.release();
		assertNull(sheet.image);
		assertFalse(sheet.ready);
		sheet.drawFrame(g, 0, 0, 1);
		assertEquals(FRAME[1], at(0, 0));
		assertEquals(16, sheet.frameHeight);

		// The alternate image is the sheet shifted one frame left, so its frame 1 shows FRAME[2].
		Image alt = Image.createImage(64, 32);
		// Shifting by -16 puts FRAME[2] in column 1 of the alternate image.
		alt.getGraphics().drawImage(sheet.image, -16, 0, 0);
		sheet.altImage = alt;
		sheet.release();
		assertNull(sheet.altImage);
		sheet.drawFrame(g, 0, 0, 1);
		// With an alternate image present at release, the reload gives frames the full 32-pixel
		// sheet height, so frame 1 shows FRAME[1] above FRAME[5].
		assertEquals(32, sheet.frameHeight);
		assertEquals(FRAME[1], at(0, 0));
		assertEquals(FRAME[5], at(0, 31));

		sheet.altImage = alt;
		sheet.drawFrame(g, 20, 0, 3);
		assertEquals(FRAME[2], at(20, 0));
		assertEquals(FRAME[6], at(20, 31));
	}
}
