/*
 * Copies SelectableList contents into arrays of equal length and order, filling from the last
 * index down; an empty list gives an empty array.
 */
package app.character.editor;

import app.engine.core.SelectableList;

public final class CollectionUtil {
	public static Actor[] toUnitArray(SelectableList<Actor> list) {
		Actor[] result = new Actor[list.size()];

		for(int i = result.length - 1; i >= 0; i--) {
			result[i] = list.get(i);
		}

		return result;
	}

	public static SkillType[] toSkillArray(SelectableList<SkillType> list) {
		SkillType[] result = new SkillType[list.size()];

		for(int i = result.length - 1; i >= 0; i--) {
			result[i] = list.get(i);
		}

		return result;
	}
}
