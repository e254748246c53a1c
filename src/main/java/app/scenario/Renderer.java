package app.scenario;

/**
 * Callbacks the play field sends when cells, score, shots or level state change.
 */
public interface Renderer 
{	
	public void onBallSeparated(int x, int y, int z);

	public void onBallDestroyed(PlayField m_kCell, int x, int y, int power, boolean aoe);

	public void onNewBallOnBoard(int x, int y, int power);

	public void onHitBall(PlayField m_kCell, int x, int y, int type, int power);

	public void onCleaningSeparatedFinished(int multiplier);

	public void onCleaningDestroyedFinished(int shots);

	public void onShootWithoutHit();

	public void onNewLineGenerated();

	public void onBoardGenerated(PlayField cell);

	public int evaluateBoard(PlayField cell);
}
