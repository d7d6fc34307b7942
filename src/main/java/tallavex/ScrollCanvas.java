/*
 * Full-screen view for moving an overlay image across a larger background map with the keypad,
 * scrolling the map when the overlay's leading edge reaches a view edge and showing the position
 * in map coordinates. keyPressed updates offsetX and offsetY and repaints synchronously, and paint
 * then clamps, scrolls and draws. Held keys are replayed by a Timer that grows the step the longer
 * the key is held. Nearly all state is static, so it is shared by every instance and kept between
 * visits.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollCanvas extends Canvas implements CommandListener {

	public ScrollCanvas() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		try {
			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() throws Exception {
		setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable displayable) {
	}

	/**
	 * Only the first repeat event starts the timer; it fires every 100 ms until keyReleased
	 * cancels it.
	 */
	public void keyRepeated(int keyCode) {
		if (!repeatActive) {
			repeatKey = keyCode;
			repeatActive = true;
			repeatTimer = new Timer();
			repeatTask = new KeyRepeatTask(this);
			repeatTicks = 0;
			repeatTimer.schedule(repeatTask, 100, 100);
		}
	}

	public void keyReleased(int keyCode) {
		longPress = false;
		if (repeatActive) {
			try {
				repeatTimer.cancel();
			} catch (Exception e) {
			}
			repeatTimer = null;
			repeatActive = false;
		}
	}

	public void keyPressed(int keyCode) {
		if (repeatActive) {
			// The step grows by one every three replayed ticks and caps at 20: ticks 7 gives 3,
			// and at ticks 60 or more the step is 20, with ticks held at 60 so the count stops
			// growing.
			stepSize = (repeatTicks / 3) + 1;
			if (stepSize > 20) {
				stepSize = 20;
				repeatTicks = 20 * 3;
			}

		} else {
			stepSize = 1;
		}
		// Keys 1, 3, 7 and 9 move diagonally, 2 and 8 vertically, and 4 and 6 horizontally. The
		// flip flags record the last direction so that paint tracks the leading edge, and
		// serviceRepaints makes paint finish before this method returns.
		if (keyCode == Canvas.KEY_NUM1) {
			offsetX -= stepSize;
			offsetY -= stepSize;
			flipX = false;
			flipY = false;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM2) {
			offsetY -= stepSize;
			flipY = false;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM3) {
			offsetX += stepSize;
			offsetY -= stepSize;
			flipX = true;
			flipY = false;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM4) {
			offsetX -= stepSize;
			flipX = false;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM6) {
			offsetX += stepSize;
			flipX = true;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM7) {
			offsetX -= stepSize;
			offsetY += stepSize;
			flipX = false;
			flipY = true;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM8) {
			offsetY += stepSize;
			flipY = true;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM9) {
			offsetX += stepSize;
			offsetY += stepSize;
			flipY = true;
			flipX = true;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_STAR) {
			showOverlay = !showOverlay;
			repaint();
			serviceRepaints();
		}
		if (keyCode == PaintCanvas.keyCall) {
			showInfo = !showInfo;
			repaint();
			serviceRepaints();
		}
		if (keyCode == PaintCanvas.keySoftLeft) {
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
		// The label handed to the editor depends on selectedIndex; an index outside 0 to 2 leaves
		// PaintCanvas.menuLabel unchanged.
		if (keyCode == PaintCanvas.keySoftRight) {
			if (selectedIndex == 0)
				PaintCanvas.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2";
			if (selectedIndex == 2)
				PaintCanvas.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3";
			if (selectedIndex == 1)
				PaintCanvas.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c4";
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}

	}

	protected void paint(Graphics g) {
		// Set-up runs on the first paint, and nothing in this class sets firstPaint back to true.
		// The view is the map size capped at the screen size: a 100-pixel-wide map on a 176-pixel
		// screen gives viewWidth 100, while a 300-pixel map gives 176.
		if (firstPaint) {
			firstPaint = false;
			showInfo = true;
			offsetX = PaintCanvas.panX;
			offsetY = PaintCanvas.panY;
			scrollX = 0;
			scrollY = 0;
			mapWidth = PaintCanvas.gridCols;
			mapHeight = PaintCanvas.gridCols2;
			cellWidth = PaintCanvas.imageWidth;
			cellHeight = PaintCanvas.imageHeight;
			showOverlay = true;
			if (PaintCanvas.gridCols < PaintCanvas.screenWidth + 1)
				viewWidth = PaintCanvas.gridCols;
			else
				viewWidth = PaintCanvas.screenWidth;
			if (PaintCanvas.gridCols2 < PaintCanvas.screenHeight + 1)
				viewHeight = PaintCanvas.gridCols2;
			else
				viewHeight = PaintCanvas.screenHeight;
		}
		// cursorX and cursorY are the view coordinates of the overlay's leading corner: its left
		// or top edge when unflipped, its right or bottom edge when flipped.
		if (flipX == false)
			cursorX = offsetX;
		else
			cursorX = offsetX + cellWidth - 1;
		if (flipY == false)
			cursorY = offsetY;
		else
			cursorY = offsetY + cellHeight - 1;
		// keep the cursor inside the view, scrolling the map when it reaches an edge
		if (cursorX < 0) {
			// Scrolling absorbs a move past the left edge while scrollX allows it. Beyond that the
			// map is scrolled to its edge and the overlay may hang off it down to
			// cursorX = 1 - cellWidth, which leaves one column visible.
			if (scrollX + cursorX < 0) {
				if (scrollX + cursorX < 0 - cellWidth + 1) {
					scrollX = 0;
					cursorX = 0 - cellWidth + 1;
				} else {
					cursorX += scrollX;
					scrollX = 0;
				}
			} else {
				scrollX += cursorX;
				cursorX = 0;
			}
		}
		if (cursorX > viewWidth - 1) {
			if (cursorX + scrollX > mapWidth - 1) {
				if (cursorX + scrollX > mapWidth + cellWidth - 2) {
					scrollX = mapWidth - viewWidth;
					cursorX = viewWidth + cellWidth - 2;
				} else {
					cursorX += scrollX - (mapWidth - viewWidth);
					scrollX = mapWidth - viewWidth;
				}
			} else {
				// With viewWidth 100, mapWidth 300, scrollX 0 and cursorX 105, the map position is
				// 105, so scrollX becomes 6 and the cursor rests on column 99. Past the map's
				// right end the map position is capped at mapWidth + cellWidth - 2, with scrollX
				// pinned at mapWidth - viewWidth.
				scrollX = (scrollX + cursorX) - (viewWidth - 1);
				cursorX = viewWidth - 1;
			}
		}
		if (cursorY < 0) {
			if (scrollY + cursorY < 0) {
				if (scrollY + cursorY < 0 - cellHeight + 1) {
					scrollY = 0;
					cursorY = 0 - cellHeight + 1;
				} else {
					cursorY += scrollY;
					scrollY = 0;
				}
			} else {
				scrollY += cursorY;
				cursorY = 0;
			}
		}
		if (cursorY > viewHeight - 1) {
			if (cursorY + scrollY > mapHeight - 1) {
				if (cursorY + scrollY > mapHeight + cellHeight - 2) {
					scrollY = mapHeight - viewHeight;
					cursorY = viewHeight + cellHeight - 2;
				} else {
					cursorY += scrollY - (mapHeight - viewHeight);
					scrollY = mapHeight - viewHeight;
				}
			} else {
				scrollY = (scrollY + cursorY) - (viewHeight - 1);
				cursorY = viewHeight - 1;
			}
		}
		if (flipX == false)
			offsetX = cursorX;
		else
			offsetX = cursorX - cellWidth + 1;
		if (flipY == false)
			offsetY = cursorY;
		else
			offsetY = cursorY - cellHeight + 1;
		g.setColor(196, 196, 196);
		g.fillRect(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
		g.clipRect(0, 0, mapWidth, mapHeight);
		g.drawImage(background, 0 - scrollX, 0 - scrollY, Graphics.TOP
				| Graphics.LEFT);
		if (showOverlay == true)
			g.drawImage(overlayImage, offsetX, offsetY, Graphics.TOP
					| Graphics.LEFT);
		PaintCanvas.paintMarks(g, 0, 0, mapWidth, mapHeight, scrollX, scrollY,
				1);
		g.setClip(0, 0, PaintCanvas.screenWidth, PaintCanvas.screenHeight);
		if (showInfo == true) {
			UiPainter.drawSoftKeysSmall(g, Strings.get(190), true, Strings.get(15), true);
			UiPainter.drawSmallText(g, Strings.get(191), PaintCanvas.screenWidth / 2, 2, 17, 0,
					0, 0, true);
			// The shown coordinates add scroll to the view offset, giving the overlay's position
			// on the map. Anchor 24 is Graphics.TOP | Graphics.RIGHT.
			UiPainter.drawSmallText(g, Strings.get(192) + Integer.toString(offsetX + scrollX),
					PaintCanvas.screenWidth - 4, 20, 24, 0, 0, 0, true);
			UiPainter.drawSmallText(g, Strings.get(193) + Integer.toString(offsetY + scrollY),
					PaintCanvas.screenWidth - 4, 20 + PaintCanvas.lastIndex, 24, 0, 0, 0, true);
		}
		// Because this is set last, the repeat task waits for a finished paint before replaying
		// the key again.
		readyForRepeat = true;

	}

	static class KeyRepeatTask extends TimerTask {

		private final ScrollCanvas owner;

		KeyRepeatTask(ScrollCanvas owner) {
			this.owner = owner;
		}

		/**
		 * Runs on the Timer's thread, not the UI event thread, and calls keyPressed directly with
		 * the remembered key.
		 */
		public void run() {
			// A key still held when the canvas is left is released here, as its release goes to
			// the next screen.
			if (!owner.isShown()) {
				owner.keyReleased(repeatKey);
			} else if (readyForRepeat) {
				readyForRepeat = false;
				repeatTicks++;
				owner.keyPressed(repeatKey);
			}
		}
	}

	static int softKeyLeft = -26;
	static int softKeyRight = -59;
	static int keyDigitBack = -60;
	static int keyCharBack = -61;
	static int keyVoidBack = -62;
	static boolean showOverlay = true;
	static boolean firstPaint = true;
	static boolean flipX = true;
	static boolean flipY = true;
	static boolean longPress = false;
	static int stepSize;
	static int frameCount = 0;
	static boolean showInfo = true;
	static javax.microedition.lcdui.Image background;
	static javax.microedition.lcdui.Image overlayImage;
	static int offsetX;
	static int offsetY;
	static int spareCount;
	static int unusedOffset;
	static int scrollX;
	static int scrollY;
	static int mapWidth;
	static int mapHeight;
	static int cellWidth;
	static int cellHeight;
	static int selectedIndex;
	static int viewHeight;
	static int viewWidth;
	static int cursorX;
	static int cursorY;
	static int repeatKey = 0;
	static boolean repeatActive = false;
	static boolean readyForRepeat = false;
	static int repeatTicks;
	Timer repeatTimer;
	KeyRepeatTask repeatTask;

}

/* ScrollCanvas.java */
