/*
 * Maps named characters to numeric ids and draws the extra layers a unit shows on top of its body
 * sprite. getCharacterId turns a name and a class into an id or -1; drawCharacter reads that id
 * from the unit's data to choose an item overlay from one of two lazily loaded sheets, a face
 * overlay for id 9, and an accessory for most assassins. getSpriteIndex and getRowIndex translate
 * ids into sheet and group indices, and getSkills lists the shared skills a class may pick.
 */
package app.character.editor;

import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ImageLoader;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

public final class CharacterIcons {
	private static Image[] accessoryIcons;
	private static Image[][] faceIcons;
	private static Image[][] volItems;
	private static Image[][] volItemsSecond;

	/**
	 * x and y are the sprite centre; pose selects the column in every sheet used here.
	 */
	public static void drawCharacter(Graphics g, Actor unit, BattleField field, int pose, int alpha, int x, int y) {
		Image[] images = field.getSprites(unit);
		// Alpha goes back to 255 after each draw, so later draws of the same Image start opaque
		// whatever alpha was used here.
		images[pose].setAlpha(alpha);

		// Half of a 64-pixel tile, turning the centre into the top-left corner that drawImage
		// takes.
		x -= 32;
		y -= 32;

		g.drawImage(images[pose], x, y);

		images[pose].setAlpha(255);

		// Such units get only the body sprite, with no item, face or accessory layer.
		if(unit.hidesOverlays()) {
			return;
		}

		// -1 means the name matched no named character, which skips the item layer.
		int characterId = unit.getData().getCharacterId();

		if(characterId != -1) {
			int itemIndex = CharacterIcons.getSpriteIndex(characterId);

			if(itemIndex != -1) {
				// Both item sheets load together, so one null check covers both.
				if(CharacterIcons.volItems == null) {
					CharacterIcons.volItems = ImageLoader.getInstance().loadTiles("vol_characters_item.png", 0, 0, 64, 64);
					CharacterIcons.volItemsSecond = ImageLoader.getInstance().loadTiles("vol_characters_item2.png", 0, 0, 64, 64);
				}

				// Ids up to 27 draw from the first sheet and higher ids from the second, where
				// getSpriteIndex restarts at 0: id 29 gives index 1 in the second sheet.
				Image[][] itemSprites = characterId <= 27 ? CharacterIcons.volItems : CharacterIcons.volItemsSecond;
				Image itemSprite = itemSprites[itemIndex][pose];
				itemSprite.setAlpha(alpha);
				// The flag is true for left-side units, matching the mirrored face offset below.
				g.drawImage(itemSprite, x, y, !unit.isRightSide(), false);
				itemSprite.setAlpha(255);
			}
		}

		// Only id 9 gets a face layer, taken from the face sheet's third group with a frame chosen
		// by pose.
		if(characterId == 9) {
			if(CharacterIcons.faceIcons == null) {
				CharacterIcons.faceIcons = ImageLoader.getInstance().loadTiles("vol_face.png", 0, 0, 64, 64);
			}

			// face offset and face frame per pose
			int offsetX = 0, offsetY = 0, faceFrame = pose == 5 ? 2 : 0;

			// Poses outside 1 to 5 keep both offsets at 0.
			switch(pose) {
				case 1:
					offsetY = 3;
					offsetX = 0;
					break;
				case 2:
					offsetY = -2;
					offsetX = 0;
					break;
				case 3:
					offsetY = -2;
					offsetX = 4;
					break;
				case 4:
					offsetY = 3;
					offsetX = 5;
					break;
				case 5:
					offsetY = -2;
					offsetX = 0;
			}

			// A mirrored face needs a mirrored offset: pose 4 gives offsetX = 5, or -5 on the left
			// side.
			if(!unit.isRightSide()) {
				offsetX *= -1;
			}

			Image faceSprite = CharacterIcons.faceIcons[2][faceFrame];
			faceSprite.setAlpha(alpha);
			g.drawImage(faceSprite, x + offsetX, y + offsetY, !unit.isRightSide(), false);
			faceSprite.setAlpha(255);
		}

		// Both assassin forms get the accessory layer except ids 24, 27, 30 and 31; only the first
		// group of the accessory sheet is kept, indexed by pose.
		if((unit.getCharacterClass() == CharacterClass.ASSASSIN_M || unit.getCharacterClass() == CharacterClass.ASSASSIN_F)
				&& characterId != 24 && characterId != 27 && characterId != 30 && characterId != 31) {
			if(CharacterIcons.accessoryIcons == null) {
				CharacterIcons.accessoryIcons = ImageLoader.getInstance().loadTiles("vol_accessory.png", 0, 0, 64, 64)[0];
			}

			Image accessorySprite = CharacterIcons.accessoryIcons[pose];
			accessorySprite.setAlpha(alpha);
			g.drawImage(accessorySprite, x, y, !unit.isRightSide(), false);
			accessorySprite.setAlpha(255);
		}
	}

	/**
	 * Each class checks only its own names, comparing the fixed name and the localized string
	 * while ignoring case: "bruno" as KNIGHT_M gives 15, and as FIGHTER_M it gives -1. A null
	 * class matches no branch and gives -1; the name must not be null once a branch is entered.
	 */
	public static int getCharacterId(String name, CharacterClass type) {
		Strings strings = ServiceLocator.getStrings();

		if(type == CharacterClass.FIGHTER_M) {
			if(name.equalsIgnoreCase("Danish") || name.equalsIgnoreCase(strings.get("character1"))) {
				return 8;
			}

			if(name.equalsIgnoreCase("Galette") || name.equalsIgnoreCase(strings.get("character2"))) {
				return 9;
			}
		} else if(type == CharacterClass.FIGHTER_F) {
			if(name.equalsIgnoreCase("Kolone") || name.equalsIgnoreCase(strings.get("character21"))) {
				return 29;
			}
		} else if(type == CharacterClass.KNIGHT_M) {
			if(name.equalsIgnoreCase("Bannock") || name.equalsIgnoreCase(strings.get("character3"))) {
				return 10;
			}

			if(name.equalsIgnoreCase("Bruno") || name.equalsIgnoreCase(strings.get("character8"))) {
				return 15;
			}

			if(name.equalsIgnoreCase("Hernan") || name.equalsIgnoreCase(strings.get("character12"))) {
				return 19;
			}

			if(name.equalsIgnoreCase("Julio") || name.equalsIgnoreCase(strings.get("character22"))) {
				return 28;
			}
		} else if(type == CharacterClass.ASSASSIN_M) {
			if(name.equalsIgnoreCase("Urbano") || name.equalsIgnoreCase(strings.get("character15"))) {
				return 22;
			}

			if(name.equalsIgnoreCase("Stefano") || name.equalsIgnoreCase(strings.get("character16"))) {
				return 23;
			}

			if(name.equalsIgnoreCase("Brandon") || name.equalsIgnoreCase(strings.get("character20"))) {
				return 27;
			}
		} else if(type == CharacterClass.ASSASSIN_F) {
			if(name.equalsIgnoreCase("Malvina") || name.equalsIgnoreCase(strings.get("character17"))) {
				return 24;
			}

			if(name.equalsIgnoreCase("Roberta") || name.equalsIgnoreCase(strings.get("character24"))) {
				return 30;
			}

			if(name.equalsIgnoreCase("Nilda") || name.equalsIgnoreCase(strings.get("character_nilda"))) {
				return 31;
			}
		} else if(type == CharacterClass.ARCHER_M) {
			if(name.equalsIgnoreCase("Leon") || name.equalsIgnoreCase(strings.get("character6"))) {
				return 13;
			}
		} else if(type == CharacterClass.ARCHER_F) {
			if(name.equalsIgnoreCase("Alta") || name.equalsIgnoreCase(strings.get("character7"))) {
				return 14;
			}
		} else if(type == CharacterClass.HEALER_M) {
			if(name.equalsIgnoreCase("Aaron") || name.equalsIgnoreCase(strings.get("character11"))) {
				return 18;
			}
		} else if(type == CharacterClass.HEALER_F) {
			if(name.equalsIgnoreCase("Isadora") || name.equalsIgnoreCase(strings.get("character5"))) {
				return 12;
			}
		} else if(type == CharacterClass.SORCERER_M) {
			if(name.equalsIgnoreCase("Flavio") || name.equalsIgnoreCase(strings.get("character9"))) {
				return 16;
			}

			if(name.equalsIgnoreCase("Pepito") || name.equalsIgnoreCase(strings.get("character10"))) {
				return 17;
			}

			if(name.equalsIgnoreCase("Camilo") || name.equalsIgnoreCase(strings.get("character13"))) {
				return 20;
			}

			if(name.equalsIgnoreCase("Jorge") || name.equalsIgnoreCase(strings.get("character14"))) {
				return 21;
			}

			if(name.equalsIgnoreCase("Celedonio") || name.equalsIgnoreCase(strings.get("character19"))) {
				return 26;
			}
		} else if(type == CharacterClass.SORCERER_F) {
			if(name.equalsIgnoreCase("Perpetua") || name.equalsIgnoreCase(strings.get("character18"))) {
				return 25;
			}
		} else if(type == CharacterClass.CHEER_F) {
			if(name.equalsIgnoreCase("Sally") || name.equalsIgnoreCase(strings.get("character4"))) {
				return 11;
			}

			if(name.equalsIgnoreCase("Eugenie") || name.equalsIgnoreCase(strings.get("character26"))) {
				return 35;
			}
		}

		return -1;
	}

	/**
	 * Groups ids by the class their names belong to: fighter ids give 1, knight 2, assassin 3
	 * (except 30 and 31, which give 0 as 32 does), archer 4, healer 5, sorcerer 6 and cheer 7. Any
	 * unlisted id, including -1, is returned unchanged.
	 */
	public static int getRowIndex(int id) {
		if(id == 30 || id == 31 || id == 32) {
			return 0;
		}

		if(id == 8 || id == 9 || id == 29 || id == 33 || id == 34) {
			return 1;
		}

		if(id == 10 || id == 15 || id == 19 || id == 28) {
			return 2;
		}

		if(id == 22 || id == 23 || id == 24 || id == 27) {
			return 3;
		}

		if(id == 13 || id == 14) {
			return 4;
		}

		if(id == 12 || id == 18) {
			return 5;
		}

		if(id == 16 || id == 17 || id == 20 || id == 21 || id == 25 || id == 26) {
			return 6;
		}

		if(id == 11 || id == 35) {
			return 7;
		}

		return id;
	}

	/**
	 * Gives the item-sheet index for an id, or -1 when the id has no item. Ids 8 to 27 take
	 * scattered indices 0 to 19 in the first sheet; ids 28 to 35 restart at 0 in the second, so 28
	 * gives 0 and 35 gives 7.
	 */
	public static int getSpriteIndex(int id) {
		if(id == 8) {
			return 0;
		}

		if(id == 10) {
			return 1;
		}

		if(id == 15) {
			return 2;
		}

		if(id == 16) {
			return 4;
		}

		if(id == 11) {
			return 3;
		}

		if(id == 17) {
			return 6;
		}

		if(id == 12) {
			return 7;
		}

		if(id == 18) {
			return 8;
		}

		if(id == 13) {
			return 10;
		}

		if(id == 14) {
			return 9;
		}

		if(id == 19) {
			return 11;
		}

		if(id == 20) {
			return 12;
		}

		if(id == 21) {
			return 13;
		}

		if(id == 22) {
			return 14;
		}

		if(id == 23) {
			return 15;
		}

		if(id == 24) {
			return 16;
		}

		if(id == 25) {
			return 17;
		}

		if(id == 26) {
			return 5;
		}

		if(id == 9) {
			return 18;
		}

		if(id == 27) {
			return 19;
		}

		if(id == 28) {
			return 0;
		}

		if(id == 29) {
			return 1;
		}

		if(id == 30) {
			return 2;
		}

		if(id == 31) {
			return 3;
		}

		if(id == 32) {
			return 4;
		}

		if(id == 33) {
			return 5;
		}

		if(id == 34) {
			return 6;
		}

		if(id == 35) {
			return 7;
		}

		return -1;
	}

	/**
	 * Starts from six shared skills and drops the one tied to the class family. The switch covers
	 * every class, so each class gets five: archers lose ROUND_BOW and healers ANTI_HEALING.
	 */
	public static SkillType[] getSkills(CharacterClass type) {
		SelectableList<SkillType> skillList = new SelectableList<>();

		SkillType doubleAttack = SkillType.DOUBLE_ATTACK;
		SkillType roundBow = SkillType.ROUND_BOW;
		SkillType magicFocus = SkillType.MAGIC_FOCUS;
		SkillType trueCritical = SkillType.TRUE_CRITICAL;
		SkillType antiHealing = SkillType.ANTI_HEALING;
		SkillType highTempo = SkillType.HIGH_TEMPO;

		skillList.add(doubleAttack);
		skillList.add(roundBow);
		skillList.add(magicFocus);
		skillList.add(trueCritical);
		skillList.add(antiHealing);
		skillList.add(highTempo);

		switch(type) {
			case FIGHTER_F:
			case FIGHTER_M:
			case KNIGHT_F:
			case KNIGHT_M:
				skillList.remove(doubleAttack);
				break;
			case ARCHER_F:
			case ARCHER_M:
				skillList.remove(roundBow);
				break;
			case SORCERER_F:
			case SORCERER_M:
				skillList.remove(magicFocus);
				break;
			case ASSASSIN_F:
			case ASSASSIN_M:
				skillList.remove(trueCritical);
				break;
			case HEALER_F:
			case HEALER_M:
				skillList.remove(antiHealing);
				break;
			case CHEER_F:
			case CHEER_M:
				skillList.remove(highTempo);
		}

		return CollectionUtil.toSkillArray(skillList);
	}

	/**
	 * Looks up the localized class name under the sprite key, for example "vol_cheer_m".
	 */
	public static String getName(CharacterClass type) {
		return ServiceLocator.getStrings().get(type.getSpriteName());
	}
}
