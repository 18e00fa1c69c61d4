import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen implements PaymentListener {

   static Image[] images;
   static Sprite[] sprites;
   static String[] elements;
   static GameObject eff;
   static GameObject bs_eff;
   private static byte battlePhase;
   static Sprite hudSprite;
   static Sprite skillIcon;
   static BitmapFont[] fonts;
   static boolean dialogOpen;
   private static int commandIndex;
   private static int rewardIndex;
   private static int byt;
   static int anActid;
   static boolean enemyTurn;
   static int selTarget;
   private static int cwicategory;
   private static int skillCursor;
   private BattleUnit hudUnit = null;
   private static boolean confirmPending;
   private static boolean cancelPending;
   private static BattleUnit currentActor;
   private static int pendingActors;
   private int targetSide;
   private int[] cells;
   static int turnCursor;

   private void drawBattleScene(Graphics screen) {
      if (GameCanvas.key(35)) {
         restart();
         return;
      }

      // health bars and buff icons above the enemies
      for (int z2 = 0; z2 < BattleUnit.unitSlots[1].length; z2++) {
         BattleUnit unit = BattleUnit.unitSlots[1][z2];
         if (unit == null) {
            continue;
         }

         screen.setColor(0x000000);
         int hp = unit.getAttribute(9), max_hp = unit.getAttribute(10);

         int xpos = unit.posX - TileMap.camX - 10;
         int ypos = unit.posY - TileMap.camY + 3;

         // if the hp is zero, don't draw the information
         if (hp == 0) {
            continue;
         }

         // state 3 hides the health bar
         if (unit.state2 != 3) {
            screen.drawRect(xpos, ypos, 20, 4);
            screen.setColor(0xff0000);
            screen.fillRect(xpos + 1, ypos + 1, ((hp * 19) / max_hp), 3);
         }

         if (GameTables.slotIndices[unit.activeBuff[0]] != 0) {
            System.out.println("ICON_SKILL1 = " + unit.activeBuff[0]);

            if ((unit.activeBuff[0] == 3) || (unit.activeBuff[0] == 4)) {
               if (unit.activeBuff[2] > 0) {
                  skillIcon.drawLinked(screen, GameTables.slotIndices[unit.activeBuff[0]], xpos, ypos + 6, false);
               } else {
                  skillIcon.drawLinked(screen, (GameTables.slotIndices[unit.activeBuff[0]] + 1), xpos, ypos + 6, false);
               }
            } else {
               skillIcon.drawLinked(screen, GameTables.slotIndices[unit.activeBuff[0]], xpos, ypos + 6, false);
            }
         }

         if (GameTables.slotIndices[unit.debuff[0]] != 0) {
            System.out.println("ICON_SKILL2 = " + unit.debuff[0]);

            if ((unit.debuff[0] == 3) || (unit.debuff[0] == 4)) {
               if (unit.activeBuff[2] > 0) {
                  skillIcon.drawLinked(screen, GameTables.slotIndices[unit.debuff[0]], xpos + 12, ypos + 6, false);
               } else {
                  skillIcon.drawLinked(screen, (GameTables.slotIndices[unit.debuff[0]] + 1), xpos + 12, ypos + 6, false);
               }
            } else {
               skillIcon.drawLinked(screen, GameTables.slotIndices[unit.debuff[0]], xpos + 12, ypos + 6, false);
            }
         }
      }

      switch (byt) {
         // pick the next actor
         case 0:
            if (turnCursor == -1) {
               currentActor = findActiveUnit();

               if (pendingActors != 0) {
                  byt = 1;
               } else {
                  int total = BattleUnit.slotCounts[0] + BattleUnit.slotCounts[1];

                  // reset the hit counters of every unit
                  for (int fr = 0; fr < total; fr++) {
                     BattleUnit.unitSlots[(fr < BattleUnit.slotCounts[0]) ? 0 : 1][(fr < BattleUnit.slotCounts[0]) ? fr : (fr - BattleUnit.slotCounts[0])].hitCounter = 0;
                  }
               }
            }
            break;
         // status checks before acting
         case 1:
            if (currentActor.isStunned) {
               currentActor.runCommand(4);
               currentActor.delayTimer = 15;
               if ((currentActor.addAttribute(9, currentActor.damage)) <= 0) {
                  currentActor.damage = 0;
                  currentActor.runCommand(5);
               }
               byt = 98;
            } else if (currentActor.isSleeping || currentActor.isRooted) {
               byt = 100;
            } else if (currentActor.isReady) {
               byt = 2;
               showTable(5, 0, currentActor.getAttribute(7));
            } else {
               byt = 3;
            }
            break;
         // command window
         case 2:
            if (!dialogOpen) {
               switch (commandIndex) {
                  case 0:
                     byt = 0;
                     break;
                  // attack
                  case 6:
                     byt = 4;
                     enemyTurn = true;
                     currentActor.combo = 1;
                     anActid = 0;
                     selTarget = BattleUnit.findFirstAlive(1, false);
                     eff.startAnim(57, 15);
                     break;
                  // skills
                  case 7:
                  case 8:
                     cwicategory = commandIndex == 7 ? 0 : 1;
                     switchScene(17);
                     break;
                  // item
                  case 9:
                     BagPanel.needsRefresh = true;
                     switchScene(17);
                     cwicategory = 2;
                     break;
                  // run away
                  case 10:
                     if (!BattleUnit.getUnit(1, 0).canFly(0, 1) && !BattleUnit.hasAliveMember(0) && chance(30)) {
                        anActid = 0;
                        byt = 9;
                        break;
                     }
                     showMessage("\u9003\u8dd1\u5931\u8d25");
                     byt = 10;
                     break;
                  default:
                     break;
               }
            }
            break;
         case 3:
            enemyTurn = false;
            // battle AI for enemies
            if (!currentActor.isSealed && (currentActor.equippedItems[0] > 0)) {
               if (currentActor.isElite && chance(currentActor.attributes[34])) {
                  if (currentActor.unitKind == 24) {
                     int t = BattleUnit.randomBelow(100);
                     if ((t > 0) && (t < 5)) {
                        anActid = currentActor.equippedItems[1];
                     } else if (t < 55) {
                        anActid = currentActor.equippedItems[2];
                     } else {
                        anActid = currentActor.equippedItems[3];
                     }
                  } else {
                     int pick = BattleUnit.randomBetween(0, currentActor.equippedItems[0]);
                     anActid = currentActor.equippedItems[pick + 1];
                  }
                  byt = 11;
                  break;
               }
               if (chance(currentActor.attributes[34])) {
                  anActid = currentActor.equippedItems[1];
                  byt = 11;
                  break;
               }
            }
            currentActor.target = BattleUnit.selectNextUnit(0, false);
            currentActor.combo = 1;
            anActid = 0;
            currentActor.allocate();
            currentActor.setTilePos(currentActor.target.posX - 40, currentActor.target.posY, true);
            currentActor.runCommand(3);
            byt = 5;
            break;

         // choose an enemy to attack
         case 4: {
            int dir = readDirection(0, -2, 2, 3);
            targetSide = 1;
            if (dir != 0) {
               selTarget = BattleUnit.findNextAlive(targetSide, selTarget, dir, false);
            }
            int half = BattleUnit.targetKeys.length / 2;
            for (int i = 0; i < half; i++) {
               if (GameCanvas.key(BattleUnit.targetKeys[targetSide * 3 + i]) && BattleUnit.unitSlots[targetSide][i % 3].getAttribute(9) > 0) {
                  if (selTarget == i % 3) {
                     AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                     currentActor.allocate();
                     currentActor.setTilePos(player.posX + 40, player.posY, true);
                     currentActor.runCommand(3);
                     currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                     byt = 5;
                  } else {
                     selTarget = i % 3;
                  }
               }
            }
            if (!GameCanvas.key(32772) && !GameCanvas.key(16389)) {
               if (GameCanvas.key(16390)) {
                  byt = 2;
                  showTable(5, 0, currentActor.getAttribute(7));
               }
               break;
            }
            AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
            currentActor.allocate();
            currentActor.setTilePos(player.posX + 40, player.posY, true);
            currentActor.runCommand(3);
            currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
            byt = 5;
            break;
         }
         case 5:
            drawEffects(screen, currentActor.target, currentActor.target.delayTimer);
            drawEffects(screen, currentActor, currentActor.delayTimer);
            if ((currentActor.finished == true) && (currentActor.isTurnOver() == true)) {
               currentActor.setTilePos(currentActor.homeX, currentActor.homeY, true);
               byt = 100;
            }
            break;
         // choose a skill target
         case 6:
            targetSide = GameTables.monsterParams[anActid][5] == 1 ? 1 : 0;
            enemyTurn = targetSide != 0;
            if (GameTables.monsterParams[anActid][4] == -2) {
               int half = BattleUnit.targetKeys.length / 2;
               for (int i = 0; i < half; i++) {
                  if (GameCanvas.key(BattleUnit.targetKeys[targetSide * 3 + i]) && BattleUnit.unitSlots[targetSide][i % 3].getAttribute(9) > 0) {
                     currentActor.addAttribute(13, -(GameTables.monsterParams[anActid][6] + currentActor.attributes[0] * 5 - 5));
                     if (GameTables.monsterParams[anActid][13] == 0) {
                        currentActor.runCommand(9);
                        currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                        byt = 7;
                     } else {
                        AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                        currentActor.allocate();
                        currentActor.setTilePos(player.posX + 40, player.posY, true);
                        currentActor.runCommand(8);
                        currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                        byt = 8;
                     }
                  }
               }
            } else {
               int dir;
               if ((dir = readDirection(0, -2, 2, 3)) != 0) {
                  selTarget = BattleUnit.findNextAlive(targetSide, selTarget, dir, false);
               }
               int half = BattleUnit.targetKeys.length / 2;
               for (int i = 0; i < half; i++) {
                  if (GameCanvas.key(BattleUnit.targetKeys[targetSide * 3 + i]) && BattleUnit.unitSlots[targetSide][i % 3].getAttribute(9) > 0) {
                     if (selTarget == i % 3) {
                        currentActor.addAttribute(13, -(GameTables.monsterParams[anActid][6] + currentActor.attributes[0] * 5 - 5));
                        if (GameTables.monsterParams[anActid][13] == 0) {
                           currentActor.runCommand(9);
                           currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                           byt = 7;
                        } else {
                           AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                           currentActor.allocate();
                           currentActor.setTilePos(player.posX + 40, player.posY, true);
                           currentActor.runCommand(8);
                           currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                           byt = 8;
                        }
                     } else {
                        selTarget = i % 3;
                     }
                  }
               }
            }
            if (GameCanvas.key(32772) || GameCanvas.key(16389)) {
               currentActor.addAttribute(13, -(GameTables.monsterParams[anActid][6] + currentActor.attributes[0] * 5 - 5));
               if (GameTables.monsterParams[anActid][13] == 0) {
                  currentActor.runCommand(9);
                  currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                  byt = 7;
               } else {
                  AnimPlayer player = BattleUnit.unitSlots[1][selTarget];
                  currentActor.allocate();
                  currentActor.setTilePos(player.posX + 40, player.posY, true);
                  currentActor.runCommand(8);
                  currentActor.target = BattleUnit.unitSlots[targetSide][selTarget];
                  byt = 8;
               }
            }
            if (GameCanvas.key(16390)) {
               anActid = 0;
               skillCursor = 0;
               byt = 2;
               showTable(5, 0, currentActor.getAttribute(7));
            }
            break;
         case 7:
            drawEffects(screen, currentActor, currentActor.delayTimer);
            if (GameTables.monsterParams[anActid][4] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit;
                  if ((unit = BattleUnit.unitSlots[targetSide][j]) != null) {
                     drawEffects(screen, unit, currentActor.target.delayTimer);
                  }
               }
            } else {
               BattleUnit unit;
               if ((unit = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
                  drawEffects(screen, unit, unit.delayTimer);
               }
            }
            if (currentActor.isTurnOver() == true) {
               byt = 100;
            }
            break;
         case 8:
            drawEffects(screen, currentActor, currentActor.delayTimer);
            if (GameTables.monsterParams[anActid][4] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit = BattleUnit.unitSlots[targetSide][j];
                  if (unit.getAttribute(9) > 0) {
                     drawEffects(screen, unit, unit.delayTimer);
                  }
               }
            } else {
               BattleUnit unit = BattleUnit.unitSlots[targetSide][selTarget];
               drawEffects(screen, unit, unit.delayTimer);
            }
            if (currentActor.isTurnOver() == true) {
               currentActor.setTilePos(currentActor.homeX, currentActor.homeY, true);
               byt = 100;
            }
            break;
         case 9:
            BattleUnit.moveCamera(0, 8, 0);//run away
            if (++anActid > 15) {
               BattleUnit.unlink(true);
            }
            break;
         case 10:
            if (!dialogOpen) {
               byt = 100;
            }
            break;
         // enemy skill
         case 11:
            targetSide = GameTables.monsterParams[anActid][5] == 1 ? 0 : 1;
            enemyTurn = GameTables.monsterParams[anActid][5] != 1;

            if (GameTables.monsterParams[anActid][13] == 0) {
               currentActor.runCommand(9);
               currentActor.target = BattleUnit.selectNextUnit(targetSide, false);
               byt = 7;
            } else {
               currentActor.target = BattleUnit.selectNextUnit(targetSide, false);
               currentActor.allocate();
               currentActor.setTilePos(currentActor.target.posX - 40, currentActor.target.posY, true);
               currentActor.runCommand(8);
               byt = 8;
            }
            break;
         // choose an item target
         case 12: {
            enemyTurn = false;
            targetSide = 0;
            int dir;
            if (GameTables.itemParams[(anActid * 14) + 8] != -2 && (dir = readDirection(0, -2, 2, 3)) != 0) {
               selTarget = BattleUnit.findNextAlive(targetSide, selTarget, dir, false);
            }
            if (GameCanvas.key(32772) || GameCanvas.key(16389)) {
               BagPanel.reset();
               BattleUnit.addItemCount(anActid, -1);
               currentActor.runCommand(1);
               byt = 13;

            } else if (GameCanvas.key(16390) == true) {
               BagPanel.reset();
               byt = 2;
               showTable(5, 0, currentActor.getAttribute(7));
            }
            break;
         }
         // apply the item
         case 13:
            if (GameTables.itemParams[(anActid * 14) + 8] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit = BattleUnit.unitSlots[targetSide][j];
                  if (unit.getAttribute(9) > 0) {
                     unit.delayTimer = 15;
                     if (GameTables.itemParams[(anActid * 14) + 13] == 0) {
                        unit.damage = GameTables.itemParams[anActid * 14];
                        unit.lastOpcode = GameTables.itemParams[(anActid * 14) + 1];
                     } else {
                        unit.damage = (GameTables.itemParams[anActid * 14] * unit.getAttribute(10)) / 100;
                        unit.lastOpcode = (GameTables.itemParams[(anActid * 14) + 1] * unit.getAttribute(14)) / 100;
                     }
                     unit.addAttribute(9, unit.damage);
                     unit.addAttribute(13, unit.lastOpcode);
                  }
               }
            } else {
               BattleUnit unit = BattleUnit.unitSlots[targetSide][selTarget];
               if ((unit != null) && (unit.getAttribute(9) > 0)) {
                  unit.delayTimer = 15;
                  if (GameTables.itemParams[(anActid * 14) + 13] == 0) {
                     unit.damage = GameTables.itemParams[anActid * 14];
                     unit.lastOpcode = GameTables.itemParams[(anActid * 14) + 1];
                  } else {
                     unit.damage = (GameTables.itemParams[anActid * 14] * unit.getAttribute(10)) / 100;
                     unit.lastOpcode = (GameTables.itemParams[(anActid * 14) + 1] * unit.getAttribute(14)) / 100;
                  }

                  unit.addAttribute(9, unit.damage);
                  unit.addAttribute(13, unit.lastOpcode);
               }
            }
            byt = 14;
            break;
         case 14:
            drawEffects(screen, currentActor, currentActor.delayTimer);
            if (GameTables.itemParams[(anActid * 14) + 8] == -2) {
               for (int j = 0; j < BattleUnit.slotCounts[targetSide]; j++) {
                  BattleUnit unit = BattleUnit.unitSlots[targetSide][j];
                  drawEffects(screen, unit, unit.delayTimer);
               }

            } else {
               BattleUnit unit = BattleUnit.unitSlots[targetSide][selTarget];
               drawEffects(screen, unit, unit.delayTimer);
            }
            if (currentActor.isTurnOver() == true) {
               byt = 100;
            }
            break;
         // ask to return to a saved game
         case 88: {
            int width = GameCanvas.screenWidth;
            int height = UiHelper.lineHeight + 10;
            int bw = UiHelper.lineHeight + 6;
            drawPanel(screen, (GameCanvas.screenWidth - width) / 2, (GameCanvas.screenHeight - height) / 2, width, height, 0x6f5427, 3);
            screen.setColor(0xffffff);
            screen.drawString("\u8fd4\u56de\u8bfb\u53d6\u6e38\u620f\u5b58\u6863\uff1f", GameCanvas.centerX, (GameCanvas.screenHeight - height) / 2 + 5, 17);
            UiHelper.drawLabel(screen, "\u662f", 10, GameCanvas.centerY + 30, bw, bw, 4);
            if (GameCanvas.key(16388) || GameCanvas.key(16389)) {
               BattleUnit.unlink(true);
               TileMap.pause(-2);
               currentActor.endTurn();
               leaveBattleScreen();
            } else if (GameCanvas.key(16390) == true) {
               BattleUnit.unlink(true);
               TileMap.pause(-2);
               currentActor.endTurn();
               leaveBattleScreen();
            }
            break;
         }
         case 98:
            drawEffects(screen, currentActor, currentActor.delayTimer);

            if ((currentActor.finished == true) && (currentActor.isTurnOver() == true)) {
               currentActor.damage = 0;
               if (currentActor.getAttribute(9) <= 0) {
                  byt = 101;
                  break;
               }
               if (!currentActor.isSleeping && !currentActor.isRooted) {
                  if (currentActor.isReady == true) {
                     byt = 2;
                     showTable(5, 0, currentActor.getAttribute(7));
                  } else {
                     byt = 3;
                  }
               } else {
                  byt = 101;
               }
            }
            break;
         // victory rewards, shown page by page
         case 99: {
            boolean iHold = false;
            if ((++anActid > 50) || GameCanvas.key(32772)) {
               iHold = true;
               confirmPending = false;
               cancelPending = false;
               anActid = 0;
            }

            switch (selTarget) {
               case 0:
                  if (iHold) {
                     int nextEnemy;
                     if ((nextEnemy = BattleUnit.findNextAlive(0, rewardIndex, 1, true)) > rewardIndex) {
                        rewardIndex = nextEnemy;
                        showReward(nextEnemy, 0);
                        iHold = false;
                        break;
                     }
                     if (BattleUnit.reserveSlots[1] > 0) {
                        showReward(rewardIndex, 1);
                        break;
                     }
                     if (BattleUnit.reserveCount > 0) {
                        rewardIndex = 2;
                        showReward(2, 2);
                        break;
                     }
                     selTarget += 2;
                  }
                  break;
               case 1:
                  if (iHold) {
                     if (BattleUnit.reserveCount > 0) {
                        rewardIndex = 2;
                        showReward(2, 2);
                        break;
                     }
                     selTarget++;
                  }
                  break;
               case 2:
                  if (iHold && (rewardIndex += 2) <= (BattleUnit.reserveCount << 1)) {
                     showReward(rewardIndex, 2);
                     iHold = false;
                  }
                  break;
               case 3:
                  finishBattle();
                  BattleUnit.unlink(true);
                  break;
               case 4:
                  if (iHold) {
                     showReward(rewardIndex, 3);
                     selTarget = 0;
                     iHold = false;
                  }
                  break;
               default:
                  break;
            }
            if (iHold) {
               selTarget++;
            }
            break;
         }
         // check whether a side has been defeated
         case 100:
            if (BattleUnit.isTeamDefeated(1)) {
               restart();
               currentActor.endTurn();
               leaveBattleScreen();
               break;
            } else if (BattleUnit.isTeamDefeated(0)) {
               if (BattleUnit.isHardMode) {
                  selTarget = 0;
                  anActid = 0;
                  rewardIndex = 0;
                  BattleUnit.clearAllEffect(0, 7);
                  BattleUnit.computeSetBonuses();
                  finishBattle();
                  BattleUnit.unlink(true);
               } else {
                  byt = 88;
               }
            } else {
               currentActor.endTurn();
               leaveBattleScreen();
               byt = 0;
               BattleUnit.clearHit(1);
               BattleUnit.clearHit(0);
            }
            break;
         case 101:
            if (BattleUnit.isTeamDefeated(1)) {
               restart();
               currentActor.endTurn();
               leaveBattleScreen();
               break;
            } else if (BattleUnit.isTeamDefeated(0)) {
               if (BattleUnit.isHardMode) {
                  selTarget = 0;
                  anActid = 0;
                  rewardIndex = 0;
                  BattleUnit.clearAllEffect(0, 7);
                  BattleUnit.computeSetBonuses();
                  finishBattle();
                  BattleUnit.unlink(true);
                  break;
               }
               BattleUnit.unlink(true);
               TileMap.pause(-2);
               currentActor.endTurn();
               leaveBattleScreen();
            } else {
               currentActor.endTurn();
               leaveBattleScreen();
               byt = 0;
               BattleUnit.clearHit(1);
               BattleUnit.clearHit(0);
            }
            break;
         default:
            break;
      }
      // attack target marker
      if (byt == 4) {
         targetSide = enemyTurn ? 1 : 0;
         AnimPlayer player;
         if ((player = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
            eff.placeAt((player.posX - TileMap.camX) + 25, (player.posY - TileMap.camY) - 20, false);
            eff.drawEffect(screen);
         }
      }
      // skill target markers
      if (byt == 6) {
         if (GameTables.monsterParams[anActid][4] != -1) {

            int size = BattleUnit.slotCounts[targetSide];
            for (int j = 0; j < size; j++) {
               BattleUnit unit;
               if (((unit = BattleUnit.unitSlots[targetSide][j]) != null) && (unit.getAttribute(9) > 0)) {
                  eff.placeAt(unit.posX - TileMap.camX + (targetSide == 0 ? -15 : 15), unit.posY - TileMap.camY - 20, false);
                  eff.drawEffect(screen);
               }
            }
         } else {
            AnimPlayer player;
            if ((player = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
               eff.placeAt(targetSide == 0 ? player.posX - TileMap.camX - 25 : player.posX - TileMap.camX + 25, player.posY - TileMap.camY - 20, false);
               eff.drawEffect(screen);
            }
         }
      }
      // item target markers
      if (byt == 12) {
         if (GameTables.itemParams[(anActid * 14) + 8] == -2) {
            int size = BattleUnit.slotCounts[targetSide];
            for (int j = 0; j < size; j++) {
               BattleUnit unit;
               if (((unit = BattleUnit.unitSlots[targetSide][j]) == null) || (unit.getAttribute(9) <= 0)) {
                  continue;
               }
               eff.placeAt(unit.posX - TileMap.camX + 25, unit.posY - TileMap.camY - 20, false);
               eff.drawEffect(screen);
            }
         } else {
            AnimPlayer player;
            if ((player = BattleUnit.unitSlots[targetSide][selTarget]) != null) {
               eff.placeAt(targetSide == 0 ? player.posX - TileMap.camX - 25 : player.posX - TileMap.camX + 25, player.posY - TileMap.camY - 20, false);
               eff.drawEffect(screen);
            }
         }
      }

      drawHud(screen);

      // party panel at the bottom of the screen
      drawPanel(screen, 0, (GameCanvas.screenHeight - 73), GameCanvas.screenWidth, 73, 0xf7efc3, 5);

      hudSprite.computeBounds(cells, 50);
      int rrr = (GameCanvas.screenWidth / 4);
      int mmm = rrr - (cells[2] >> 1);
      int sh1 = (GameCanvas.screenHeight - 65);

      for (int i = 0, size = BattleUnit.slotCounts[0]; i < size; i++) {
         hudUnit = BattleUnit.unitSlots[0][i];
         if (hudUnit == null) {
            continue;
         }

         hudSprite.drawLinked(screen, hudUnit.attributes[8], mmm + i * rrr, sh1, false); // face
         hudSprite.drawLinked(screen, 7, mmm - 8 + i * rrr, sh1 + cells[3] + 3, false);
         fonts[3].drawString(elements[hudUnit.attributes[7]], screen, mmm + i * rrr, sh1 + cells[3] + 4, 0);

         screen.setColor(0x3d2110);
         screen.fillRect(mmm - 5 + i * rrr, sh1 + cells[3] + 25, 50, 6); // hp bar shadow
         screen.fillRect(mmm - 2 + i * rrr, sh1 + cells[3] + 6 + 30, 50, 6); // op bar shadow
         screen.setColor(0xffffff);
         screen.fillRect(mmm - 8 + i * rrr, sh1 + cells[3] + 22, 50, 6); // hprect
         screen.fillRect(mmm - 5 + i * rrr, sh1 + cells[3] + 6 + 27, 50, 6); // opRect
         screen.setColor(0x000000);
         screen.drawRect(mmm - 8 + i * rrr, sh1 + cells[3] + 22, 50, 6); // hprect
         screen.drawRect(mmm - 5 + i * rrr, sh1 + cells[3] + 6 + 27, 50, 6); // opRect
         int curHp = hudUnit.getAttribute(9);
         int curOp = hudUnit.getAttribute(13);

         screen.setColor(0xff6c00);
         screen.fillRect((mmm - 7 + i * rrr), sh1 + cells[3] + 23, (curHp * 49) / hudUnit.getAttribute(10), 5); // BAR HP
         screen.setColor(0x076af5);
         screen.fillRect(mmm - 4 + i * rrr, sh1 + cells[3] + 6 + 28, (curOp * 49) / hudUnit.getAttribute(14), 5); // BAR MP

         fonts[4].drawString(curHp + "/" + hudUnit.getAttribute(10), screen, mmm + 50 - 33 + i * rrr, sh1 + cells[3] + 22, Graphics.TOP | Graphics.HCENTER);
         fonts[4].drawString(curOp + "/" + hudUnit.getAttribute(14), screen, mmm + 50 - 30 + i * rrr, sh1 + cells[3] + 6 + 27, Graphics.TOP | Graphics.HCENTER);
         if (hudUnit.reflectEffect != null) {
            hudUnit.reflectEffect.placeAt(hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY, false);
            hudUnit.reflectEffect.drawEffect(screen);
         }

         if (hudUnit.attributes[9] > 0) {
            if (GameTables.slotIndices[hudUnit.activeBuff[0]] != 0) {
               System.out.println("mc.Profit_buff[0] = " + hudUnit.activeBuff[0]);

               if ((hudUnit.activeBuff[0] == 3) || (hudUnit.activeBuff[0] == 4)) {
                  if (hudUnit.activeBuff[2] > 0) {
                     skillIcon.drawLinked(screen, GameTables.slotIndices[hudUnit.activeBuff[0]], hudUnit.posX - TileMap.camX - 12, hudUnit.posY - TileMap.camY + 6, false);
                  } else {
                     skillIcon.drawLinked(screen, GameTables.slotIndices[hudUnit.activeBuff[0] + 1], hudUnit.posX - TileMap.camX - 12, hudUnit.posY - TileMap.camY + 6, false);
                  }
               } else {
                  skillIcon.drawLinked(screen, GameTables.slotIndices[hudUnit.activeBuff[0]], hudUnit.posX - TileMap.camX - 12, hudUnit.posY - TileMap.camY + 6, false);
               }
            }

            if (GameTables.slotIndices[hudUnit.debuff[0]] != 0) {
               System.out.println("mc.Rest_buff[0] = " + hudUnit.debuff[0]);
               System.out.println("CAI.ICON_SKILL[mc.Rest_buff[0]] = " +
                                  GameTables.slotIndices[hudUnit.debuff[0]]);

               if ((hudUnit.debuff[0] == 3) || (hudUnit.debuff[0] == 4)) {
                  if (hudUnit.activeBuff[2] > 0) {
                     skillIcon.drawLinked(screen, GameTables.slotIndices[hudUnit.debuff[0]], hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY + 6, false);
                  } else {
                     skillIcon.drawLinked(screen, GameTables.slotIndices[hudUnit.debuff[0] + 1], hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY + 6, false);
                  }
               } else {
                  skillIcon.drawLinked(screen, GameTables.slotIndices[hudUnit.debuff[0]], hudUnit.posX - TileMap.camX, hudUnit.posY - TileMap.camY + 6, false);
               }
            }
         }
      }
   }
}
