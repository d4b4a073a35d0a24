/*
 * Holds a fixed number of images in the order they are added and draws them by index. Images are
 * added whole, or cut from a staged source image held in currentImage. Adding stops once the array
 * is full, and filling it also drops the staged image.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {

	public static boolean useDirect;
	public int capacity;
	private int loadedCount;
	private Image currentImage;
	public Image[] images;

	static {
		useDirect = false;
	}

	public ImageCache(Image image, int capacity) {
		this.capacity = capacity;
		this.images = new Image[capacity];
		this.loadedCount = 0;
		this.setCurrentImage(image);
		if (useDirect && image != null) {
			DirectUtils.getDirectGraphics(image.getGraphics()).getNativePixelFormat();
		}
	}

	public final void flush() {
		this.currentImage = null;
		System.gc();
		try {
			Thread.sleep(1L);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	public final int getImageWidth(int index) {
		return this.images[index].getWidth();
	}

	public final int getImageHeight(int index) {
		return this.images[index].getHeight();
	}

	/**
	 * Fills the next slot, using a 1x1 image in place of null. Returns false and flushes once the
	 * cache is full, including on the call that fills the last slot; images offered after that are
	 * dropped.
	 */
	public final boolean addImage(Image image) {
		if (this.loadedCount < this.capacity) {
			if (image == null) {
				System.out.println("CSImageGprup : load image Error ! null img arg -_-!");
				this.images[this.loadedCount] = DirectUtils.createImage(1, 1, 0);
			} else {
				this.images[this.loadedCount] = image;
			}
			++this.loadedCount;
		}
		if (this.loadedCount >= this.capacity) {
			this.flush();
			return false;
		}
		return true;
	}

	public final void setCurrentImage(Image currentImage) {
		this.currentImage = currentImage;
		System.gc();
		try {
			Thread.sleep(1L);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

	private boolean addCurrentImage() {
		return this.addImage(this.currentImage);
	}

	/**
	 * Draws the staged image shifted by (-srcX, -srcY) onto a new image, so the region at (srcX,
	 * srcY) lands at its origin.
	 */
	private boolean addSubImage(int srcX, int srcY, int width, int height) {
		final Image image = DirectUtils.createImage(width, height, 0);
		final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(image.getGraphics());
		directGraphics.drawImage(this.currentImage, -srcX, -srcY, 0, 0);
		return this.addImage(image);
	}

	/**
	 * Cuts whole tiles row by row, and integer division drops partial ones: a 100x40 area with
	 * 32x16 tiles gives 3 columns by 2 rows.
	 */
	public final void addTileGrid(int x, int y, int areaWidth, int areaHeight, int tileWidth, int tileHeight) {
		if (this.loadedCount < this.capacity) {
			for (int i = 0; i < areaHeight / tileHeight; ++i) {
				for (int j = 0; j < areaWidth / tileWidth; ++j) {
					if (!this.addSubImage(x + tileWidth * j, y + tileHeight * i, tileWidth, tileHeight)) {
						return;
					}
				}
			}
		}
	}

	public final void loadImages(String pak) {
		if (this.loadedCount < this.capacity) {
			final String[] imageNames = ByteConverter.splitNames(pak);
			for (int i = 0; i < imageNames.length; ++i) {
				this.setCurrentImage(ByteConverter.loadPakImage(pak, imageNames[i]));
				if (!this.addCurrentImage()) {
					break;
				}
			}
		}
	}

	public final void drawImage(Graphics graphics, int index, int x, int y) {
		graphics.drawImage(this.images[index], x, y, 0);
	}
}
