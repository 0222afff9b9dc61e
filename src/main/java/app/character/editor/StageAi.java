package app.character.editor;

import app.battle.formation.AutoBattleAi;
import app.battle.formation.StageFormation;
import app.engine.core.RandomSource;

/**
 * Builds a stage formation for the editor's battle field and applies its party layout to the
 * editor.
 */
public class StageAi extends BattleAi {
    protected RandomSource screenSet;
    protected BattleScene editor;
    protected StageFormation activeDialog;

    public StageAi(BattleScene script, String key) {
        super(null, key);
        this.editor = script;
        this.screenSet = new RandomSource();
    }

    @Override
    public void dismiss() {
        // Needs openDialog to have run, since activeDialog is only set there.
        this.activeDialog.initialize();
    }

    @Override
    public void onEvent(int eventId, String name, int[] values) {
    }

    @Override
    public void onPause() {
    }

    @Override
    void onTick(long time) {
    }

    public void openDialog(int level, Party party) {
        // A new formation is made on every open, but all of them share one RandomSource.
        this.activeDialog = new AutoBattleAi(this.editor.getBattleField().getSideA(), this.editor, this.screenSet);
        this.activeDialog.buildStage(level);
        this.editor.applyPartyLayout(this.activeDialog.getBuiltParty());
    }
}
