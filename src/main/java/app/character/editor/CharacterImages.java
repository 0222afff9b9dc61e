/*
 * Loads the character images once and keeps recolored copies beside the originals, so the chosen
 * face, body and eye colors can be applied and applied again. loadImages fills the untouched sets:
 * class icons at two sizes, citizen tiles and face tiles. It must run before any getter or retint
 * call. Each retint method swaps the marker colors for the chosen ones, disposing the copies it
 * made last time before storing new ones, and always reads from the originals. Most getters return
 * the recolored sets; getFaceImage can also return an original tile.
 */
package app.character.editor;

import app.engine.core.Color;
import app.engine.core.Image;
import app.engine.core.ImageLoader;
import app.engine.ImageUtil;
import app.engine.ObjectMap;

final public class CharacterImages {
    /**
     * Citizen tiles as loaded; after loading they are only read, as the source for every retint.
     */
    private static Image[][] citizenImages;
    /**
     * Starts out as the very same array as citizenImages; retintFaces uses that identity to tell
     * whether it holds its own copies that may be disposed.
     */
    private static Image[][] citizenTintRows;
    private static Image[][] faceImages;
    private static Image[][] faceTintRows;

    /**
     * Class icons at 48 pixels, the source for tintedTypeIcons.
     */
    private static ObjectMap<CharacterClass, Image> typeIcons;
    /**
     * Null until retintDefault first runs, so getTypeIcon needs that call before it.
     */
    private static ObjectMap<CharacterClass, Image> tintedTypeIcons;
    /**
     * Class icons at 36 pixels, the source for every map in tintedIconsByIndex.
     */
    private static ObjectMap<CharacterClass, Image> typeIconsForSave;

    /**
     * Recolored save-size icon maps keyed by tint index; created once and kept across later
     * loadImages calls, so maps for earlier indexes remain.
     */
    private static ObjectMap<Integer, ObjectMap<CharacterClass, Image>> tintedIconsByIndex;

    public static Image[] getCitizenRow(int row) {
        return citizenTintRows[row];
    }

    /**
     * direction selects the tile row and faceId the column; with tinted false the original,
     * unrecolored tile is returned.
     */
    public static Image getFaceImage(int direction, int faceId, boolean tinted) {
        return tinted ? faceTintRows[direction][faceId] : faceImages[direction][faceId];
    }

    public static Image getTypeIcon(CharacterClass characterClass) {
        return tintedTypeIcons.get(characterClass);
    }

    public static Image getTintedTypeIcon(int tintIndex, CharacterClass characterClass) {
        // Falls back to the icons of index 0 when no icons exist for the index
        ObjectMap<CharacterClass, Image> indexMap = tintedIconsByIndex.containsKey(Integer.valueOf(tintIndex))
                ? tintedIconsByIndex.get(Integer.valueOf(tintIndex))
                : tintedIconsByIndex.get(Integer.valueOf(0));
        return indexMap.get(characterClass);
    }

    public static void loadImages() {
        // Each class takes one grid row, so classes[i] maps to normalTypeRows[i][0]; the loops
        // rely on the grid having at least as many rows as there are classes.
        Image[][] normalTypeRows = ImageLoader.getInstance().loadImageGrid("vol_characters_type.png", 0, 0, 48, 48, 1, CharacterClass.COUNT, null);
        typeIcons = new ObjectMap<>();
        CharacterClass[] classes = CharacterClass.values();

        for (int i = 0; i < classes.length; i++) {
            typeIcons.put(classes[i], normalTypeRows[i][0]);
        }

        Image[][] saveTypeRows = ImageLoader.getInstance().loadImageGrid("vol_characters_type_for_save.png", 0, 0, 36, 36, 1, CharacterClass.COUNT, null);
        typeIconsForSave = new ObjectMap<>();

        for (int i = 0; i < classes.length; i++) {
            typeIconsForSave.put(classes[i], saveTypeRows[i][0]);
        }

        if (tintedIconsByIndex == null) {
            tintedIconsByIndex = new ObjectMap<>();
        }

        // Both tint arrays begin as aliases of the originals, so getCitizenRow and getFaceImage
        // work before any retint and the first retintFaces disposes nothing.
        citizenTintRows = citizenImages = ImageLoader.getInstance().loadTiles("vol_citizen.png", 0, 0, 64, 64);
        faceTintRows = faceImages = ImageLoader.getInstance().loadTiles("vol_face.png", 0, 0, 64, 64);
    }

    public static void retintFaces(Color color1, Color color2, Color color3) {
        // Tinted copies are released before new ones are made; the originals are kept
        if (citizenTintRows != citizenImages) {
            for (int i = 0; i < citizenTintRows.length; i++) {
                for (int j = 0; j < citizenTintRows[i].length; j++) {
                    citizenTintRows[i][j].dispose();
                }
            }
        }

        if (faceTintRows != faceImages) {
            for (int i = 0; i < faceTintRows.length; i++) {
                for (int j = 0; j < faceTintRows[i].length; j++) {
                    faceTintRows[i][j].dispose();
                }
            }
        }

        // Marker colors in the source images that get replaced by the chosen colors
        Color[] fromColors = new Color[]{
                new Color(255, 255, 120),
                new Color(0, 0, 255),
                new Color(1, 1, 1)
        };
        Color[] toColors = new Color[]{color1, color2, color3};
        // A new outer array is made each time, so citizenTintRows no longer equals citizenImages
        // and the next call knows these copies are its own to dispose.
        citizenTintRows = new Image[citizenImages.length][];

        for (int i = 0; i < citizenImages.length; i++) {
            citizenTintRows[i] = ImageUtil.replaceColorsAll(citizenImages[i], fromColors, toColors, Palette.PALETTE);
        }

        // Face tiles replace only the third marker, so they take just color3 while citizen tiles
        // take all three colors.
        fromColors = new Color[]{new Color(1, 1, 1)};
        toColors = new Color[]{color3};
        faceTintRows = new Image[faceImages.length][];

        for (int i = 0; i < faceImages.length; i++) {
            faceTintRows[i] = ImageUtil.replaceColorsAll(faceImages[i], fromColors, toColors, Palette.PALETTE);
        }
    }

    public static void applyColors(Color color1, Color color2, Color color3, int tintIndex) {
        // Order: 48 pixel icons, then the save-size icons for tintIndex (skipped when it is -1),
        // then citizen and face tiles.
        retintDefault(color1, color2, color3);
        retintTinted(color1, color2, color3, tintIndex);
        retintFaces(color1, color2, color3);
    }

    private static void retintMap(Color color1, Color color2, Color color3, ObjectMap<CharacterClass, Image> fromMap, ObjectMap<CharacterClass, Image> toMap) {
        // Each class key in fromMap gets a new recolored image in toMap; both callers dispose and
        // clear toMap first, so it ends up holding exactly fromMap's keys with new images.
        Object[] keys = fromMap.keys();
        Color[] fromColors = new Color[]{
                new Color(255, 255, 120),
                new Color(0, 0, 255),
                new Color(1, 1, 1)
        };
        Color[] toColors = new Color[]{color1, color2, color3};

        for (int i = 0; i < keys.length; i++) {
            CharacterClass key = (CharacterClass) keys[i];
            Image image = fromMap.get(key);
            Image retinted = ImageUtil.replaceColors(image, fromColors, toColors, Palette.PALETTE);
            toMap.put(key, retinted);
        }
    }

    public static void retintTinted(Color color1, Color color2, Color color3, int tintIndex) {
        // -1 stands for no tint slot, so nothing is made or released.
        if (tintIndex == -1) {
            return;
        }

        ObjectMap<CharacterClass, Image> fromMap = typeIconsForSave;
        // An existing map for the index is reused: its images are disposed and the map cleared
        // before refilling, so each index holds one recolored set at a time.
        ObjectMap<CharacterClass, Image> toMap = tintedIconsByIndex.get(Integer.valueOf(tintIndex));

        if (toMap == null) {
            toMap = new ObjectMap<>();
            tintedIconsByIndex.put(Integer.valueOf(tintIndex), toMap);
        } else {
            Object[] keys = toMap.keys();

            for (int i = 0; i < keys.length; i++) {
                CharacterClass key = (CharacterClass) keys[i];
                Image image = toMap.get(key);
                image.dispose();
            }

            toMap.clear();
        }

        retintMap(color1, color2, color3, fromMap, toMap);
    }

    public static void retintDefault(Color color1, Color color2, Color color3) {
        // Same dispose-then-refill cycle as retintTinted, but from the 48 pixel icons into the
        // single tintedTypeIcons map.
        ObjectMap<CharacterClass, Image> fromMap = typeIcons;
        ObjectMap<CharacterClass, Image> toMap = tintedTypeIcons;

        if (toMap == null) {
            toMap = new ObjectMap<>();
            tintedTypeIcons = toMap;
        } else {
            Object[] keys = toMap.keys();

            for (int i = 0; i < keys.length; i++) {
                CharacterClass key = (CharacterClass) keys[i];
                Image image = toMap.get(key);
                image.dispose();
            }

            toMap.clear();
        }

        retintMap(color1, color2, color3, fromMap, toMap);
    }
}
