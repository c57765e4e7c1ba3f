/*
 * Draws frames from a grid image loaded from a resource path, cut into a set number of columns and
 * rows. Loading is lazy: every draw method calls load while ready is false, so a failed load is
 * tried again on each draw and nothing is drawn. To draw one frame, the code clips to a
 * frame-sized window at the target point and shifts the whole image so that the chosen frame falls
 * inside it. The aligned variants add an offset computed from the static area size and then hand
 * off. After release, when an alternate image was set, rows is halved and the upper frame indices
 * are read from altImage.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	// Default alignment (no offset), the anchor of every drawImage call
	private final static byte ALIGN_TOP = 0;
	private final static byte ALIGN_LEFT = 0;

	/**
	 * Alignment offsets are measured against this area. It is static, so every sheet shares it.
	 */
	public static int areaWidth = 176;
	public static int areaHeight = 220;

	/**
	 * This is set by release only when altImage was present. From then on the frame index is split
	 * between image and altImage.
	 */
	private boolean reduced = false;

	private String imagePath;
	private int columns = 1; // Columns and Rows in the sprite sheet
	private int rows = 1;
	public int frameWidth;
	public int frameHeight;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public Image image;
	public Image altImage = null;
	boolean altLoaded = false;
	public boolean ready;

	/**
	 * A zero column or row count makes load throw an exception, which it catches, so ready stays
	 * false. Frame size stays 1x1 until a load succeeds.
	 */
	public SpriteSheet(String imagePath, int columns, int rows, boolean load)
	{
		this.frameWidth = 1;
		this.frameHeight = 1;
		this.imagePath = imagePath;
		this.columns = columns;
		this.rows = rows;

		image = null;
		ready = false;

		// Either load now or on the first draw
		if (load)
		{
			this.load();
		}
	}

		
	public void release()
	{
		image = null;
		if(altImage!=null)
		{
			altImage = null;
			altLoaded = false;
			reduced=true;
			// With 3 columns, halving 4 rows to 2 gives a reduced frame count of (3*2)>>1 = 3 in
			// drawFrame.
			rows=rows>>1;			
		}
		ready = false;
	}

	// alignment flags: 0x20 bottom, 8 right, 2 horizontal centre, 1 vertical centre
	public void drawAligned(Graphics g, int x, int y, int align)
	{
		if (!ready)
		{
			load();
		}

		if (ready)
		{
			int offsetX = 0;
			int offsetY = 0;

			// Flags are tested in this order, so the centre flags override bottom and right. With
			// align 0x22 and frameWidth 40, offsetX becomes (176-40)/2 = 68.
			if ((align & 0x20) != 0)
				offsetY = SpriteSheet.areaHeight - this.frameHeight;

			if ((align & 8) != 0)
				offsetX = SpriteSheet.areaWidth - this.frameWidth;

			if ((align & 2) != 0)
				offsetX = (SpriteSheet.areaWidth - this.frameWidth) / 2;

			if ((align & 1) != 0)
				offsetY = (SpriteSheet.areaHeight - this.frameHeight) / 2;

			drawImage(g, x + offsetX, y + offsetY);
		}
	}

	public void drawImage(Graphics g, int x, int y)
	{
		if (!ready)
		{
			load();
		}

		if (ready)
		{

			g.drawImage(this.image, x, y, ALIGN_TOP | ALIGN_LEFT);
		}
	}

	public void drawFrame(Graphics g, int x, int y, int frame)
	{
		boolean useAltImage=false;
		
		// After a release the upper half of the frames is taken from the alternate image
		if (this.reduced)
		{
			// With 3 columns and 4 rows this is 6, so frame 7 draws frame 1 of altImage.
			int maxFrames=(columns*rows)>>1;
			if (frame>=maxFrames)
			{
				useAltImage=true;
				frame-=maxFrames;
			}					
		}

		
		
		if (!ready)
		{
			load();
		}

		if (ready)
		{
			// setClip replaces any clip the caller had set, and it is not restored afterwards.
			g.setClip(x, y, this.frameWidth, this.frameHeight);

			int col = (frame % columns);
			// Java's % keeps the sign of the dividend, so frame -1 with 3 columns gives -1, and
			// negating it yields column 1.
			if (col < 0)
			{
				col = -col;
			}

			int drawX = x - (col * frameWidth);
			// For frame 5, 3 columns and 16x16 frames, col is 2 and the row is 1, so the image is
			// drawn at x-32, y-16.
			int drawY = y - (frame / columns) * frameHeight;

			if(useAltImage)
			{
				g.drawImage(this.altImage, drawX, drawY, ALIGN_TOP | ALIGN_LEFT);
			}
			else
			{			
			
				g.drawImage(this.image, drawX, drawY, ALIGN_TOP | ALIGN_LEFT);
			}
		}
	}

	// alignment flags: 0x20 bottom, 8 right, 2 horizontal centre, 1 vertical centre
	public void drawFrameAligned(Graphics g, int x, int y, int frame, int align)
	{
		if (!ready)
		{
			load();
		}

		if (ready)
		{
			int offsetX = 0;
			int offsetY = 0;

			if ((align & 0x20) != 0)
				offsetY = SpriteSheet.areaHeight - this.frameHeight;

			if ((align & 8) != 0)
				offsetX = SpriteSheet.areaWidth - this.frameWidth;

			if ((align & 2) != 0)
				offsetX = (SpriteSheet.areaWidth - this.frameWidth) / 2;

			if ((align & 1) != 0)
				offsetY = (SpriteSheet.areaHeight - this.frameHeight) / 2;

			drawFrame(g, x + offsetX, y + offsetY, frame);
		}
	}
	
	public void drawTopHalfFrame(Graphics g, int x, int y, int frame)
	{
		boolean useAltImage=false;
		
		if (this.reduced)
		{
			int maxFrames=(columns*rows)>>1;
			if (frame>=maxFrames)
			{
				useAltImage=true;
				frame-=maxFrames;
			}					
		}

		
		
		if (!ready)
		{
			load();
		}

		if (ready)
		{
			// Clip to the upper half of the frame only
			g.setClip(x, y, this.frameWidth, this.frameHeight/2);

			int col = (frame % columns);
			if (col < 0)
			{
				col = -col;
			}

			int drawX = x - (col * frameWidth);
			int drawY = y - (frame / columns) * frameHeight;

			if(useAltImage)
			{
				g.drawImage(this.altImage, drawX, drawY, ALIGN_TOP | ALIGN_LEFT);
			}
			else
			{			
			
				g.drawImage(this.image, drawX, drawY, ALIGN_TOP | ALIGN_LEFT);
			}
		}
	}


	public void drawFrameAlignedLogged(Graphics g, int x, int y, int frame, int align)
	{
		if (!ready)
		{
			load();
		}

		if (ready)
		{
			int offsetX = 0;
			int offsetY = 0;

			if ((align & 0x20) != 0)
				offsetY = SpriteSheet.areaHeight - this.frameHeight;

			if ((align & 8) != 0)
				offsetX = SpriteSheet.areaWidth - this.frameWidth;

			if ((align & 2) != 0)
				offsetX = (SpriteSheet.areaWidth - this.frameWidth) / 2;

			if ((align & 1) != 0)
				offsetY = (SpriteSheet.areaHeight - this.frameHeight) / 2;
			// Prints to standard output and then draws only the top half of the frame, unlike
			// drawFrameAligned.
			System.out.println("----------------------    ");
			System.out.println(align+"    ");
			drawTopHalfFrame(g, x + offsetX, y + offsetY, frame);
		}
	}

	
	public boolean load()
	{
		try
		{
			this.image = Image.createImage(this.imagePath);

			this.imageWidth = this.image.getWidth();
			this.imageHeight = this.image.getHeight();

			// Integer division drops leftover pixels, so a width of 100 split over 3 columns gives
			// frames 33 wide.
			this.frameWidth = this.imageWidth / columns;
			this.frameHeight = this.imageHeight/ rows;
			this.ready = true;


		}
		catch (Exception e)
		{
			ready = false;
		}

		return ready;
	}
}
