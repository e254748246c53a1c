package app.scenario;

/**
 * Callbacks the play field sends when cells, score, shots or level state change.
 */
public interface Renderer 
{	
	public void onCellCleared(int x, int y, int z);

	public void onShotLanded(PlayField m_kCell, int x, int y, int power, boolean aoe);

	public void onCellChanged(int x, int y, int power);

	public void onBallPlaced(PlayField m_kCell, int x, int y, int type, int power);

	public void onScoreChanged(int multiplier);

	public void onShotsChanged(int shots);

	public void onDrop();

	public void onLevelComplete();

	public void onFieldChanged(PlayField cell);

	public int getBonus(PlayField cell);
}
