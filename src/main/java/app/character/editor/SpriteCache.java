/*
 * Caches per-class sprite strips, keyed by the group index loaded from vol_characters.png.
 * loadSprites must run first: it stores the base strips and a second set passed through a
 * ColorFilter. recolorSprites then rebuilds one side's recoloured copy of every strip, from the
 * base set for primary or the filtered set for secondary. getRecoloredSprites needs that call done
 * for the same side, since that side's map stays null until then.
 */
package app.character.editor;

import app.engine.core.Color;
import app.engine.ColorFilter;
import app.engine.core.Image;
import app.engine.core.ImageLoader;
import app.engine.ImageUtil;
import app.engine.ObjectMap;
import app.engine.core.ServiceLocator;

public class SpriteCache {
	public static final int TYPE_COUNT = CharacterClass.COUNT;

	private static ObjectMap<Integer, Image[]> baseSprites;
	private static ObjectMap<Integer, Image[]> tintedSprites;
	private static ObjectMap<Integer, Image[]> primaryRecolored;
	private static ObjectMap<Integer, Image[]> secondaryRecolored;

	public static Image[] getRecoloredSprites(int classIndex, boolean usePrimary) {
		return (usePrimary ? primaryRecolored : secondaryRecolored).get(classIndex);
	}

	public static void loadSprites() {
		Image[][] sprites = ImageLoader.getInstance().loadTiles("vol_characters.png", 0, 0, 64, 64);

		baseSprites = new ObjectMap<>();

		for(int i = 0; i < sprites.length; i++) {
			baseSprites.put(i, sprites[i]);
		}

		tintedSprites = new ObjectMap<>();
		ColorFilter filter = new ColorFilter(0xff0000ff, 0xffff6600);

		for(int i = 0; i < sprites.length; i++) {
			Image[] recolored = ImageUtil.filterImages(sprites[i], filter, ServiceLocator.getApplet());

			for(int j = 0; j < recolored.length; j++) {
				// Each filtered image is replaced in place by its optimized form before the array
				// is cached.
				recolored[j] = ImageUtil.optimize(recolored[j], 0);
			}

			tintedSprites.put(i, recolored);
		}
	}

	public static void recolorSprites(Color color1, Color color2, Color color3, boolean usePrimary) {
		ObjectMap<Integer, Image[]> source = usePrimary ? baseSprites : tintedSprites;
		ObjectMap<Integer, Image[]> target = usePrimary ? primaryRecolored : secondaryRecolored;

		if(target == null) {
			if(usePrimary) {
				target = primaryRecolored = new ObjectMap<>();
			} else {
				target = secondaryRecolored = new ObjectMap<>();
			}
		} else {
			// Images are disposed before the map is cleared, so arrays handed out earlier for this
			// side must not be drawn after a recolour.
			for(Object key : target.keys()) {
				Image[] images = target.get((Integer)key);

				for(int i = 0; i < images.length; i++) {
					images[i].dispose();
				}
			}

			target.clear();
		}

		Object[] keys = source.keys();
		Color[] oldColors;

		// The colours to replace, matched by position with color1 to color3; the second is
		// 0xffff6600 for the filtered set instead of the primary's (0, 0, 255), the same value as
		// the filter's second argument.
		if(usePrimary) {
			oldColors = new Color[] { new Color(255, 255, 120), new Color(0, 0, 255), new Color(1, 1, 1) };
		} else {
			oldColors = new Color[] { new Color(255, 255, 120), new Color(0xffff6600), new Color(1, 1, 1) };
		}

		Color[] newColors = new Color[] { color1, color2, color3 };

		for(int i = 0; i < keys.length; i++) {
			Integer key = (Integer)keys[i];
			target.put(key, ImageUtil.replaceColorsAll(source.get(key), oldColors, newColors, Palette.PALETTE));
		}
	}
}
