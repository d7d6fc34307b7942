/*
 * Shows a full-screen five-by-three grid of 16-pixel icons for one of three panels chosen by the
 * static mode field (0, 1 or 2). Arrow and number keys move a wrapping selection, and confirming
 * writes the chosen index back into PaintCanvas. Mode 0 also sets PaintCanvas.currentTool, while
 * modes 1 and 2 record lastEffect or lastEdit and set PaintCanvas.menuLabel. The first paint of
 * each instance draws the whole panel and seeds selectedIndex from PaintCanvas. Later paints
 * redraw only the title and move the selection frame, unless the vendor check redraws everything.
 * screenWidth, screenHeight and mode are static and not set here, so they need values before the
 * canvas is shown.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ToolPanelCanvas extends Canvas implements CommandListener {
	static int screenWidth;
	static int screenHeight;
	static int cellWidth;
	static int cellHeight;
	static int originX;
	static int originY;
	static int selectedIndex;
	static int lastSelectedIndex;
	/**
	 * A static loop counter, so concurrent paints would share it.
	 */
	static int loopIndex;
	/**
	 * Must be 0, 1 or 2. It indexes icons and the second level of labels, so any other value
	 * throws.
	 */
	static int mode;
	// Indexed by language, then mode (tools, effects, edit), then grid cell
	static String[][][] labels = new String[][][] {
			{
					{ "Карандаш", "Кисть", "Инвертор",
							"Заливка", "Заливка 2", "Линия",
							"Эллипс", "Круг", "Эллипс 2", "Круг 2",
							"Рамка", "Кывадрат",
							"Полилиния", "Треугольник", "Текст"
							
					},
					{ "Uni-палитра", "Сглаживание", "Огранка","Градиент",
							"Цветность", "Контраст", "Яркость",
							"Цвет", "Гамма", "Доп.эффекты",
							"Сканлайн 2x", "3D", "Обрисовка",
							"Тень", "Свечение"
							
					},
					{ "Выделить", "Снять выд-ние", "Вырезать",
							"Копировать", "Вставить", "Очистить",
							"Закрасить", "Обратить всё",
							"Обратить", "Спецвставка", "Сдвиг",
							"Дубликат", "Мозаика", "Отразить",
							"Повернуть"
							}
							
							},
					{ { "铅笔", "刷子", "变换器",
							"填充", "填充 2", "路线",
							"椭圆", "填充椭圆", "椭圆 2",
							"填充椭圆 2", "框架",
							"填充框架", "折线", "三角",
							"文字"
							}, { "调色板", "模糊", "锥形",
							"梯度", "颜色叠加", "对比度",
							"亮度", "颜色", "黄色",
							"添加效果", "扫描线2x倍", "3D",
							"描边", "阴影", "光泽"}, { "选择",
							"取消", "剪切", "复制", "粘贴", "取消选择",
							"填充选择", "置倒", "反转", "超级粘贴",
							"转移", "重复", "镜像", "镜像",
							"旋转" }},
											};
	/**
	 * Per instance, so a new ToolPanelCanvas always draws its full layout and reloads the
	 * selection on first paint.
	 */
	boolean firstPaint = true;
	/**
	 * Title-bar icons, one per mode, read by paint.
	 */
	static Image[] icons = new Image[3];

	public ToolPanelCanvas() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		;

		try {

			initListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListener() throws Exception {
		{
			setCommandListener(this);
		}
	}

	public void commandAction(Command c, Displayable d) {
	}

	protected void paint(Graphics g) {
		if (firstPaint) {
			firstPaint = false;
			UiPainter.drawTitleBarIcon(g, "",
					icons[mode]);
			UiPainter.drawSoftKeys(g,
					Strings.get(190), true,
					Strings.get(240), true);

			// Layout scales with the screen. For example, a 240 by 320 screen gives cellWidth 47,
			// cellHeight 97, originX 30 and originY 72, and each icon is centred on originX + col
			// * cellWidth.
			cellWidth = (screenWidth - 5) / 5;
			cellHeight = (screenHeight - 28) / 3;
			originX = 13 + (screenWidth - 100) / 8;
			originY = 24 + (screenHeight - 80) / 5;
			if (mode == 0) {
				

				for (loopIndex = 0; loopIndex < 15; ++loopIndex) {
					// Each cell clips a 16 by 16 window at its own place but draws the icon sheet
					// shifted by only (cellWidth - 16) per column and (cellHeight - 16) per row.
					// Column 2 with cellWidth 47 therefore shows sheet pixels 32 to 47. Cell i
					// shows the tile at column i % 5 and row i / 5 of a 5 by 3 sheet.
					g.clipRect(
							originX
									- 8
									+ cellWidth
									* (loopIndex % 5),
							originY - 8 + cellHeight
									* (loopIndex / 5), 16, 16);
					g.drawImage(PaintCanvas.cursorIcons[0],
							originX - 8
									+ (cellWidth - 16)
									* (loopIndex % 5),
							originY - 8
									+ (cellHeight - 16)
									* (loopIndex / 5),
							Graphics.TOP | Graphics.LEFT);
					// Restores the full-screen clip, because clipRect only narrows the clip and
					// the next cell would otherwise be clipped to nothing.
					g.setClip(0, 0, screenWidth,
							screenHeight);
				}
				// Starts on the tool already in use. The other modes start on the last effect or
				// edit chosen, and these values must be within 0 to 14.
				selectedIndex = PaintCanvas.currentTool;
			}

			
			if (mode == 1) {
				for (loopIndex = 0; loopIndex < 15; ++loopIndex) {
					g.clipRect(
							originX
									- 8
									+ cellWidth
									* (loopIndex % 5),
							originY - 8 + cellHeight
									* (loopIndex / 5), 16, 16);
					g.drawImage(PaintCanvas.splashIcons[0],
							originX - 8
									+ (cellWidth - 16)
									* (loopIndex % 5),
							originY - 8
									+ (cellHeight - 16)
									* (loopIndex / 5),
							Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth,
							screenHeight);
				}
				selectedIndex = PaintCanvas.lastEffect;
			}

			if (mode == 2) {
				for (loopIndex = 0; loopIndex < 15; ++loopIndex) {
					g.clipRect(
							originX
									- 8
									+ cellWidth
									* (loopIndex % 5),
							originY - 8 + cellHeight
									* (loopIndex / 5), 16, 16);
					g.drawImage(PaintCanvas.menuIcons[0],
							originX - 8
									+ (cellWidth - 16)
									* (loopIndex % 5),
							originY - 8
									+ (cellHeight - 16)
									* (loopIndex / 5),
							Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth,
							screenHeight);
				}
				selectedIndex = PaintCanvas.lastEdit;
			}
			// Without this, the first erase below would target a stale cell from an earlier panel.
			lastSelectedIndex = selectedIndex;
		}

		// Compared by reference against a fixed literal. When it matches, every paint redraws the
		// title, soft keys and the whole icon grid. Otherwise only the title bar is redrawn with
		// the selected item's label in the current language.
		if (MainCanvas.vendorName == "-=\u7d22\u5c3c\u7231\u7acb\u4fe1=-") {
			UiPainter.drawTitleBarIcon(g,
					labels[Strings.language][mode][selectedIndex], icons[mode]);
			UiPainter.drawSoftKeys(g,
					Strings.get(190), true,
					Strings.get(240), true);

			cellWidth = (screenWidth - 5) / 5;
			cellHeight = (screenHeight - 28) / 3;
			originX = 13 + (screenWidth - 100) / 8;
			originY = 24 + (screenHeight - 80) / 5;

			if (mode == 0) {
				

				for (loopIndex = 0; loopIndex < 15; ++loopIndex) {
					g.clipRect(
							originX
									- 8
									+ cellWidth
									* (loopIndex % 5),
							originY - 8 + cellHeight
									* (loopIndex / 5), 16, 16);
					g.drawImage(PaintCanvas.cursorIcons[0],
							originX - 8
									+ (cellWidth - 16)
									* (loopIndex % 5),
							originY - 8
									+ (cellHeight - 16)
									* (loopIndex / 5),
							Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth,
							screenHeight);
				}
			}

			if (mode == 1) {
				for (loopIndex = 0; loopIndex < 15; ++loopIndex) {
					g.clipRect(
							originX
									- 8
									+ cellWidth
									* (loopIndex % 5),
							originY - 8 + cellHeight
									* (loopIndex / 5), 16, 16);
					g.drawImage(PaintCanvas.splashIcons[0],
							originX - 8
									+ (cellWidth - 16)
									* (loopIndex % 5),
							originY - 8
									+ (cellHeight - 16)
									* (loopIndex / 5),
							Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth,
							screenHeight);
				}

			}

			if (mode == 2) {
				for (loopIndex = 0; loopIndex < 15; ++loopIndex) {
					g.clipRect(
							originX
									- 8
									+ cellWidth
									* (loopIndex % 5),
							originY - 8 + cellHeight
									* (loopIndex / 5), 16, 16);
					g.drawImage(PaintCanvas.menuIcons[0],
							originX - 8
									+ (cellWidth - 16)
									* (loopIndex % 5),
							originY - 8
									+ (cellHeight - 16)
									* (loopIndex / 5),
							Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, screenWidth,
							screenHeight);
				}

			}

		} else
			UiPainter.drawTitleBarIconPlain(g, labels[Strings.language][mode][selectedIndex],
					icons[mode]);

		// Erase the previous selection frame, then draw the current one
		g.setColor(196, 196, 196);
		// The 17 by 17 frame starts one pixel outside the 16-pixel icon at originX - 8, so it
		// surrounds the icon without covering it.
		g.drawRoundRect(originX - 8 - 1
				+ lastSelectedIndex % 5 * cellWidth, originY - 8 - 1
				+ lastSelectedIndex / 5 * cellHeight, 17, 17, 5, 5);
		// Recording the index here lets the next paint erase exactly the frame drawn now.
		lastSelectedIndex = selectedIndex;
		g.setColor(255, 128, 60);
		g.drawRoundRect(originX - 8 - 1
				+ lastSelectedIndex % 5 * cellWidth, originY - 8 - 1
				+ lastSelectedIndex / 5 * cellHeight, 17, 17, 5, 5);
	}

	/**
	 * Wraps within the row. From 4 the index becomes 5, which is a row start, so it drops back to
	 * 0.
	 */
	public void moveRight() {
		++selectedIndex;
		if (selectedIndex % 5 == 0) {
			selectedIndex -= 5;
		}
	}

	/**
	 * Wraps within the row. From 5 it jumps to 9, and from 7 it goes to 6.
	 */
	public void moveLeft() {
		if (selectedIndex % 5 == 0) {
			selectedIndex += 4;
		} else {
			--selectedIndex;
		}
	}

	/**
	 * Wraps within the column. From 2 the index becomes -3 and then 12.
	 */
	public void moveUp() {
		selectedIndex -= 5;
		if (selectedIndex < 0) {
			selectedIndex += 15;
		}
	}

	/**
	 * Wraps within the column. From 12 the index becomes 17 and then 2.
	 */
	public void moveDown() {
		selectedIndex += 5;
		if (selectedIndex > 14) {
			selectedIndex -= 15;
		}
	}

	public void keyPressed(int keyCode) {

		// Returns to the editor without changing any selection.
		if (keyCode == PaintCanvas.keySoftLeft | keyCode == PaintCanvas.keyClear) {
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}

		// The soft right key, key 5 (code 53) or fire confirms. The game-action checks further
		// down still run, but the editor has already been set current.
		if (keyCode == PaintCanvas.keySoftRight | keyCode == 53
				| keyCode == PaintCanvas.keyFire) {
			// Choosing a tool resets PaintCanvas's point count and pen and drag state for the new
			// tool.
			if (mode == 0) {
				PaintCanvas.currentTool = selectedIndex;
				PaintCanvas.pointCount = 0;
				PaintCanvas.toolChanged = true;
				PaintCanvas.penDown = false;
				PaintCanvas.dragging = true;

			}

			// menuLabel gets a fixed Russian string for each index whatever Strings.language is,
			// so it does not follow the translated labels table.
			if (mode == 1) {
				PaintCanvas.lastEffect = selectedIndex;
				if (selectedIndex == 0) {
					PaintCanvas.menuLabel = "Uni-Палитра";
				}
				if (selectedIndex == 1) {
					PaintCanvas.menuLabel = "Сглаживание";
				}
				if (selectedIndex == 2) {
					PaintCanvas.menuLabel = "Огранка";
				}
				if (selectedIndex == 3) {
					PaintCanvas.menuLabel = "Градиент";
				}
				if (selectedIndex == 4) {
					PaintCanvas.menuLabel = "Цветность";
				}
				if (selectedIndex == 5) {
					PaintCanvas.menuLabel = "Контраст";
				}
				if (selectedIndex == 6) {
					PaintCanvas.menuLabel = "Яркость";
				}

				if (selectedIndex == 7) {
					PaintCanvas.menuLabel = "Цвет";
				}

				if (selectedIndex == 8) {
					PaintCanvas.menuLabel = "Гамма";
				}

				if (selectedIndex == 9) {
					PaintCanvas.menuLabel = "Эффекты";
				}

				if (selectedIndex == 10) {
					PaintCanvas.menuLabel = "Сканлайн";
				}

				if (selectedIndex == 11) {
					PaintCanvas.menuLabel = "3D";
				}

				if (selectedIndex == 12) {
					PaintCanvas.menuLabel = "Обрисовка";
				}

				if (selectedIndex == 13) {
					PaintCanvas.menuLabel = "Тень";
				}

				if (selectedIndex == 14) {
					PaintCanvas.menuLabel = "Свечение";
				}

			}

			// Only index 1 uses an escaped literal. All other labels are written directly.
			if (mode == 2) {
				PaintCanvas.lastEdit = selectedIndex;
				if (selectedIndex == 0) {
					PaintCanvas.menuLabel = "Выделить";
				}
				if (selectedIndex == 1) {
					PaintCanvas.menuLabel = "C\u043d\u044f\u0442\u044c \u0432\u044b\u0434-\u0435";
				}
				if (selectedIndex == 2) {
					PaintCanvas.menuLabel = "Вырезать";
				}
				if (selectedIndex == 3) {
					PaintCanvas.menuLabel = "Копировать";
				}
				if (selectedIndex == 4) {
					PaintCanvas.menuLabel = "Вставить";
				}
				if (selectedIndex == 5) {
					PaintCanvas.menuLabel = "Очистить";
				}
				if (selectedIndex == 6) {
					PaintCanvas.menuLabel = "Закрасить";
				}
				if (selectedIndex == 7) {
					PaintCanvas.menuLabel = "Обратить всё";
				}
				if (selectedIndex == 8) {
					PaintCanvas.menuLabel = "Обратить";
				}
				if (selectedIndex == 9) {
					PaintCanvas.menuLabel = "Спецвставка";
				}
				if (selectedIndex == 10) {
					PaintCanvas.menuLabel = "Сдвиг";
				}
				if (selectedIndex == 11) {
					PaintCanvas.menuLabel = "Дубликат";
				}
				if (selectedIndex == 12) {
					PaintCanvas.menuLabel = "Мозаика";
				}
				if (selectedIndex == 13) {
					PaintCanvas.menuLabel = "Отразить";
				}
				if (selectedIndex == 14) {
					PaintCanvas.menuLabel = "Повернуть";
				}

			}
			// Runs for every mode, so confirming always repaints and shows the editor.
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);

		}

		// Direction is read through game actions, so this works for whichever keys the device maps
		// to them.
		if (getGameAction(keyCode) == RIGHT) {
			moveRight();
			repaint();
			serviceRepaints();
		}
		if (getGameAction(keyCode) == LEFT) {
			moveLeft();
			repaint();
			serviceRepaints();
		}
		if (getGameAction(keyCode) == UP) {
			moveUp();
			repaint();
			serviceRepaints();
		}
		if (getGameAction(keyCode) == DOWN) {
			moveDown();
			repaint();
			serviceRepaints();
		}
		// Star in mode 1 and pound in mode 2 each send a fixed label straight to the editor,
		// bypassing the grid.
		if (mode == 1 & keyCode == KEY_STAR) {
			PaintCanvas.menuLabel = "Широкий экран";
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}
		if (mode == 2 & keyCode == KEY_POUND) {
			PaintCanvas.menuLabel = "Центровка2";
			PaintCanvas.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editorCanvas);
		}

		// Keys 1, 3, 7 and 9 move diagonally by applying a vertical and a horizontal move, each
		// wrapping on its own.
		if (keyCode == KEY_NUM1) {
			moveUp();
			moveLeft();
			repaint();
			serviceRepaints();
		}
		if (keyCode == KEY_NUM3) {
			moveUp();
			moveRight();
			repaint();
			serviceRepaints();
		}
		if (keyCode == KEY_NUM7) {
			moveDown();
			moveLeft();
			repaint();
			serviceRepaints();
		}
		if (keyCode == KEY_NUM9) {
			moveDown();
			moveRight();
			repaint();
			serviceRepaints();
		}
	}

}
