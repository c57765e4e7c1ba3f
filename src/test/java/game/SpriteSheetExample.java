package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Example MIDlet: draws each frame of a 4x2 sheet in a row, then the whole sheet aligned
 * with the centre flags.
 */
public class SpriteSheetExample extends MIDlet
{
	protected void startApp()
	{
		Display.getDisplay(this).setCurrent(new Canvas()
		{
			private SpriteSheet sheet = new SpriteSheet("/sheet.png", 4, 2, false);

			protected void paint(Graphics g)
			{
				SpriteSheet.areaWidth = getWidth();
				SpriteSheet.areaHeight = getHeight();
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
				for (int frame = 0; frame < 8; frame++)
				{
					sheet.drawFrame(g, 8 + frame * 20, 8, frame);
				}
				g.setClip(0, 0, getWidth(), getHeight());
				sheet.drawAligned(g, 0, 0, 2 | 1);
			}
		});
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
