/*
 * Converts a grid cell to a point measured in from the left or right battle edge: x = 120 + 76(3 −
 * gridY) − 15·gridX and y = 80 + 64·gridX, so cell (0, 3) is 120 px in and 80 down.
 */
package app.character.editor;

import app.engine.core.Point;

public class Layout {
	public static Point computePosition(int gridX, int gridY, boolean rightSide) {
		int x = 120 + 76 * (3 - gridY) - gridX * 15;
		int y = gridX * 64 + 80;

		if(rightSide) {
			return new Point(BattleScene.getAreaRight() - x, y);
		} else {
			return new Point(BattleScene.getAreaLeft() + x, y);
		}
	}

	public static Point getPositionFor(Actor actor) {
		return computePosition(actor.getGridX(), actor.getGridY(), actor.isRightSide());
	}
}
