import javax.microedition.rms.RecordStore;

public class GameStateStore {
    GameWorld state;
    GameCanvas loader;
  byte[] buffer = null;
  int position = 0;

  public GameStateStore(GameWorld state, GameCanvas loader) {
    this.state = state;
    this.loader = loader;
        position = 0;
  }

  public boolean saveGame(int slot) {
    RecordStore rs = null;
    try {
    buffer = null;
    buffer = new byte[10000];
    position = 0;
      writeFlag(Achievements.unlockedLevelUp);
      writeFlag(Achievements.unlockedSkills);
      writeFlag(Achievements.unlockedCompanion);
      writeFlag(Achievements.unlockedTreasure);
      writeFlag(Achievements.pendingAward);
      writeInt(Achievements.tempIndex);
      rs = RecordStore.openRecordStore(String.valueOf(String.valueOf(GameCanvas.gameName)).concat("GameStore"), true);
      state.playMinutes += (System.currentTimeMillis() - state.startTime) / 1000 / 60 + 1;
      state.startTime = System.currentTimeMillis();
      loader.setTimeText(slot, state.playMinutes);
      for (int i = 0; i < loader.timeTexts.length; ++i) {
        if (loader.timeTexts[i].equals("Trống")) {
          writeFlag(false);
        } else {
          writeFlag(true);
          int start = 0;
          int index = loader.timeTexts[i].indexOf(":", start);
          writeInt(Integer.parseInt(loader.timeTexts[i].substring(start, index)) * 60 + Integer.parseInt(loader.timeTexts[i].substring(index + 1, loader.timeTexts[i].length())));
        }
      }
      if (rs.getNumRecords() == 0) {
        rs.addRecord(buffer, 0, position);
      } else {
        rs.setRecord(1, buffer, 0, position);
      }
      rs.closeRecordStore();
      rs = null;
      return true;
    }
    catch (Exception e) {
      System.out.println("save game error");
      close(rs);
      return false;
    }
  }

  static void close(RecordStore rs) {
    try {
      if (rs != null) {
        rs.closeRecordStore();
      }
    }
    catch (Exception e) {
    }
  }

  public void loadGame() {
    try {
      RecordStore rs = RecordStore.openRecordStore(String.valueOf(String.valueOf(GameCanvas.gameName)).concat("GameStore"), true);
    if (rs.getNumRecords() == 0) {
      rs.closeRecordStore();
      return;
    }
    position = 0;
    buffer = rs.getRecord(1);
      Achievements.unlockedLevelUp = readFlag();
      Achievements.unlockedSkills = readFlag();
      Achievements.unlockedCompanion = readFlag();
      Achievements.unlockedTreasure = readFlag();
      Achievements.pendingAward = readFlag();
      Achievements.tempIndex = readInt();
    for (int i = 0; i < loader.timeTexts.length; i++) {
      if (readFlag()) {
        int secs = readInt();
        loader.setTimeText(i, secs);
      }
    }
    rs.closeRecordStore();
    rs = null;
    }
    catch (Exception e) {
      System.out.println("load game error");
    }
  }

  public void saveToSlot(int slot) {
    boolean saved = true;
    if (slot != 99) {
      saved = saveGame(slot);
    }
    RecordStore rs = null;
    try {
    buffer = null;
    buffer = new byte[10000];
    position = 0;
      rs = RecordStore.openRecordStore(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(GameCanvas.gameName)))).append("Game").append(slot))), true);
    writeInt(loader.version);
    if (slot != 99) {
      writeInt(state.player.x);
      writeInt(state.player.y);
      writeInt(state.player.getFacing());
            writeInt(GameWorld.currentMapId);
    }
      writeFlag(state.cutsceneRunning);
      writeFlag(state.noSave);
      writeFlag(state.soundOn);
      writeInt(BigMapScreen.selectedIndex);
      writeInt(GameWorld.coins);
      writeFlag(state.isBattle);
      writeInt(state.countdownTicks);
      writeInt(state.player.statPoints);
      writeInt(state.player.skillPoints);
      writeInt(state.player.strength);
      writeInt(state.player.intellect);
      writeInt(state.player.agility);
      writeInt(state.player.luck);
      writeInt(state.player.critRate);
      writeInt(state.player.dodgeRate);
      writeFlag(Achievements.unlockedRelic);
    for (int i = 0; i < state.player.skillRowUnlocked.length; i++) {
        writeInt(state.player.skillRowUnlocked[i]);
    }
      writeFlag(loader.paused);
    for (int i = 0; i < state.player.spirits.length; i++) {
      if (state.player.spirits[i] == null) {
        writeFlag(false);
      } else {
        writeFlag(true);
                writeInt(state.player.spirits[i].level);
                writeInt(state.player.spirits[i].exp);
                writeInt(state.player.spirits[i].expToNext);
                writeInt(state.player.spirits[i].attack);
                writeInt(state.player.spirits[i].defense);
                writeInt(state.player.spirits[i].magicAttack);
                writeInt(state.player.spirits[i].magicDefense);
      }
    }
    if (state.player.activeSpirit != null) {
      writeFlag(true);
            writeInt(state.player.activeSpirit.id);
    } else {
      writeFlag(false);
    }
    for (int i = 0; i < state.mapPointStates.length; i++) {
      writeInt(state.mapPointStates[i]);
    }
    if (slot != 99) {
      int size = state.visitedMaps.length;
      writeInt(size);
      for (int i = 0; i < size; ++i) {
                writeInt(state.visitedMaps[i][0]);
                writeInt(state.visitedMaps[i][1]);
      }
            for (int j = 0; j < state.scriptCounters.length; ++j) {
                writeInt(state.scriptCounters[j]);
            }
        size = state.npcMotions.size();
        writeInt(size);
        int[] arr;
        for (int i = 0; i < size; ++i) {
        arr = (int[]) state.npcMotions.elementAt(i);
            writeInt(arr[0]);
            writeInt(arr[1]);
        }
        size = state.killCounts.length;
        writeInt(size);
        for (int i = 0; i < state.killCounts.length; ++i) {
            writeInt(state.killCounts[i][0]);
            writeInt(state.killCounts[i][1]);
        }
        for (int i = 0; i < TaskLoader.tasks.length; ++i) {
            writeInt(TaskLoader.tasks[i].stage);
            writeFlag(TaskLoader.tasks[i].done);
      }
      size = state.removedObjects.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) state.removedObjects.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
                writeInt(arr[2]);
      }
      size = state.closedEvents.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) state.closedEvents.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
      }
      size = state.extraDrops.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) state.extraDrops.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
                writeInt(arr[2]);
                writeInt(arr[3]);
      }
      size = state.openedBoxes.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) state.openedBoxes.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
      }
    }
      writeInt(state.player.bonusStatPoints);
      writeInt(state.player.bonusSkills);
        int size = state.openedOrgans.size();
      writeInt(size);
      int[] arr;
      for (int i = 0; i < size; ++i) {
        arr = (int[]) state.openedOrgans.elementAt(i);
            writeInt(arr[0]);
            writeInt(arr[1]);
      }
      size = state.player.bag.size();
            writeInt(size);
      Item item;
      for (int i = 0; i < size; ++i) {
      item = (Item) state.player.bag.elementAt(i);
                writeInt(item.typeIndex);
                writeInt(item.levelIndex);
                writeInt(item.count);
        if (item.typeIndex < 5) {
          if (item.sockets != null) {
            writeFlag(true);
            for (int j = 0; j < item.sockets.length; ++j) {
              if (item.sockets[j][2] == 1) {
                writeFlag(true);
                    writeInt(item.sockets[j][0]);
                    writeInt(item.sockets[j][1]);
              } else {
                writeFlag(false);
              }
            }
          } else {
            writeFlag(false);
          }
        }
      }
    for (int i = 0; i < state.player.equipped.length; i++) {
      item = state.player.equipped[i];
      if (item == null) {
        writeFlag(false);
      } else {
        writeFlag(true);
                writeInt(item.typeIndex);
                writeInt(item.levelIndex);
                writeInt(item.count);
        if (item.sockets == null) {
          writeFlag(false);
        } else {
          writeFlag(true);
          for (int j = 0; j < item.sockets.length; ++j) {
            if (item.sockets[j][2] == 1) {
              writeFlag(true);
                    writeInt(item.sockets[j][0]);
                    writeInt(item.sockets[j][1]);
            } else {
              writeFlag(false);
            }
          }
        }
      }
    }
        writeInt(state.player.level);
        writeInt(state.player.exp);
        writeInt(state.player.mp);
        writeInt(state.player.hp);
      writeFlag(state.player.firstQuickPage);
    if (slot != 99) {
      for (int i = 0; i < 8; i++) {
                writeInt(state.player.quickSlots[i][0]);
                writeInt(state.player.quickSlots[i][1]);
                writeInt(state.player.quickSlots[i][2]);
      }
      for (int i = 0; i < state.player.sideTaskStates.length; i++) {
                    writeInt(state.player.sideTaskStates[i]);
      }
            writeInt(state.player.currentTask);
    }
    for (int i = 0; i < state.player.skills.length; ++i) {
      if (state.player.skills[i] != null) {
        writeFlag(true);
                writeInt(state.player.skills[i].animId);
                writeInt(state.player.skills[i].id);
                writeInt(state.player.skills[i].level);
      } else {
        writeFlag(false);
      }
    }
    if (rs.getNumRecords() == 0) {
      rs.addRecord(buffer, 0, position);
    } else {
      rs.setRecord(1, buffer, 0, position);
    }
    rs.closeRecordStore();
    rs = null;
    if (slot != 99 && saved) {
            state.addDialog("Luu thanh cong");
    }
    }
    catch (Exception e) {
      System.out.println(String.valueOf((new StringBuffer("save game error :")).append(position)));
      close(rs);
    }
  }

  public boolean loadFromSlot(int slot) {
    int step = 0;
    if (slot != 99) {
      if (loader.timeTexts[slot].endsWith("Trống")) {
        return false;
      }
      int start = 0;
      int index = loader.timeTexts[slot].indexOf(":", start);
      int h = Integer.parseInt(loader.timeTexts[slot].substring(start, index));
      int m = Integer.parseInt(loader.timeTexts[slot].substring(index + 1, loader.timeTexts[slot].length()));
      state.playMinutes = h * 60 + m;
      state.startTime = System.currentTimeMillis();
    }
    try {
    RecordStore rs = RecordStore.openRecordStore(String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(GameCanvas.gameName)))).append("Game").append(slot))), true);
       if (rs.getNumRecords() == 0) {
      rs.closeRecordStore();
      return false;
    }
    buffer = rs.getRecord(1);
    position = 0;
        loader.version = readInt();
    if (slot != 99) {
                state.player.x = readInt();
                state.player.y = readInt();
                state.player.facing = readInt();
                GameWorld.currentMapId = readInt();
    }
        state.cutsceneRunning = readFlag();
        state.noSave = readFlag();
        state.soundOn = readFlag();
        BigMapScreen.selectedIndex = readInt();
        GameWorld.coins = readInt();
        state.isBattle = readFlag();
        state.countdownTicks = readInt();
                state.player.statPoints = readInt();
                state.player.skillPoints = readInt();
                state.player.strength = readInt();
                state.player.intellect = readInt();
                state.player.agility = readInt();
                state.player.luck = readInt();
                state.player.critRate = readInt();
                ++step;
                state.player.dodgeRate = readInt();
        Achievements.unlockedRelic = readFlag();
       
        for (int i = 0; i < state.player.skillRowUnlocked.length; i++) {
            state.player.skillRowUnlocked[i] = readInt();
        }
        ++step;
        loader.paused = readFlag();
      for (int i = 0; i < state.player.spirits.length; i++) {
        if (readFlag()) {
          state.player.spirits[i] = new Bot(state, i);
                    state.player.spirits[i].level = readInt();
                    state.player.spirits[i].exp = readInt();
                    state.player.spirits[i].expToNext = readInt();
                    state.player.spirits[i].attack = readInt();
                    state.player.spirits[i].defense = readInt();
                    state.player.spirits[i].magicAttack = readInt();
                    state.player.spirits[i].magicDefense = readInt();
        }
      }
      if (readFlag())
                state.player.activeSpirit = state.player.spirits[readInt()];
      ++step;
      for (int i = 0; i < state.mapPointStates.length; ++i) {
                state.mapPointStates[i] = readInt();
      }
      int index;
      int[] arr;
      if (slot != 99) {
        int size = readInt();
        state.visitedMaps = new int[size][2];
        for (int i = 0; i < size; ++i) {
                    state.visitedMaps[i][0] = readInt();
                    state.visitedMaps[i][1] = readInt();
        }
        for (int j = 0; j < state.scriptCounters.length; ++j) {
                    state.scriptCounters[j] = readInt();
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[2];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    state.npcMotions.addElement(arr);
        }
        size = readInt();
        state.killCounts = new int[size][2];
        for (int i = 0; i < size; ++i) {
                    state.killCounts[i][0] = readInt();
                    state.killCounts[i][1] = readInt();
        }
        for (index = 0; index < TaskLoader.tasks.length; ++index) {
                    TaskLoader.tasks[index].stage = readInt();
                    TaskLoader.tasks[index].done = readFlag();
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[3];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    arr[2] = readInt();
                    state.removedObjects.addElement(arr);
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[2];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    state.closedEvents.addElement(arr);
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[4];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    arr[2] = readInt();
                    arr[3] = readInt();
                    state.extraDrops.addElement(arr);
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[4];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    state.openedBoxes.addElement(arr);
        }
      }
            state.player.bonusStatPoints = readInt();
            state.player.bonusSkills = readInt();
      int size = readInt();
      for (int i = 0; i < size; ++i) {
        arr = new int[2];
                arr[0] = readInt();
                arr[1] = readInt();
                state.openedOrgans.addElement(arr);
      }
      size = readInt();
      for (int i = 0; i < size; ++i) {
        Item item = null;
                int type = readInt();
                int level = readInt();
        item = ItemTable.createItem(type, level);
                item.count = readInt();
        if (item.typeIndex < 5) {
          if (!readFlag()) {
                        state.player.bag.addElement(item);
            continue;
          }
          for (int j = 0; j < item.sockets.length; ++j) {
            if (readFlag()) {
                            item.sockets[j][0] = readInt();
                            item.sockets[j][1] = readInt();
              item.sockets[j][2] = 1;
            }
          }
        }
                state.player.bag.addElement(item);
      }
      ++step;
      for (int i = 0; i < state.player.equipped.length; i++) {
        if (readFlag()) {
          Item item = null;
                    int type = readInt();
                    int level = readInt();
          item = ItemTable.createItem(type, level);
                    item.count = readInt();
          if (!readFlag()) {
                        state.player.equipped[i] = item;
            continue;
          }
          for (int j = 0; j < item.sockets.length; ++j) {
            if (readFlag()) {
                            item.sockets[j][0] = readInt();
                            item.sockets[j][1] = readInt();
              item.sockets[j][2] = 1;
            }
          }
                    state.player.equipped[i] = item;
        }
      }
      ++step;
            state.player.level = readInt();
            state.player.exp = readInt();
            state.player.mp = readInt();
            state.player.hp = readInt();
      state.player.firstQuickPage = readFlag();
      if (slot != 99) {
        for (int i = 0; i < 8; i++) {
                    state.player.quickSlots[i][0] = readInt();
                    state.player.quickSlots[i][1] = readInt();
                    state.player.quickSlots[i][2] = readInt();
        }
        for (int i = 0; i < state.player.sideTaskStates.length; i++) {
          state.player.sideTaskStates[i] = readInt();
        }
                state.player.currentTask = readInt();
      }
      for (int i = 0; i < state.player.skills.length; ++i) {
        if (readFlag()) {
          state.player.skills[i] = new Spell(state, (byte) readInt(), readInt(), 1);
          state.player.skills[i].level = readInt();
          state.effects.scaleByLevel(state.player.skills[i]);
        }
      }
      rs.closeRecordStore();
      rs = null;
      return true;
    }
    catch (Exception e) {
      System.out.println(String.valueOf((new StringBuffer("load game error :")).append(position)));
      System.out.println(String.valueOf((new StringBuffer("load game error hang :")).append(step)));
      return false;
    }
  }

  // Sign flag, then 4 little-endian bytes (top byte keeps only its low 4 bits)
  private int readInt() {
        int negFlag = 1;
        if (!readFlag()) {
            negFlag = -1;
        }
        int value = buffer[3 + position] & 0x0F;
        value = (value << 8) | buffer[2 + position] & 0xFF;
        value = (value << 8) | buffer[1 + position] & 0xFF;
        value = (value << 8) | buffer[position] & 0xFF;
        position += 4;
        return value * negFlag;
    }

  private void writeInt(int value) {
    if (value < 0) {
      value = -value;
      writeFlag(false);
    } else {
      writeFlag(true);
    }
    for (int i = position; i < 4 + position; ++i) {
      buffer[i] = (byte) ((value >> 8 * (i - position)) & 0xFF);
    }
    position += 4;
  }

  private void writeFlag(boolean flag) {
    if (flag) {
      buffer[position] = 1;
    } else {
      buffer[position] = -1;
    }
    position++;
  }

  private boolean readFlag() {
    boolean flag = false;
    if (buffer[position] == 1) flag = true;
    position++;
    return flag;
  }
}
