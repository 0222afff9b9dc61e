/*
 * Controls the opponent in stage battles. loadStage builds an AutoBattleAi against the battle
 * field's side A, builds the stage into it and passes the built party to the scene for layout.
 * takeTurn then hands each turn to that formation. The event, pause and tick hooks do nothing.
 */
package app.character.editor;

import app.battle.formation.AutoBattleAi;
import app.battle.formation.StageFormation;
import app.engine.core.RandomSource;

/**
 * Builds a stage formation for the scene's battle field and applies its party layout to the
 * scene.
 */
public class StageAi extends BattleAi {
    protected RandomSource random;
    protected BattleScene scene;
    protected StageFormation formation;

    public StageAi(BattleScene scene, String name) {
        super(null, name);
        this.scene = scene;
        // This random source is the controller's own and is separate from the battle field's
        // seeded one.
        this.random = new RandomSource();
    }

    @Override
    public void takeTurn() {
        // Needs loadStage to have run, since formation is only set there.
        this.formation.takeTurn();
    }

    @Override
    public void onEvent(int unitIndex, String skill, int[] targets) {
    }

    @Override
    public void onPause() {
    }

    @Override
    void onTick(long time) {
    }

    public void loadStage(int stageId, Party party) {
        // A new formation is made on every load, but all of them share one RandomSource.
        this.formation = new AutoBattleAi(this.scene.getBattleField().getSideA(), this.scene, this.random);
        this.formation.buildStage(stageId);
        this.scene.applyPartyLayout(this.formation.getBuiltParty());
    }
}
