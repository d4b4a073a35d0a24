/*
 * Runs the title menu and its sub-screens (song select, key setup, settings, help and credits) as
 * one screen object whose behaviour is chosen by the static state. update and draw dispatch on
 * state each frame. The constructor loads the 128-byte save record and then runs the init for the
 * current state. Leaving a sub-screen sets state and requests scene 2. Because state is static,
 * that value carries into any later GameMenu. Settings edits go through working copies, which are
 * pushed to the RhythmGameScene statics and to the save record by saveSettings.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenu implements GameScreen {
	/**
	 * Panel geometry is copied from GameCanvas when the object is built, so later changes to those
	 * canvas fields are not seen here.
	 */
	public int panelX = GameCanvas.offsetX;
	public int panelY = GameCanvas.offsetY;
	public int panelWidth = GameCanvas.boxWidth;
	public int panelHeight = GameCanvas.boxHeight;

	public ImageCache imageCache;

	// 伪转场标记
	public boolean starting = false;
	/**
	 * Frames left before the chosen menu item is acted on; it is only read while starting is true.
	 */
	public int countdown = 0;

	// MENU 相关变量
	public static int menuIndex = 0; // 当前选择项目
	public String[] menuItems = { "开始游戏", "键设置", "设置", "帮助", "关于", "退出" };

	/**
	 * 0 is the menu, 1 song select, 2 key setup, 3 settings, 4 help, 5 about, and 6 exit. Any
	 * value without its own case, including 6, falls back to the menu in update and draw.
	 */
	public static int state = 0;

	// SONG
	public static final String[] songNames = { "我的乌鸦男友" };

	// KEY
	public int allKeysMask = 0x3ff;
	/**
	 * Mask i is 1 << i for digits 0..9, and allKeysMask 0x3ff is all ten ORed together (1 + 2 +
	 * ... + 512 = 1023).
	 */
	public int[] keyMasks = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512 };

	/**
	 * Working copy of RhythmGameScene.keyBindings. It is written back only on confirm or reset.
	 */
	public int[] keyBindings = new int[5];
	/**
	 * Slot 0..4 of keyBindings being edited; it wraps at both ends.
	 */
	public int cursor = 0;
	public String[] keyLabels = { "A:", "B:", "C:", "D:", "E" };

	// SAVE DATA
	public static byte[] saveData;
	/**
	 * volume and effectVolume mirror save bytes 0 and 1. volume is edited in place by the settings
	 * screen.
	 */
	public static int volume = 100;
	public static int effectVolume = 100;

	// SETTINGS
	public int mode;
	public int speed;
	public int hintSetting;

	// SETCUR
	public int settingsCursor = 0;
	public String[] settingLabels = { "音量：", "速度：", "模式：", "提示：" };
	/**
	 * Built from the statics at construction time, then overwritten every frame by drawSettings
	 * from the working copies.
	 */
	public String[] settingValues = { volume + "", RhythmGameScene.speedIndex + "", RhythmGameScene.gameMode + "",
			RhythmGameScene.hintSetting + "" };

	// HELP
	public int pageIndex = 0;
	public String[][] helpPages = {
			{ "游戏中，出现下落　", "的音符落到红线处，", "按下相应的按钮即　", "可按照乐谱演奏音　", "乐。　　　　　　　" },
			{ "数字键：　　　　　", "　对应相应的音符。" },
			{ "演奏过程中不能暂停", "左软键／右软键：　", "　停止并返回　　　" } };

	// ABOUT
	public int creditsPage = 0;
	public String[][] creditsPages = {
			{ "《我的乌鸦男友》", "演唱：海楠", "词曲：大象", "版权支持：示例唱片", "晨光音像出版", "工作室" },
			{ "星火游戏荣誉出品", "策划：KITE　　　", "程序：DEV_ONE　　　", "美术：KITE　　　", "技术支持：KITE　",
					"www.studio.example", "www.portal.example" } };

	/**
	 * Loads the single menu image into a one-slot cache; drawMenu draws it as index 0.
	 */
	private void initMenu() {
		imageCache = new ImageCache(null, 1);
		imageCache.addImage(ByteConverter.loadPakImage("/ui.pak", "menu.png"));
		imageCache.flush();
		ByteConverter.releaseBuffers();
	}

	private void updateMenu() {

		if (!starting) {
			// The confirm mask starts a countdown instead of acting at once. The two stepping
			// checks below still run on this same frame, since starting is only tested on entry to
			// the block.
			if (GameCanvas.isKeyLatched(327680)) {

				// With 11, the post-decrement test fails for the values 11 down to 1 and passes
				// when it reads 0, so the item is acted on in the 12th update after the latch.
				countdown = 0xB;
				starting = true;
			}
			if (GameCanvas.isKeyLatched(16384)) {
				// 16384 steps back and 32768 steps forward over the six items, both wrapping: back
				// from 0 gives 5, forward from 5 gives 0.
				if (menuIndex - 1 < 0) {
					menuIndex = menuItems.length - 1;
				} else {
					menuIndex--;
				}
			}
			if (GameCanvas.isKeyLatched(32768)) {
				if (menuIndex + 1 > menuItems.length - 1) {
					menuIndex = 0;
				} else {
					menuIndex++;
				}
			}
		}

		else if (countdown-- < 1) {

			// The menu image is released and a collection requested before switching screens.
			imageCache = null;
			System.gc();

			// Item n sets state n + 1. Items 0..4 request scene 2, while the last item sets state
			// 6 and raises the exit flag instead.
			switch (menuIndex) {
				case 0:
					state = 1;
					GameCanvas.requestScene(2);
					break;
				case 1:
					state = 2;
					GameCanvas.requestScene(2);
					break;
				case 2:
					state = 3;
					GameCanvas.requestScene(2);
					break;
				case 3:
					state = 4;
					GameCanvas.requestScene(2);
					break;
				case 4:
					state = 5;
					GameCanvas.requestScene(2);
					break;
				case 5:
					state = 6;
					GameMIDlet.exitRequested = true;
					break;
				default:
					GameCanvas.requestScene(2);
					break;
			}

		}
	}

	private void drawMenu(Graphics g) {

		// Draws image 0 at the panel origin. The selected item is centred on the full screen
		// width, 12 px above offsetY + boxHeight, with < and > placed 8 px outside its text.
		imageCache.drawImage(g, 0, panelX, panelY);

		int x = (GameCanvas.screenWidth - TextRenderer.textWidth(menuItems[menuIndex])) / 2;
		int y = GameCanvas.offsetY + GameCanvas.boxHeight - 12;

		int w = TextRenderer.textWidth(menuItems[menuIndex]);

		TextRenderer.drawText(g, menuItems[menuIndex], x, y, 0xffffffff, 0xff000000, 0x3de10);

		TextRenderer.drawText(g, "<", x - 8 - TextRenderer.textWidth("<"), y, 0xffffffff, 0xff000000, 0x3de10);

		TextRenderer.drawText(g, ">", x + w + 8, y, 0xffffffff, 0xff000000, 0x3de10);

	}

	/**
	 * Song select has no init step. The confirm mask requests scene 128 and 131072 returns to the
	 * menu. The selection wraps over songTitles; for example, with 3 titles, stepping back from 0
	 * gives 2.
	 */
	private static void updateSongSelect() {
		if (GameCanvas.isKeyLatched(327680)) {
			GameCanvas.requestSceneWithMessage(128, "读取中...");
		}
		if (GameCanvas.isKeyLatched(131072)) {
			state = 0;
			GameCanvas.requestSceneWithMessage(2, "读取中...");
		}
		if (GameCanvas.isKeyLatched(16384)) {
			if (RhythmGameScene.selectedSong > 0) {
				RhythmGameScene.selectedSong--;
			} else {
				RhythmGameScene.selectedSong = RhythmGameScene.songTitles.length - 1;
			}
		}
		if (GameCanvas.isKeyLatched(32768)) {
			if (RhythmGameScene.selectedSong < RhythmGameScene.songTitles.length - 1) {
				RhythmGameScene.selectedSong++;
			} else {
				RhythmGameScene.selectedSong = 0;
			}
		}
	}

	/**
	 * Rows are spaced fontHeight + 4 apart, starting at panelY + 8. gameMode packs two choices: 2
	 * and 3 show the three-key label, and 1 and 3 the easy label, so 0 is five-key expert and 3 is
	 * three-key easy.
	 */
	private void drawSongSelect(Graphics g) {
		GameCanvas.fillScreen(0x00000000);

		TextRenderer.drawText(g, "歌名: " + songNames[RhythmGameScene.selectedSong], panelX + 8, (panelY + 8), 0xffffffff, 0x88888888, 0x3de10);
		TextRenderer.drawText(g, "等级: " + RhythmGameScene.songLevels[RhythmGameScene.selectedSong], panelX + 8, (panelY + 8) + (TextRenderer.fontHeight + 4),
				0xffffffff, 0x88888888, 0x3de10);
		TextRenderer.drawText(g, "速度: " + RhythmGameScene.speedIndex, panelX + 8, (panelY + 8) + (TextRenderer.fontHeight + 4) * 2, 0xffffffff, 0x88888888,
				0x3de10);
		if (RhythmGameScene.gameMode == 3 || RhythmGameScene.gameMode == 2) {
			TextRenderer.drawText(g, "模式: 三键", panelX + 8, (panelY + 8) + (TextRenderer.fontHeight + 4) * 3, 0xffffffff, 0x88888888, 0x3de10);
		} else {
			TextRenderer.drawText(g, "模式: 五键", panelX + 8, (panelY + 8) + (TextRenderer.fontHeight + 4) * 3, 0xffffffff, 0x88888888, 0x3de10);
		}
		if (RhythmGameScene.gameMode == 3 || RhythmGameScene.gameMode == 1) {
			TextRenderer.drawText(g, "难度: 简单", panelX + 8, (panelY + 8) + (TextRenderer.fontHeight + 4) * 4, 0xffffffff, 0x88888888, 0x3de10);
		} else {
			TextRenderer.drawText(g, "难度: 专家", panelX + 8, (panelY + 8) + (TextRenderer.fontHeight + 4) * 4, 0xffffffff, 0x88888888, 0x3de10);
		}

		TextRenderer.drawText(GameCanvas.graphics, "确定", panelX + 2, panelY + panelHeight - TextRenderer.fontHeight - 4, 0xffffffff, 0xff000000, 0x3de10);
		// The 1-based song counter is centred on the full screen width, between the confirm and
		// back labels at the panel's bottom corners.
		TextRenderer.drawText(g, "" + (RhythmGameScene.selectedSong + 1) + "/" +
				RhythmGameScene.songCount, (GameCanvas.screenWidth - TextRenderer.textWidth("" + (RhythmGameScene.selectedSong + 1) + "/" +
						RhythmGameScene.songCount)) / 2, panelY + panelHeight - TextRenderer.fontHeight - 4, 0xff00ff00, 0xff000000, 0x10);
		TextRenderer.drawText(GameCanvas.graphics, "返回", panelX + panelWidth - TextRenderer.textWidth("返回") - 2, panelY + panelHeight - TextRenderer.fontHeight - 4,
				0xffffffff, 0xff000000, 0x3de10);
	}

	/**
	 * Sets this screen's frame delay and copies the five live bindings into the working array.
	 * Edits then stay local until confirm or reset.
	 */
	private void initKeySettings() {
		GameMIDlet.frameDelay = 0x28;
		GameCanvas.updateEnabled = true;
		GameCanvas.renderEnabled = true;
		GameCanvas.frameCount = 0;
		for (int j = 4; j >= 0; j--) {
			keyBindings[j] = RhythmGameScene.keyBindings[j];
		}
	}

	private void updateKeySettings() {
		// Confirm writes the working bindings back, saves and returns to the menu.
		if (GameCanvas.isKeyLatched(327680)) {
			for (int j = 4; j >= 0; j--) {
				RhythmGameScene.keyBindings[j] = keyBindings[j];
			}
			saveSettings();
			state = 0;
			GameCanvas.requestSceneWithMessage(2, "读取中...");
		}
		// Resets both copies to 4,1,5,3,6, the same values loadSettings writes into a new save,
		// and saves at once without leaving the screen.
		if (GameCanvas.isKeyLatched(131072)) {
			RhythmGameScene.keyBindings[0] = keyBindings[0] = 4;
			RhythmGameScene.keyBindings[1] = keyBindings[1] = 1;
			RhythmGameScene.keyBindings[2] = keyBindings[2] = 5;
			RhythmGameScene.keyBindings[3] = keyBindings[3] = 3;
			RhythmGameScene.keyBindings[4] = keyBindings[4] = 6;
			saveSettings();
		}
		// 4096 and 8192 move the cursor over the five slots, wrapping between 0 and 4.
		if (GameCanvas.isKeyLatched(4096)) {
			if (cursor > 0) {
				cursor--;
			} else {
				cursor = 4;
			}
		}
		if (GameCanvas.isKeyLatched(8192)) {
			if (cursor < 4) {
				cursor++;
			} else {
				cursor = 0;
			}
		}
		// Only the lowest latched digit is taken. If another slot already holds that digit, it
		// gets the cursor slot's old value, so distinct bindings stay distinct. With {4,1,5,3,6},
		// cursor 0 and digit 1, slot 1 becomes 4 and slot 0 becomes 1, giving {1,4,5,3,6}.
		for (int i = 0; i < 10; i++) {
			if (GameCanvas.isKeyLatched(keyMasks[i])) {
				for (int j = 0; j < keyBindings.length; j++) {
					if (keyBindings[j] == i) {
						keyBindings[j] = keyBindings[cursor];
						break;
					}
				}
				keyBindings[cursor] = i;
				break;
			}
		}
		// Any of the ten digit masks also advances the cursor, so after a digit is assigned the
		// next slot is selected, wrapping from 4 to 0.
		if (GameCanvas.isKeyLatched(allKeysMask)) {
			if (cursor < 4) {
				cursor++;
			} else {
				cursor = 0;
			}
		}
	}

	/**
	 * Rows are spaced fontHeight + 2 apart, starting at panelY + 10. Labels are indented by the
	 * width of the arrow, and each value is drawn with a leading 0.
	 */
	private void drawKeySettings(Graphics g) {
		GameCanvas.clearScreen(0xff0000ff);
		for (int i = 0; i < keyLabels.length; i++) {
			TextRenderer.drawText(g, keyLabels[i], panelX + TextRenderer.textWidth("->") + 4,
					(panelY + 10) + (TextRenderer.fontHeight + 2) * i, 0xffffffff, 0xff000000, 0x3de10);
		}
		TextRenderer.drawText(GameCanvas.graphics, "->", panelX + 1, (panelY + 10) + (TextRenderer.fontHeight + 2) * cursor, 0xffffffff, 0xff000000, 0x3de10);

		for (int i = 0; i < keyBindings.length; i++) {
			TextRenderer.drawText(GameCanvas.graphics, "0" + keyBindings[i], panelX + TextRenderer.textWidth("->") + TextRenderer.textWidth("A:") + 8, (panelY + 10) +
					(TextRenderer.fontHeight + 2) * i, 0xffffffff, 0xff000000, 0x3de10);
		}
		TextRenderer.drawText(GameCanvas.graphics, "确定", panelX + 2, panelY + panelHeight - TextRenderer.fontHeight - 2, 0xffffffff, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, "默认", panelX + panelWidth - TextRenderer.textWidth("默认") - 2, panelY + panelHeight - TextRenderer.fontHeight - 2,
				0xffffffff, 0xff000000, 0x3de10);
	}

	/**
	 * Takes working copies of mode, speed and hint from RhythmGameScene. Volume has no copy and is
	 * edited directly on the static field.
	 */
	private void initSettings() {
		GameMIDlet.frameDelay = 10;
		GameCanvas.updateEnabled = true;
		GameCanvas.renderEnabled = true;
		GameCanvas.frameCount = 0;
		mode = RhythmGameScene.gameMode;
		speed = RhythmGameScene.speedIndex;
		hintSetting = RhythmGameScene.hintSetting;
	}

	/**
	 * mode, speed and hintSetting are working copies committed on confirm. The back key leaves the
	 * scene without copying them.
	 */
	private void updateSettings() {
		if (GameCanvas.isKeyLatched(327680)) {
			RhythmGameScene.gameMode = mode;
			RhythmGameScene.speedIndex = speed;
			RhythmGameScene.hintSetting = hintSetting;
			saveSettings();
			state = 0;
			GameCanvas.requestSceneWithMessage(2, "读取中...");
		}
		if (GameCanvas.isKeyLatched(131072)) {
			state = 0;
			GameCanvas.requestSceneWithMessage(2, "读取中...");
		}
		// 8192 and 4096 move over the four rows, wrapping; modulo handles the forward wrap and an
		// explicit check handles the backward one.
		if (GameCanvas.isKeyLatched(8192)) {
			settingsCursor++;
			settingsCursor %= settingLabels.length;
		}
		if (GameCanvas.isKeyLatched(4096)) {
			settingsCursor--;
			if (settingsCursor < 0) {
				settingsCursor = settingLabels.length - 1;
			}
		}
		switch (settingsCursor) {
			case 0:
				// Volume uses isKeyHeld, so it changes by 1 on every update while the key is down,
				// clamped to 0..100. Because this is the static itself, the back key keeps the new
				// value in memory, though only saveSettings stores it.
				if (GameCanvas.isKeyHeld(16384) && volume > 0) {
					volume--;
				}
				if (GameCanvas.isKeyHeld(32768) && volume < 100) {
					volume++;
				}
				break;
			case 1:
				// Speed steps once per press and stays within 1..10.
				if (GameCanvas.isKeyLatched(16384) && speed > 1) {
					speed--;
				}
				if (GameCanvas.isKeyLatched(32768) && speed < 10) {
					speed++;
				}
				break;
			case 2:
				// 49152 is 16384 + 32768, the two stepping masks combined. The toggle swaps the
				// key count and keeps the difficulty: 3 and 1 swap, as do 2 and 0, and any other
				// value is left alone.
				if (GameCanvas.isKeyLatched(49152)) {
					if (mode == 3) {
						mode = 1;
					} else if (mode == 1) {
						mode = 3;
					} else if (mode == 2) {
						mode = 0;
					} else if (mode == 0) {
						mode = 2;
					}
				}
				break;
			case 3:
				// Hint flips between 1 and 0, and any other value becomes 1. The inner break
				// leaves the switch so that 0 is not overwritten with 1.
				if (GameCanvas.isKeyLatched(49152)) {
					if (hintSetting == 1) {
						hintSetting = 0;
						break;
					}
					hintSetting = 1;
				}
				break;
		}
	}

	/**
	 * Refreshes settingValues from the working copies before drawing each row. A hint of 1 shows
	 * the hidden label and any other value the shown label; mode uses the same three-key test as
	 * the song screen.
	 */
	private void drawSettings() {
		GameCanvas.clearScreen(0xff0000ff);
		for (int i = 0; i < settingLabels.length; i++) {
			TextRenderer.drawText(GameCanvas.graphics, settingLabels[i], panelX + 8,
					(panelY + 8) + (TextRenderer.fontHeight + 2) * i, 0xff00ff00, 0xff000000, 0x3de10);
			switch (i) {
				case 0:
					settingValues[i] = volume + "";
					break;
				case 1:
					settingValues[i] = speed + "";
					break;
				case 2:
					if (mode == 3 || mode == 2) {
						settingValues[i] = "三键模式";
						break;
					}
					settingValues[i] = "五键模式";
					break;
				case 3:
					if (hintSetting == 1) {
						settingValues[i] = "不显示";
						break;
					}
					settingValues[i] = "显示";
					break;
			}
			TextRenderer.drawText(GameCanvas.graphics, settingValues[i], panelX + 32 + TextRenderer.textWidth(settingLabels[i]),
					(panelY + 8) + (TextRenderer.fontHeight + 2) * i, 0xff00ff00, 0xff000000, 0x3de10);
		}
		// The arrows flank the selected row's label and value. The same Trig.sin(frameCount * 11)
		// / 64 term is subtracted on the left and added on the right, so the arrows move in mirror
		// image as frameCount advances.
		TextRenderer.drawText(GameCanvas.graphics, "<", panelX + 24 + TextRenderer.textWidth(settingLabels[settingsCursor]) -
				Trig.sin(GameCanvas.frameCount * 11) / 64, (panelY + 8) +
				(TextRenderer.fontHeight + 2) * settingsCursor, 0xff00ff00, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, ">", panelX + 24 + TextRenderer.textWidth(settingLabels[settingsCursor] + settingValues[settingsCursor]) + 10 +
				Trig.sin(GameCanvas.frameCount * 11) / 64, (panelY + 8) +
				(TextRenderer.fontHeight + 2) * settingsCursor, 0xff00ff00, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, "确定", panelX, (panelY + panelHeight) - TextRenderer.fontHeight, 0xffffffff, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, "取消", (panelX + panelWidth) - TextRenderer.textWidth("取消"), (panelY + panelHeight) -
				TextRenderer.fontHeight, 0xffffffff, 0xff000000, 0x3de10);
	}

	private static void initHelp() {
		GameMIDlet.frameDelay = 10;
		GameCanvas.inputEnabled = true;
		GameCanvas.updateEnabled = true;
		GameCanvas.renderEnabled = true;
		GameCanvas.frameCount = 0;
	}

	/**
	 * The confirm mask cycles pages with modulo, so after the last of the three pages it returns
	 * to the first.
	 */
	private void updateHelp() {
		if (GameCanvas.isKeyLatched(327680)) {
			pageIndex++;
			pageIndex %= helpPages.length;
		}
		if (GameCanvas.isKeyLatched(131072)) {
			state = 0;
			GameCanvas.requestSceneWithMessage(2, "读取中...");
		}
	}

	/**
	 * Each line is centred in the panel at panelX + (panelWidth - width) / 2, with rows fontHeight
	 * + 2 apart. The footer shows the paging label, the 1-based page number and back.
	 */
	private void drawHelp() {
		GameCanvas.clearScreen(0xff0000ff);
		for (int i = 0; i < helpPages[pageIndex].length; i++) {
			TextRenderer.drawText(GameCanvas.graphics, helpPages[pageIndex][i],
					(panelX + (panelWidth - TextRenderer.textWidth(helpPages[pageIndex][i])) / 2),
					(panelY + 8) + (TextRenderer.fontHeight + 2) * i, 0xff00ff00, 0xff000000, 0x3de10);
		}
		TextRenderer.drawText(GameCanvas.graphics, "翻页", panelX, (panelY + panelHeight) - TextRenderer.fontHeight, 0xffffffff, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, (pageIndex + 1) + "/" + helpPages.length,
				(panelX + (panelWidth - TextRenderer.textWidth((pageIndex + 1) + "/" + helpPages.length)) / 2), (panelY + panelHeight) -
						TextRenderer.fontHeight, 0xff00ff00, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, "返回", (panelX + panelWidth) - TextRenderer.textWidth("返回"), (panelY + panelHeight) -
				TextRenderer.fontHeight, 0xffffffff, 0xff000000, 0x3de10);
	}

	private static void initCredits() {
		GameMIDlet.frameDelay = 10;
		GameCanvas.inputEnabled = true;
		GameCanvas.updateEnabled = true;
		GameCanvas.renderEnabled = true;
		GameCanvas.frameCount = 0;
	}

	/**
	 * Same paging as help, over the two credits pages.
	 */
	private void updateCredits() {
		if (GameCanvas.isKeyLatched(327680)) {
			creditsPage++;
			creditsPage %= creditsPages.length;
		}
		if (GameCanvas.isKeyLatched(131072)) {
			state = 0;
			GameCanvas.requestSceneWithMessage(2, "读取中...");
		}
	}

	private void drawCredits() {
		GameCanvas.clearScreen(0xff0000ff);
		for (int i = 0; i < creditsPages[creditsPage].length; i++) {
			TextRenderer.drawText(GameCanvas.graphics, creditsPages[creditsPage][i], (panelX + (panelWidth -
					TextRenderer.textWidth(creditsPages[creditsPage][i])) / 2),
					(panelY + 8) + (TextRenderer.fontHeight + 2) * i, 0xff00ff00, 0xff000000, 0x3de10);
		}
		TextRenderer.drawText(GameCanvas.graphics, "翻页", panelX, (panelY + panelHeight) - TextRenderer.fontHeight, 0xffffffff, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, (creditsPage + 1) + "/" + creditsPages.length,
				(panelX + (panelWidth - TextRenderer.textWidth((creditsPage + 1) + "/" + creditsPages.length)) / 2), (panelY + panelHeight) -
						TextRenderer.fontHeight, 0xff00ff00, 0xff000000, 0x3de10);
		TextRenderer.drawText(GameCanvas.graphics, "返回", (panelX + panelWidth) - TextRenderer.textWidth("返回"), (panelY + panelHeight) -
				TextRenderer.fontHeight, 0xffffffff, 0xff000000, 0x3de10);
	}

	public final void update() {
		switch (state) {
			case 1:
				updateSongSelect();
				break;
			case 2:
				updateKeySettings();
				break;
			case 3:
				updateSettings();
				break;
			case 4:
				updateHelp();
				break;
			case 5:
				updateCredits();
				break;
			default:
				updateMenu();
				break;
		}
	}

	public final void draw(Graphics g) {
		// The screen is filled first, and several sub-screens then clear again with their own
		// colour.
		GameCanvas.fillScreen(0x00000000);
		switch (state) {
			case 1:
				drawSongSelect(g);
				break;
			case 2:
				drawKeySettings(g);
				break;
			case 3:
				drawSettings();
				break;
			case 4:
				drawHelp();
				break;
			case 5:
				drawCredits();
				break;
			default:
				drawMenu(g);
				break;
		}
	}

	/**
	 * Reads the save record and, if it is absent or not exactly 128 bytes, replaces it with
	 * defaults and writes them. Layout: byte 0 is volume, 1 effect volume, 10..14 the five key
	 * bindings, 20 speed, 21 game mode and 22 hint; the rest stays 0.
	 */
	private static void loadSettings() {

		saveData = ByteConverter.readSaveData();

		if (saveData == null || saveData.length != 128) {
			System.out.println("RMS Data Init ");
			saveData = new byte[128];
			for (int i = 0; i < 128; i++) {
				saveData[i] = 0;
			}
			// Defaults are volumes of 100, bindings 4,1,5,3,6, speed 5, mode 3 (three-key easy by
			// the song screen's labels) and hint 0.
			saveData[0] = 100;
			saveData[1] = 100;
			saveData[10] = 4;
			saveData[11] = 1;
			saveData[12] = 5;
			saveData[13] = 3;
			saveData[14] = 6;
			saveData[20] = 5;
			saveData[21] = 3;
			saveData[22] = 0;
			ByteConverter.writeSaveData(saveData);

		}

		// Bytes are signed, so stored values above 127 would read back negative; the volume range
		// 0..100 and speed range 1..10 used here fit.
		volume = saveData[0];
		effectVolume = saveData[1];
		for (int i = 0; i < 5; i++) {
			// Stored bindings outside 0..9 are skipped, so RhythmGameScene.keyBindings keeps its
			// current value for that slot.
			if (saveData[10 + i] >= 0 && saveData[10 + i] < 10) {
				RhythmGameScene.keyBindings[i] = saveData[10 + i];
			}
		}
		RhythmGameScene.speedIndex = saveData[20];
		RhythmGameScene.gameMode = saveData[21];
		RhythmGameScene.hintSetting = saveData[22];
		System.out.println("Save Loaded ");
	}

	/**
	 * Writes the current statics into the same offsets loadSettings reads, then stores the whole
	 * record. saveData must already hold the record, which the constructor sets up through
	 * loadSettings.
	 */
	public static void saveSettings() {

		saveData[0] = (byte) volume;
		saveData[1] = (byte) effectVolume;

		saveData[10] = (byte) RhythmGameScene.keyBindings[0];
		saveData[11] = (byte) RhythmGameScene.keyBindings[1];
		saveData[12] = (byte) RhythmGameScene.keyBindings[2];
		saveData[13] = (byte) RhythmGameScene.keyBindings[3];
		saveData[14] = (byte) RhythmGameScene.keyBindings[4];

		saveData[20] = (byte) RhythmGameScene.speedIndex;
		saveData[21] = (byte) RhythmGameScene.gameMode;
		saveData[22] = (byte) RhythmGameScene.hintSetting;

		ByteConverter.writeSaveData(saveData);

	}

	/**
	 * Every instance resets timing, reloads the save record and runs the init matching the current
	 * state. That init may replace the frame delay of 50 set here: 40 for key setup, 10 for
	 * settings, help and credits. State 1 has no init, and any unmatched state falls to initMenu.
	 */
	public GameMenu() {
		GameMIDlet.frameDelay = 50;
		GameCanvas.updateEnabled = true;
		GameCanvas.renderEnabled = true;
		GameCanvas.frameCount = 0;
		loadSettings();
		switch (state) {
			case 1:
				return;
			case 2:
				initKeySettings();
				return;
			case 3:
				initSettings();
				return;
			case 4:
				initHelp();
				return;
			case 5:
				initCredits();
				return;
			default:
				initMenu();
				return;
		}
	}
}
