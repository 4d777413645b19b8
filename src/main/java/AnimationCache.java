/**
 * Caches Animation objects in five lazily filled arrays, one per kind, whose sizes and file names
 * come from the name lists that loadNameLists parses out of /option/ani.txt. getAnimation picks
 * the array by kind, builds the Animation from its name on first request and returns the same
 * object afterwards. For npc slot 0 and for kind 4 it can swap in monster animations, depending on
 * the player's transform phase or the active spirit's state. releaseSprites clears every cached
 * Animation so later requests rebuild them. loadNameLists must run before the other two methods,
 * since it allocates the arrays.
 */
public class AnimationCache {

	/**
	 * Each Animation array is indexed like its matching name array and filled on demand by
	 * getAnimation.
	 */
	Animation[] magicSprites;
	String[] magicNames;

	Animation[] npcSprites;
	String[] npcNames;
	Animation[] monsterSprites;
	String[] monsterNames;
	Animation[] spriteImages;
	String[] spriteNames;
	Animation[] mapSprites;
	String[] mapNames;
	/**
	 * Read only for the player's transform phase, weapon-free state checks and active spirit when
	 * choosing an animation.
	 */
	GameWorld game;

	public AnimationCache(GameWorld game) {
		this.game = game;
	}

	/**
	 * Kinds map to arrays as 0 monster, 1 npc, 2 magic, 3 sprite, 4 monster with spirit overrides
	 * and 5 map. A kind outside 0 to 5 returns null, and an index outside the chosen array throws.
	 */
	public Animation getAnimation(int index, int kind) {
		switch (kind) {

		case 2:
			if (magicSprites[index] == null) {
				magicSprites[index] = new Animation(magicNames[index]);
			}
			return magicSprites[index];
		case 1:
			// Transform phase -1 means no override. Phase 1 gives monster 2, phases 0 and 2 give
			// monster 19, and any other phase gives sprite 0.
			if (index == 0 && this.game.player.transformPhase != -1) {
				if (this.game.player.transformPhase == 1) {
					if (monsterSprites[2] == null) {
						monsterSprites[2] = new Animation(monsterNames[2]);
					}
					return monsterSprites[2];
				} else if (this.game.player.transformPhase == 0 || this.game.player.transformPhase == 2) {
					if (monsterSprites[19] == null) {
						monsterSprites[19] = new Animation(monsterNames[19]);
					}
					return monsterSprites[19];
				} else {
					// any other direction uses the sprite animation
					if (spriteImages[index] == null) {
						spriteImages[index] = new Animation(spriteNames[index]);
					}
					return spriteImages[index];
				}
			}
			if (npcSprites[index] == null) {
				npcSprites[index] = new Animation(npcNames[index]);
			}

			// The weapon overlay is loaded into image slot 1 only while that slot is empty; for
			// example, weaponId 3 loads /mans/wq3.png.
			if (index == 0 && Hero.weaponId != 0) {
				if (npcSprites[index].images[1] == null) {
					npcSprites[index].images[1] = ImageUtil
							.loadImage(npcSprites[index].images[1], "/mans/wq" + Hero.weaponId + ".png");
				}
			}

			return npcSprites[index];
		case 0:
			if (monsterSprites[index] == null) {
				monsterSprites[index] = new Animation(monsterNames[index]);
			}
			return monsterSprites[index];
		case 3:
			if (spriteImages[index] == null) {
				spriteImages[index] = new Animation(spriteNames[index]);
			}
			return spriteImages[index];
		case 5:
			if (mapSprites[index] == null) {
				mapSprites[index] = new Animation(mapNames[index]);
			}
			return mapSprites[index];
		case 4:
			// Appearing is checked before vanishing, and either one replaces the requested index
			// with monster 19 or 18 respectively. Otherwise the requested monster animation is
			// returned.
			if (this.game.player.activeSpirit != null && this.game.player.activeSpirit.appearing == true) {
				if (monsterSprites[19] == null) {
					monsterSprites[19] = new Animation(monsterNames[19]);
				}
				return monsterSprites[19];
			}
			if (this.game.player.activeSpirit != null && this.game.player.activeSpirit.vanishing == true) {
				if (monsterSprites[18] == null) {
					monsterSprites[18] = new Animation(monsterNames[18]);
				}
				return monsterSprites[18];
			}
			if (monsterSprites[index] == null) {
				monsterSprites[index] = new Animation(monsterNames[index]);
			}
			return monsterSprites[index];

		}
		return null;
	}

	/**
	 * Every slot ends null even if it was never filled, so the next getAnimation reloads it. All
	 * five arrays must already exist, as allocated by loadNameLists.
	 */
	public void releaseSprites() {

		for (int i = 0; i < this.npcSprites.length; i++) {

			if (this.npcSprites[i] != null) {
				Animation.clear(this.npcSprites[i]);
			}
			this.npcSprites[i] = null;

		}

		for (int i = 0; i < this.monsterSprites.length; i++) {
			if (this.monsterSprites[i] != null) {
				Animation.clear(this.monsterSprites[i]);
			}
			this.monsterSprites[i] = null;
		}

		for (int i = 0; i < this.mapSprites.length; i++) {
			if (this.mapSprites[i] != null) {
				Animation.clear(this.mapSprites[i]);
			}
			this.mapSprites[i] = null;
		}

		for (int i = 0; i < this.magicSprites.length; i++) {
			if (this.magicSprites[i] != null) {
				Animation.clear(this.magicSprites[i]);
			}
			this.magicSprites[i] = null;
		}

		for (int i = 0; i < this.spriteImages.length; i++) {
			if (this.spriteImages[i] != null) {
				Animation.clear(this.spriteImages[i]);
			}
			this.spriteImages[i] = null;
		}

	}

	/**
	 * A section that is missing from the file or has count 0 sets its name array to null and
	 * leaves the matching Animation array as it was.
	 */
	public void loadNameLists(GameCanvas screen) {

		String raw = screen.readResourceText("/option/ani.txt");
		this.npcNames = parseNames(raw, "npc", this.npcNames);
		if (this.npcNames != null) {
			this.npcSprites = new Animation[this.npcNames.length];
		}
		this.magicNames = parseNames(raw, "magic", this.magicNames);
		if (this.magicNames != null) {
			this.magicSprites = new Animation[this.magicNames.length];
		}

		this.monsterNames = parseNames(raw, "monster", this.monsterNames);
		if (this.monsterNames != null) {
			this.monsterSprites = new Animation[this.monsterNames.length];
		}

		this.spriteNames = parseNames(raw, "sprite", this.spriteNames);
		if (this.spriteNames != null) {
			this.spriteImages = new Animation[this.spriteNames.length];
		}

		this.mapNames = parseNames(raw, "mapsp", this.mapNames);
		if (this.mapNames != null) {
			this.mapSprites = new Animation[this.mapNames.length];
		}
	}

	String[] parseNames(String contents, String name, String[] names) {
		int startIndex = 0;
		int endIndex = 0;
		int actionCount = 0;
		startIndex = contents.indexOf(name + "Count=", 0);
		if (startIndex == -1) {
			return null;
		}
		endIndex = contents.indexOf("\r\n", startIndex);
		actionCount = Integer.parseInt(contents.substring(contents.indexOf("=", startIndex) + 1, endIndex));
		if (actionCount == 0) {
			return null;
		}
		names = new String[actionCount];
		for (int i = 0; i < actionCount; i++) {
			// Each search starts at the previous entry's line end, so entries are read in file
			// order after their count line.
			startIndex = contents.indexOf("=", contents.indexOf("@ani=", endIndex));
			endIndex = contents.indexOf("\r\n", startIndex);
			names[i] = contents.substring(startIndex + 1, endIndex);
		}
		return names;
	}

}
