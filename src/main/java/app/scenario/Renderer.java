/*
 * Callbacks for play field events: ball hits, separations and removals, finished cleanup passes
 * with their counts, misses, new lines and new boards, plus evaluateBoard, which returns an int
 * for a board.
 */
package app.scenario;

public interface Renderer 
{	
	public void onBallSeparated(int col, int row, int type);

	public void onBallDestroyed(PlayField playField, int col, int row, int type, boolean withEffect);

	public void onNewBallOnBoard(int col, int row, int type);

	public void onHitBall(PlayField playField, int col, int row, int type, int color);

	public void onCleaningSeparatedFinished(int count);

	public void onCleaningDestroyedFinished(int count);

	public void onShootWithoutHit();

	public void onNewLineGenerated();

	public void onBoardGenerated(PlayField playField);

	public int evaluateBoard(PlayField playField);
}
