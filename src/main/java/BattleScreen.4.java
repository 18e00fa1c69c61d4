import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements PaymentListener {
	static Image[] images;
	static int[] flags;
	static String[] labels; // 文字表
	static GameObject effects; // 特效
	static GameObject current;
	private static byte phase;
	private static ItemList listMenu; // 物品/技能列表
	private static String hintText; // 列表选中项的说明
	private static int hintWidth;
	static boolean dialogOpen;
	private static String dialogTitle;
	static String[] textLines;
	static String[] messages; // 对话框各行文字
	private static boolean autoClose;
	private static byte[] byteBuf;
	private static int fadeStep;
	private static int dialogLines; // 对话框行数
	private static int dialogType;
	private static int[] bounds; // 对话框 x, y, 宽, 高, ...
	static int talkIndex;
	private static int menuIndex;
	private static int dialogResult;
	private static int battleMode;
	static int currentMap;
	static boolean enemyTurn;
	static int cursor2;
	private static int menuCategory;
	private static boolean autoSave;
	private static int pageOffset;
	private static int cursorIndex3;
	private static int expBonus, goldBonus; // 经验/金钱倍数
	private static short[][] tableData;
	private static boolean confirmPending2, cancelPending;
	private static int hpBase;
	private static int scaleX, scaleY;
	private static int anchorX, anchorY;
	private static int colIndex;
	private static BattleUnit activeCanvas;
	private int effectCount;

	private void drawActionMenu(Graphics graphics, int mode) {

		switch (mode) {
		case 0:
		case 1: {
			TileMap.render(graphics);
			int left = GameCanvas.centerX - 80, top;
			drawPanel(graphics, left, top = GameCanvas.centerY - 110, 160, 220, 15920805, 3);
			int rowHeight = GameCanvas.font.getHeight() + 15;
			drawPanel(graphics, left + 10, top + 15 + rowHeight * 3, 140, 190 - rowHeight * 3, 14798467, 1);

			if (!GameCanvas.pointerIdle) {
				for (int i = 0; i < 3; i++) {
					UiHelper.setRect(UiHelper.rectBuffer, left + 10, top + 10 + i * rowHeight, left + 10 + 160 - 20,
							top + 10 + i * rowHeight + rowHeight);
					if (GameCanvas.pointerInside(UiHelper.rectBuffer)) {
						if (i == cursorIndex3) {
							switch (menuCategory) {
							case 0:
							case 1: {
								enemyTurn = GameTables.skillData[pageOffset] [5] == 1;
								currentMap = menuCategory == 0 ? activeCanvas.attributes[38 + pageOffset
										+ cursorIndex3] : activeCanvas.equippedItems[1 + pageOffset + cursorIndex3];
								short count = menuCategory == 0 ? activeCanvas.attributes[37]
										: activeCanvas.equippedItems[0];
								// 魔法消耗随等级增加
								int cost = GameTables.skillData[currentMap] [6]
										+ activeCanvas.attributes[0] * 5 - 5;
								if (activeCanvas.getAttribute(13) >= cost
										&& count != 0) {
									pageOffset = 0;
									cursorIndex3 = 0;
									effectCount = GameTables.skillData[currentMap] [5] == 1 ? 1
											: 0;
									cursor2 = BattleUnit.findFirstAlive(effectCount,
											false);
									battleMode = 6;
									switchSceneInternal(7, 0);
									if (effectCount == 1) {
										effects.playAction(57, 15);
									} else {
										effects.playAction(59, 15);
									}
								}
								if (activeCanvas.getAttribute(13) < cost&& count != 0) {
									showMessage("魔法值不足!");
								}
								break;
							}
							case 2: {
								effects.playAction(59, 15);
								currentMap = BagPanel.getSelectedItem();
								if (currentMap != 0) {
									battleMode = 12;
									switchSceneInternal(7, 0);
									cursor2 = BattleUnit.findFirstAlive(0, false);
								}
								break;
							}
							}
						} else if (cursorIndex3 != i) {
							cursorIndex3 = i;
						}
					}
				}
			}
			if (GameCanvas.wasKeyPressed(32768) && --cursorIndex3 < 0) {
				cursorIndex3 = 0;
				if (pageOffset > 0) {
					pageOffset--;
				}
			}
			if (GameCanvas.wasKeyPressed(32769)) {
				if (++cursorIndex3 > (mode == 0 ? activeCanvas.attributes[37] - 1
						: activeCanvas.equippedItems[0] - 1)) {
					cursorIndex3 = mode == 0 ? activeCanvas.attributes[37] - 1
							: activeCanvas.equippedItems[0] - 1;
				} else if (cursorIndex3 > 2) {
					cursorIndex3 = 2;
					if (pageOffset + cursorIndex3 < (mode == 0 ? activeCanvas.attributes[37] - 1
							: activeCanvas.equippedItems[0] - 1)) {
						pageOffset++;
					}
				}
			}
			for (int i = 0; i < 3; i++) {
				if (i == cursorIndex3) {
					drawPanel(graphics, left + 10, top + 10 + i * rowHeight, 140, rowHeight, 15920805, 1);
				} else {
					drawPanel(graphics, left + 10, top + 10 + i * rowHeight, 140, rowHeight, 13352821, 1);
				}
			}
			graphics.setColor(16711680);
			if ((mode == 0 ? activeCanvas.attributes[37] : activeCanvas.equippedItems[0]) > 3) {
				for (int i = 0; i < 3; i++) {
					short skill = (short) (mode == 0 ? activeCanvas.attributes[i + 38 + pageOffset]
							: activeCanvas.equippedItems[i + 1 + pageOffset]);
					graphics.drawString(labels[GameTables.skillData[skill] [0]], left + 24, top + 20 + i * rowHeight, 0);
				}
			} else {
				short count = (short) (mode == 0 ? activeCanvas.attributes[37] : activeCanvas.equippedItems[0]);
				for (int i = 0; i < count; i++) {
					short skill = (short) (mode == 0 ? activeCanvas.attributes[i + 38]
							: activeCanvas.equippedItems[i + 1]);
					graphics.drawString(labels[GameTables.skillData[skill] [0]], left + 24, top + 20 + i * rowHeight, 0);
				}
			}
			short selected = (short) (mode == 0 ? activeCanvas.attributes[38 + cursorIndex3 + pageOffset]
					: activeCanvas.equippedItems[1 + cursorIndex3 + pageOffset]);
			int cost = GameTables.skillData[selected] [6]
					+ activeCanvas.attributes[0] * 5 - 5;
			if ((mode == 0 ? activeCanvas.attributes[37]
					: activeCanvas.equippedItems[0]) != 0) {
				drawText(graphics,
						labels[GameTables.skillData[selected] [2]] + "。魔法消耗：" + cost,
						left + 16, top + 23 + rowHeight * 3, 137, 180 - rowHeight * 3,
						0, false);
			}
			break;
		}
		case 2: {
			TileMap.render(graphics);
			BagPanel.drawPanel(graphics);
			BagPanel.handleKeys();
			break;
		}
		}
	}

	private static void buildItemList(int[] listRect, int itemType) {
		listMenu.scrollbarWidth=27;
		listMenu.left = listRect[0];listMenu.top = listRect[1];listMenu.width = listRect[2];listMenu.height = listRect[3];
		listMenu.reset();listMenu.plainMode = false;
		BattleUnit leader = BattleUnit.getUnit(0, 0);
		// 物品数据每项占14个short
		switch (itemType) {
		case 0:
		case 1: {
			listMenu.plainMode = true;
			listMenu.align = 0x11;
			listMenu.fillChar = '+';
			listMenu.addItem(labels[itemType == 0 ? 30 : 31]);
			break;
		}
		case 4: {
			listMenu.centerContent = false;
			for (int i = 0; i < GameTables.categoryIds[BattleUnit.activeId].length; i++) {
				listMenu.setEquipInfo(GameTables.categoryIds[BattleUnit.activeId] [i]
						* 14,
						-1);
			}
			break;
		}
		case 5: {
			listMenu.centerContent = false;
			for (int i = 1; i < BattleUnit.itemCounts.length; i++) {
				if (BattleUnit.itemCounts[i] > 0
						&& GameTables.itemData[i * 14 + 8] != 5) {
					listMenu.setEquipInfo(i * 14, BattleUnit.itemCounts[i]);
				}
			}
			break;
		}
		case 6:

			listMenu.centerContent = false;
			for (int i = 0; i < leader.attributes[37]; i++) {
				listMenu.setEquipInfo(leader.attributes[i + 38]
						* 14,
						-2);
			}
			break;
		case 7:
			listMenu.centerContent = false;
			for (int i = 0; i < BattleUnit.itemCounts.length; i++) {
				if (BattleUnit.itemCounts[i] > 0
						&& GameTables.itemData[i * 14 + 8] == 3) {
					listMenu.setEquipInfo(i * 14, BattleUnit.itemCounts[i]);
				}
			}
			break;
		case 10:

			listMenu.plainMode = true;
			listMenu.align = 0x11;
			break;
		case 11:

			listMenu.plainMode = true;
			listMenu.fillChar = '+';
			break;
		}
		listMenu.layoutItems();
		if ((itemType >= 0 && itemType <= 11) || itemType == 2) {
			listMenu.selectedIndex = 0;
			listMenu.scrollTo(0);
			return;
		} else {
			int selection = autoSave ? 0
					: listMenu.selectedIndex;
			ScrollableList list = listMenu;
			// 把选中项限制在列表范围内, -2 表示最后一项
			if (list.itemCount == 0) {
				list.selectedIndex = -1;
			} else if (selection == -2) {
				list.selectedIndex = list.itemCount - 1;
			} else if (selection < 0) {
				list.selectedIndex = 0;
			} else if (selection >= list.itemCount) {
				list.selectedIndex = list.itemCount - 1;
			} else {
				list.selectedIndex = selection;
			}
			// 滚动使选中项可见
			if (list.itemCount != 0) {
				if (list.selectedIndex != -1) {
					int offset = -list.scrollPos;
					for (int i = 0; i < list.selectedIndex; i++) {
						offset += list.items[i] [0];
					}
					if (offset < 0) {
						list.scrollBy(offset);
					} else {
						int overflow;
						if ((overflow = offset - (list.height - list.items[list.selectedIndex] [0])) > 0) {
							list.scrollBy(overflow);
						}
					}
				} else {
					list.scrollTo(0);
				}
			}
		}
		int selected;
		String hint;
		if ((selected = listMenu.selectedIndex) == -1) {
			hint = "";
		} else {
			int base = listMenu.getCell(selected, 0);
			short nameId = GameTables.itemData[base + 7];
			short kind = GameTables.itemData[base + 8];
			String detail = "";
			switch (kind) {
			case -2:
			case -1:
				detail = " 消耗真气:" + GameTables.itemData[base + 9];
				break;
			case 0:
				detail = " 暴击率:+" + GameTables.itemData[base + 10] + " 暴击:+" + GameTables.itemData[base + 11] + " 攻击:+" + GameTables.itemData[base + 2] + " 价格:" + GameTables.itemData[base + 9];
				break;
			case 1:
				detail = " 防御:+" + GameTables.itemData[base + 3] + " 价格:" + GameTables.itemData[base + 9];
				break;
			case 2:
				detail = " 防御力:+" + GameTables.itemData[base + 3] + " 价格:" + GameTables.itemData[base + 9];
				break;
			case 3:
				if (GameTables.itemData[base ] > 0) {
					detail = detail + " 血:+" + GameTables.itemData[base ];
				}
				if (GameTables.itemData[base + 1] > 0) {
					detail = detail + "  真气:+" + GameTables.itemData[base + 1];
				}
				detail = detail + " 价格:" + GameTables.itemData[base + 9];
			}
			hint = nameId == -1 ? "" : labels[nameId] + detail;
		}

		hintText =  hint;
		int length;
		length = hint.length();
		hintWidth = 0;
		for (int i = 0; i < length; i++) {
			hintWidth += GameCanvas.font.charWidth(hintText.charAt(i));
		}
	}

	private static void showTable(int tableType, int param, int title) {
		fadeStep = param;
		int i;
		for (i = 0; i < tableData[5].length; i += 2) {
			messages[i >> 1] = labels[tableData[5] [i]];
			byteBuf[i >> 1] = (byte) tableData[5] [i + 1];
		}
		openDialog(i >> 1, title >= 0 ? labels[title] : null, 0, false, 5);
		anchorX = GameCanvas.centerX - colIndex - 18;
		anchorY = GameCanvas.centerX - colIndex - 12;
		scaleX = 1;
		scaleY = 1;
	}

	public static void openDialog(int lineCount, String title, int talk, boolean close, int type) {
		resetDialog();
		GameCanvas.clearKeys();
		dialogType = type;
		dialogTitle = title;
		dialogLines = lineCount;
		autoClose = close;
		if (dialogLines == 1) {
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 22;
		} else {
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * listMenu.rowHeight + 22;
		}
		bounds[2] = GameCanvas.screenWidth - 40;
		if (type == 0) {
			bounds[2] = 195;
		}
		bounds[0] = GameCanvas.centerX - (bounds[2] >> 1);
		bounds[1] = GameCanvas.centerY - (bounds[3] >> 1);
		bounds[4] = 0;
		bounds[5] = 0;
		dialogOpen = true;
		talkIndex = talk;
		dialogResult = -1;
		menuIndex = 0;
		if (type == -2) {
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 20;
			bounds[2] = GameCanvas.screenWidth - 60;
		}
		if (type == 4) {
			bounds[1] = GameCanvas.centerY - (bounds[3] >> 1) - 10;
			bounds[3] = (dialogLines + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 50;
			bounds[2] = GameCanvas.screenWidth - 60;
		}
		TileMap.active = false;
	}

	private static void showReward(int index, int kind) {
		int lineCount = 0;
		switch (kind) {
		case 2:
			dialogTitle = "战斗获得";
			String itemText;
			itemText = "获得:" + getItemName(BattleUnit.battleRewards[index] * 14) + " x "
					+ BattleUnit.battleRewards[index + 1];
			lineCount = 1;
			messages[0] = itemText;
			BattleUnit.addItemCount(BattleUnit.battleRewards[index], BattleUnit.battleRewards[index + 1]);
			break;
		case 3:
			dialogTitle = "系统提示";
			BattleUnit unit;
			unit = BattleUnit.unitSlots[0] [index];
			lineCount = 2;
			hpBase++;
			int newSkill;
			if ((newSkill = unit.findSkillValue(hpBase)) >= 0) {
				cancelPending = true;
				messages[0] = "已到达学习新技能等级";
				messages[1] = "技能书在杂货店处购买";
			} else {
				currentMap = 30;
			}
			break;
		case 1:
			dialogTitle = "战斗获得";
			String goldText;
			goldText = "获得金钱" + (goldBonus == 3?BattleUnit.battleRewards[1] + "*"
									+ goldBonus:(BattleUnit.battleRewards[1])) + "两";
			lineCount = 1;
			messages[0] = goldText;
			BattleUnit.money += BattleUnit.battleRewards[1] * goldBonus;
			break;
		case 0:
			BattleUnit hero = BattleUnit.unitSlots[0] [index];
			dialogTitle = labels[hero.getAttribute(7)];
			int exp = BattleUnit.battleRewards[0];
			lineCount = 1;
			if (!BattleUnit.levelCapReached && hero.attributes[1] != GameTables.expTable[35]) {
				String expText = "获得经验";
				expText += (expBonus == 2 ? "" + exp + "*" + expBonus : (exp));
				expText += "点";
				messages[0] = expText;
				hpBase = hero.attributes[0];
				int newLevel;
				if ((newLevel = hero.gainExperience(exp * expBonus)) > 0) {
					lineCount++;confirmPending2 = true;
					messages[1] = "升级到"	+ (newLevel) + "级";
					if (newLevel > hpBase + 1) {
						cursor2 = 4;
						break;
					}
					int skillIndex;
					if ((skillIndex = hero.findSkillValue(newLevel)) >= 0) {
						cursor2 = 4;
					}
				}
			} else {
				messages[0] = "对不起,您已到达等级上限!";
			}
		}
		openDialog(lineCount, dialogTitle, -1, false, -2);
	}

	public static void showTaskUpdate(int taskIndex) {
		dialogTitle = "任务更新";
		messages[0] = labels[370 + (taskIndex << 1)];
		openDialog(1, dialogTitle, -1, false, -1);
	}

	public static void showMessage(String body) {
		dialogTitle = "系统提示";
		messages[0] = body;
		openDialog(1, dialogTitle, -1, false, -1);
	}

	public static void showTitledMessage(String body, String title) {
		dialogTitle = title;
		messages[0] = body;
		openDialog(1, dialogTitle, -1, false, -1);
	}

	public static void showChoiceMessage(String title, String opt1, String opt2, int type) {
		messages[0] = opt1;
		messages[1] = opt2;
		openDialog(2, title, 0, false, type);
	}
}
