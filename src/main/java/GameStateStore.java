/*
 * Saves game progress to MIDP record stores in a hand-rolled byte format. There are two kinds of
 * record: a shared one named after the game plus "GameStore", which holds achievement flags and
 * each slot's played time, and one per slot named after the game plus "Game" and the slot number,
 * which holds the player, world progress, inventory and skills. Every writer fills the shared
 * buffer through writeFlag and writeInt while advancing position. Each loader reads the fields
 * back in exactly the same order, so any field added, removed or reordered in a save method must
 * be mirrored in its loader. saveToSlot calls saveGame first for ordinary slots, and slot 99 skips
 * several sections in both directions.
 */
import javax.microedition.rms.RecordStore;

public class GameStateStore {
    /**
     * Source and destination of most saved values; player stats, lists and counters are read from
     * this object and written straight back into it.
     */
    GameWorld world;
    /**
     * Supplies the per-slot time strings in timeTexts, plus the version, the pet flag and
     * setTimeText used on save and load.
     */
    GameCanvas canvas;
  /**
   * Scratch array shared by every save and load. Writers replace it with a fresh 10000-byte array
   * and loaders with the record's bytes. A write past its end throws, and the calling method
   * catches it, so that save fails.
   */
  byte[] buffer = null;
  /**
   * Cursor into buffer, advanced by one per flag and five per int (a sign byte plus four value
   * bytes). Because buffer and position belong to the instance, only one save or load may run at a
   * time on a store.
   */
  int position = 0;

  public GameStateStore(GameWorld world, GameCanvas canvas) {
    this.world = world;
    this.canvas = canvas;
        position = 0;
  }

  /**
   * Rewrites the shared GameStore record: the achievement flags and tempIndex, then one entry per
   * time slot. Returns true once record 1 is written; any exception, including a buffer overflow,
   * closes the store and returns false.
   */
  public boolean saveGame(int slot) {
    RecordStore rs = null;
    try {
    buffer = null;
    buffer = new byte[10000];
    position = 0;
      // The order of fields here is the order loadGame reads them, so the two must change
      // together.
      writeFlag(Achievements.unlockedLevelUp);
      writeFlag(Achievements.unlockedSkills);
      writeFlag(Achievements.unlockedCompanion);
      writeFlag(Achievements.unlockedTreasure);
      writeFlag(Achievements.pendingAward);
      writeInt(Achievements.tempIndex);
      rs = RecordStore.openRecordStore(String.valueOf(GameCanvas.gameName).concat("GameStore"), true);
      // Adds elapsed whole minutes plus one, so even a save made seconds after the last one counts
      // a minute. For example, 90 seconds since startTime gives 90000/1000/60 = 1, plus 1 = 2
      // minutes. Resetting startTime right after keeps the next save from counting the same span
      // twice.
      world.playMinutes += (System.currentTimeMillis() - world.startTime) / 1000 / 60 + 1;
      world.startTime = System.currentTimeMillis();
      // Updates this slot's text before the loop below serialises all slots, so the new time is
      // the one that gets stored.
      canvas.setTimeText(slot, world.playMinutes);
      for (int i = 0; i < canvas.timeTexts.length; ++i) {
        // An empty slot is marked by this exact text and stored as a lone false flag.
        if (canvas.timeTexts[i].equals("Trống")) {
          writeFlag(false);
        } else {
          writeFlag(true);
          // The text is parsed as hours before the colon and minutes after, and stored as total
          // minutes, so "2:15" becomes 2*60+15 = 135. A text without a colon makes indexOf return
          // -1, substring throws, and the save returns false.
          int index = canvas.timeTexts[i].indexOf(":", 0);
          writeInt(Integer.parseInt(canvas.timeTexts[i].substring(0, index)) * 60 + Integer.parseInt(canvas.timeTexts[i].substring(index + 1, canvas.timeTexts[i].length())));
        }
      }
      // Only record 1 is used: a new store gets its first record added, and later saves overwrite
      // it with just the first position bytes of the buffer.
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

  /**
   * Closes a store on an error path. A null store is ignored, and any exception from closing is
   * swallowed so the caller's catch block still finishes normally.
   */
  static void close(RecordStore rs) {
    try {
      if (rs != null) {
        rs.closeRecordStore();
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Reads the shared GameStore record back into Achievements and the slot time texts. An empty
   * store leaves everything unchanged. Any exception is only logged, so a partly read record can
   * leave some fields updated and others not.
   */
  public void loadGame() {
    try {
      RecordStore rs = RecordStore.openRecordStore(String.valueOf(GameCanvas.gameName).concat("GameStore"), true);
    if (rs.getNumRecords() == 0) {
      rs.closeRecordStore();
      return;
    }
    position = 0;
    // Reads fields in the same order saveGame wrote them.
    buffer = rs.getRecord(1);
      Achievements.unlockedLevelUp = readFlag();
      Achievements.unlockedSkills = readFlag();
      Achievements.unlockedCompanion = readFlag();
      Achievements.unlockedTreasure = readFlag();
      Achievements.pendingAward = readFlag();
      Achievements.tempIndex = readInt();
    for (int i = 0; i < canvas.timeTexts.length; i++) {
      // Slots stored as empty keep their current text; otherwise the int is the total minutes
      // saveGame wrote, such as 135 for "2:15".
      if (readFlag()) {
        int secs = readInt();
        canvas.setTimeText(i, secs);
      }
    }
    rs.closeRecordStore();
    rs = null;
    }
    catch (Exception e) {
      System.out.println("load game error");
    }
  }

  /**
   * Writes the full game state for one slot to its own record. For any slot other than 99 it first
   * refreshes the GameStore record through saveGame, which must finish before the buffer is
   * reallocated below. A failed saveGame still lets the slot record be written but suppresses the
   * success dialog. Errors are logged with the byte position reached, and the store is closed.
   */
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
      rs = RecordStore.openRecordStore(String.valueOf((new StringBuffer(String.valueOf(GameCanvas.gameName))).append("Game").append(slot)), true);
    // The version comes first in every slot record, ahead of any slot-dependent field.
    writeInt(canvas.version);
    // Slot 99 omits position, facing and map id, and loadFromSlot skips the same fields for that
    // slot.
    if (slot != 99) {
      writeInt(world.player.x);
      writeInt(world.player.y);
      writeInt(world.player.getFacing());
            writeInt(GameWorld.currentMapId);
    }
      writeFlag(world.cutsceneRunning);
      writeFlag(world.noSave);
      writeFlag(world.soundOn);
      writeInt(BigMapScreen.selectedIndex);
      writeInt(GameWorld.coins);
      writeFlag(world.isBattle);
      writeInt(world.countdownTicks);
      writeInt(world.player.statPoints);
      writeInt(world.player.skillPoints);
      writeInt(world.player.strength);
      writeInt(world.player.intellect);
      writeInt(world.player.agility);
      writeInt(world.player.luck);
      writeInt(world.player.critRate);
      writeInt(world.player.dodgeRate);
      writeFlag(Achievements.unlockedRelic);
    // Fixed-length arrays are written without a size, so their length at load time must equal
    // their length here.
    for (int i = 0; i < world.player.skillRowUnlocked.length; i++) {
        writeInt(world.player.skillRowUnlocked[i]);
    }
      writeFlag(canvas.petUnlocked);
    // Each spirit slot is a presence flag followed, when present, by seven stats.
    for (int i = 0; i < world.player.spirits.length; i++) {
      if (world.player.spirits[i] == null) {
        writeFlag(false);
      } else {
        writeFlag(true);
                writeInt(world.player.spirits[i].level);
                writeInt(world.player.spirits[i].exp);
                writeInt(world.player.spirits[i].expToNext);
                writeInt(world.player.spirits[i].attack);
                writeInt(world.player.spirits[i].defense);
                writeInt(world.player.spirits[i].magicAttack);
                writeInt(world.player.spirits[i].magicDefense);
      }
    }
    if (world.player.activeSpirit != null) {
      writeFlag(true);
            // Only the id is stored, and loadFromSlot uses it as an index into spirits.
            writeInt(world.player.activeSpirit.id);
    } else {
      writeFlag(false);
    }
    for (int i = 0; i < world.mapPointStates.length; i++) {
      writeInt(world.mapPointStates[i]);
    }
    if (slot != 99) {
      // Variable-length collections are prefixed with their element count so the loader knows how
      // many entries to read.
      int size = world.visitedMaps.length;
      writeInt(size);
      for (int i = 0; i < size; ++i) {
                writeInt(world.visitedMaps[i][0]);
                writeInt(world.visitedMaps[i][1]);
      }
            for (int j = 0; j < world.scriptCounters.length; ++j) {
                writeInt(world.scriptCounters[j]);
            }
        size = world.npcMotions.size();
        writeInt(size);
        int[] arr;
        for (int i = 0; i < size; ++i) {
        arr = (int[]) world.npcMotions.elementAt(i);
            writeInt(arr[0]);
            writeInt(arr[1]);
        }
        size = world.killCounts.length;
        writeInt(size);
        for (int i = 0; i < world.killCounts.length; ++i) {
            writeInt(world.killCounts[i][0]);
            writeInt(world.killCounts[i][1]);
        }
        // Each task contributes a stage int and a done flag with no count, so TaskLoader.tasks
        // must have the same length on load.
        for (int i = 0; i < TaskLoader.tasks.length; ++i) {
            writeInt(TaskLoader.tasks[i].stage);
            writeFlag(TaskLoader.tasks[i].done);
      }
      size = world.removedObjects.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) world.removedObjects.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
                writeInt(arr[2]);
      }
      size = world.closedEvents.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) world.closedEvents.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
      }
      size = world.extraDrops.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) world.extraDrops.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
                writeInt(arr[2]);
                writeInt(arr[3]);
      }
      size = world.openedBoxes.size();
            writeInt(size);
      for (int i = 0; i < size; ++i) {
        arr = (int[]) world.openedBoxes.elementAt(i);
                writeInt(arr[0]);
                writeInt(arr[1]);
      }
    }
      writeInt(world.player.bonusStatPoints);
      writeInt(world.player.bonusSkills);
        int size = world.openedOrgans.size();
      writeInt(size);
      int[] arr;
      for (int i = 0; i < size; ++i) {
        arr = (int[]) world.openedOrgans.elementAt(i);
            writeInt(arr[0]);
            writeInt(arr[1]);
      }
      size = world.player.bag.size();
            writeInt(size);
      Item item;
      for (int i = 0; i < size; ++i) {
      item = (Item) world.player.bag.elementAt(i);
                writeInt(item.typeIndex);
                writeInt(item.levelIndex);
                writeInt(item.count);
        // Only bag items with typeIndex below 5 carry socket data; for the others the entry ends
        // after count.
        if (item.typeIndex < 5) {
          if (item.sockets != null) {
            writeFlag(true);
            for (int j = 0; j < item.sockets.length; ++j) {
              // The third socket column marks a filled socket. Only filled sockets store their two
              // values; an empty one is a single false flag.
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
    // Unlike bag items, equipped items always carry the socket flag whatever their typeIndex.
    for (int i = 0; i < world.player.equipped.length; i++) {
      item = world.player.equipped[i];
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
        writeInt(world.player.level);
        writeInt(world.player.exp);
        writeInt(world.player.mp);
        writeInt(world.player.hp);
      writeFlag(world.player.firstQuickPage);
    if (slot != 99) {
      // Quick slots are a fixed 8 rows of three ints.
      for (int i = 0; i < 8; i++) {
                writeInt(world.player.quickSlots[i][0]);
                writeInt(world.player.quickSlots[i][1]);
                writeInt(world.player.quickSlots[i][2]);
      }
      for (int i = 0; i < world.player.sideTaskStates.length; i++) {
                    writeInt(world.player.sideTaskStates[i]);
      }
            writeInt(world.player.currentTask);
    }
    for (int i = 0; i < world.player.skills.length; ++i) {
      if (world.player.skills[i] != null) {
        writeFlag(true);
                writeInt(world.player.skills[i].animId);
                writeInt(world.player.skills[i].id);
                writeInt(world.player.skills[i].level);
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
    // The confirmation appears only for ordinary slots, and only when saveGame also succeeded;
    // reaching this line already means this record was written.
    if (slot != 99 && saved) {
            world.addDialog("Luu thanh cong");
    }
    }
    catch (Exception e) {
      System.out.println(String.valueOf((new StringBuffer("save game error :")).append(position)));
      close(rs);
    }
  }

  /**
   * Restores a slot's state in the exact order saveToSlot wrote it and returns true on success.
   * For ordinary slots it first refuses an empty slot and sets playMinutes from the slot's time
   * text. step counts completed sections, so the error log can show roughly where reading failed,
   * next to the byte position.
   */
  public boolean loadFromSlot(int slot) {
    int step = 0;
    if (slot != 99) {
      // This empty test uses endsWith, so any text ending in the empty marker counts as empty.
      if (canvas.timeTexts[slot].endsWith("Trống")) {
        return false;
      }
      int index = canvas.timeTexts[slot].indexOf(":", 0);
      int h = Integer.parseInt(canvas.timeTexts[slot].substring(0, index));
      int m = Integer.parseInt(canvas.timeTexts[slot].substring(index + 1, canvas.timeTexts[slot].length()));
      // For example, "2:15" gives playMinutes 135. startTime is reset so that saveGame's next
      // elapsed calculation starts from now.
      world.playMinutes = h * 60 + m;
      world.startTime = System.currentTimeMillis();
    }
    try {
    RecordStore rs = RecordStore.openRecordStore(String.valueOf((new StringBuffer(String.valueOf(GameCanvas.gameName))).append("Game").append(slot)), true);
       // A missing record returns false and leaves world and player fields untouched, apart from
       // playMinutes and startTime set above.
       if (rs.getNumRecords() == 0) {
      rs.closeRecordStore();
      return false;
    }
    buffer = rs.getRecord(1);
    position = 0;
        canvas.version = readInt();
    if (slot != 99) {
                world.player.x = readInt();
                world.player.y = readInt();
                world.player.facing = readInt();
                GameWorld.currentMapId = readInt();
    }
        world.cutsceneRunning = readFlag();
        world.noSave = readFlag();
        world.soundOn = readFlag();
        BigMapScreen.selectedIndex = readInt();
        GameWorld.coins = readInt();
        world.isBattle = readFlag();
        world.countdownTicks = readInt();
                world.player.statPoints = readInt();
                world.player.skillPoints = readInt();
                world.player.strength = readInt();
                world.player.intellect = readInt();
                world.player.agility = readInt();
                world.player.luck = readInt();
                world.player.critRate = readInt();
                ++step;
                world.player.dodgeRate = readInt();
        Achievements.unlockedRelic = readFlag();
       
        for (int i = 0; i < world.player.skillRowUnlocked.length; i++) {
            world.player.skillRowUnlocked[i] = readInt();
        }
        ++step;
        canvas.petUnlocked = readFlag();
      for (int i = 0; i < world.player.spirits.length; i++) {
        if (readFlag()) {
          // A fresh Bot is created for each spirit marked present; entries stored as absent keep
          // whatever the array already held.
          world.player.spirits[i] = new Bot(world, i);
                    world.player.spirits[i].level = readInt();
                    world.player.spirits[i].exp = readInt();
                    world.player.spirits[i].expToNext = readInt();
                    world.player.spirits[i].attack = readInt();
                    world.player.spirits[i].defense = readInt();
                    world.player.spirits[i].magicAttack = readInt();
                    world.player.spirits[i].magicDefense = readInt();
        }
      }
      if (readFlag())
                world.player.activeSpirit = world.player.spirits[readInt()];
      ++step;
      for (int i = 0; i < world.mapPointStates.length; ++i) {
                world.mapPointStates[i] = readInt();
      }
      int index;
      int[] arr;
      if (slot != 99) {
        int size = readInt();
        // visitedMaps and killCounts are reallocated to the saved size, which replaces their old
        // contents.
        world.visitedMaps = new int[size][2];
        for (int i = 0; i < size; ++i) {
                    world.visitedMaps[i][0] = readInt();
                    world.visitedMaps[i][1] = readInt();
        }
        for (int j = 0; j < world.scriptCounters.length; ++j) {
                    world.scriptCounters[j] = readInt();
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[2];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    // Vector sections are appended with addElement. Nothing here empties
                    // npcMotions, removedObjects, closedEvents, extraDrops, openedBoxes,
                    // openedOrgans or the bag first, so loading onto a non-empty world adds to
                    // what is already there.
                    world.npcMotions.addElement(arr);
        }
        size = readInt();
        world.killCounts = new int[size][2];
        for (int i = 0; i < size; ++i) {
                    world.killCounts[i][0] = readInt();
                    world.killCounts[i][1] = readInt();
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
                    world.removedObjects.addElement(arr);
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[2];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    world.closedEvents.addElement(arr);
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[4];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    arr[2] = readInt();
                    arr[3] = readInt();
                    world.extraDrops.addElement(arr);
        }
        size = readInt();
        for (int i = 0; i < size; ++i) {
          arr = new int[4];
                    arr[0] = readInt();
                    arr[1] = readInt();
                    world.openedBoxes.addElement(arr);
        }
      }
            world.player.bonusStatPoints = readInt();
            world.player.bonusSkills = readInt();
      int size = readInt();
      for (int i = 0; i < size; ++i) {
        arr = new int[2];
                arr[0] = readInt();
                arr[1] = readInt();
                world.openedOrgans.addElement(arr);
      }
      size = readInt();
      for (int i = 0; i < size; ++i) {
        Item item = null;
                int type = readInt();
                int level = readInt();
        // Each item is rebuilt from its type and level through ItemTable, and then only count and
        // socket contents are overwritten. The number of socket flags read comes from the new
        // item's sockets array, so it must match the saved item's.
        item = ItemTable.createItem(type, level);
                item.count = readInt();
        if (item.typeIndex < 5) {
          // A false flag means no socket data was saved, and the item keeps whatever sockets
          // createItem gave it.
          if (!readFlag()) {
                        world.player.bag.addElement(item);
            continue;
          }
          for (int j = 0; j < item.sockets.length; ++j) {
            if (readFlag()) {
                            item.sockets[j][0] = readInt();
                            item.sockets[j][1] = readInt();
              // Restores the filled marker that saveToSlot tested before writing.
              item.sockets[j][2] = 1;
            }
          }
        }
                world.player.bag.addElement(item);
      }
      ++step;
      for (int i = 0; i < world.player.equipped.length; i++) {
        if (readFlag()) {
          Item item = null;
                    int type = readInt();
                    int level = readInt();
          item = ItemTable.createItem(type, level);
                    item.count = readInt();
          if (!readFlag()) {
                        world.player.equipped[i] = item;
            continue;
          }
          for (int j = 0; j < item.sockets.length; ++j) {
            if (readFlag()) {
                            item.sockets[j][0] = readInt();
                            item.sockets[j][1] = readInt();
              item.sockets[j][2] = 1;
            }
          }
                    world.player.equipped[i] = item;
        }
      }
      ++step;
            world.player.level = readInt();
            world.player.exp = readInt();
            world.player.mp = readInt();
            world.player.hp = readInt();
      world.player.firstQuickPage = readFlag();
      if (slot != 99) {
        for (int i = 0; i < 8; i++) {
                    world.player.quickSlots[i][0] = readInt();
                    world.player.quickSlots[i][1] = readInt();
                    world.player.quickSlots[i][2] = readInt();
        }
        for (int i = 0; i < world.player.sideTaskStates.length; i++) {
          world.player.sideTaskStates[i] = readInt();
        }
                world.player.currentTask = readInt();
      }
      for (int i = 0; i < world.player.skills.length; ++i) {
        if (readFlag()) {
          // Arguments are evaluated left to right, so the first readInt is animId and the second
          // is id, matching the write order. The level is then set, and scaleByLevel is applied
          // for it.
          world.player.skills[i] = new Spell(world, (byte) readInt(), readInt(), 1);
          world.player.skills[i].level = readInt();
          world.effects.scaleByLevel(world.player.skills[i]);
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
        // Any sign byte other than 1 gives a negative result, matching writeInt's false flag for
        // negatives.
        if (!readFlag()) {
            negFlag = -1;
        }
        // The mask keeps magnitudes up to 2^28 - 1 = 268435455 intact; larger magnitudes lose
        // their top four bits. For example, bytes 0x35, 0x02, 0, 0 after a false sign flag read as
        // 0x0235 = 565, and times -1 that gives -565.
        int value = buffer[3 + position] & 0x0F;
        value = (value << 8) | buffer[2 + position] & 0xFF;
        value = (value << 8) | buffer[1 + position] & 0xFF;
        value = (value << 8) | buffer[position] & 0xFF;
        position += 4;
        return value * negFlag;
    }

  /**
   * Stores the sign as a flag (true for zero and positive values) and the magnitude as four bytes,
   * lowest first. For example, -565 becomes the bytes -1, 0x35, 0x02, 0, 0, five in all.
   */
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

  /**
   * A flag takes one byte: 1 for true and -1 for false.
   */
  private void writeFlag(boolean flag) {
    if (flag) {
      buffer[position] = 1;
    } else {
      buffer[position] = -1;
    }
    position++;
  }

  /**
   * Only a byte equal to 1 reads as true, so both -1 and a zero byte read as false.
   */
  private boolean readFlag() {
    boolean flag = false;
    if (buffer[position] == 1) flag = true;
    position++;
    return flag;
  }
}
