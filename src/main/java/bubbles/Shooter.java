package bubbles;

import app.model.RandomTable;
import java.util.Vector;

/**
 * Owns the colour queue and the shots in flight; ready is 1 when a shot may be fired.
 */
public final class Shooter
{
  public static int LASER_MODE = 10;
  public static int UNIBALL_MODE  = 11;    
  public float      centerX;            
  public float	  centerY;
  public char       currentColor;       
  private char       nextColor;          
  private char       ready;           
  private int        idleTime;        
  private Vector  	   boards   			= new Vector();      
  private int        mode;          
  private int        modeTimer;         
  public Vector   	   shots            = new Vector();     
  public float      angle;              
  private float      leftOffset; 
  private float      leftX; 
  private float      leftY;     
  private float	  rightOffset; 
  private float      rightX; 
  private float      rightY;    


  public Shooter()
  {
    ready       = 1;         
    // 100 marks "no colour yet"; rollColors picks a random first colour when it sees it.
    currentColor  = 100;       //'d'
    nextColor     = 100;       //'d'
    leftOffset    = -26.0f;
    rightOffset   = 34.0f;
    angle         = 0.0f;
  }

  
  public final  void detachFrom( Ball hitBall)
  {
    // Iterate through all the shots fired by the shooter and detach 
    // the hit ball.
    for (int s = shots.size() - 1; s >= 0; s--){
      Shot shot = (Shot) shots.elementAt( s );
      if ( shot != null ){
        // Only the shot holding the passed-in ball.
        if ( shot.hitBall == hitBall ){
          shot.hitBall = null;          // Detach the hit ball
        }
      }
    }
  }


  /**
   * Rebuilds Board.colorSeen from all boards, then shifts next to current and draws a new next.
   * When no colour remains on the first roll, colorCnt is 0 and the modulo throws.
   */
  public final   void rollColors()
  {
    int   colorCnt;       // Number of colors left on the boards
    int[] colorList = new int[6];
   
    // The shooter is ready to fire.
    ready = 1;
    idleTime = 0;
    
    // Choose the current shot, and the next shot color.
    Board.colorSeen[0] = 0;
    Board.colorSeen[1] = 0;
    Board.colorSeen[2] = 0;
    Board.colorSeen[3] = 0;
    Board.colorSeen[4] = 0;
    Board.colorSeen[5] = 0;
    
    for ( int i = 0; i < boards.size(); i++) {
      Board boardCtrl = (Board)boards.elementAt(i);
      boardCtrl.markAvailableColors();
    }       
    
    // Collect the colors still present on the boards.
    colorCnt = 0;
    for ( int i = 0; i < 6; i++){
    	if ( Board.colorSeen[i] > 0 ){
    		colorList[ colorCnt ] = i;
    		colorCnt++;
    	}
    }
    
    // Roll the dice for the first shot of any level (invalid color)
    if ( nextColor == 100 ){                  // 'd'
      currentColor = (char)colorList[ RandomTable.next() % colorCnt];
    } else {
      currentColor = nextColor;               // Use color preassigned
    }
    
    // Choose the next color to fire, if any color is left.
    if ( colorCnt > 0 ){
      nextColor = (char)colorList[ RandomTable.next() % colorCnt];
    }
  }

  public final  void updateOffsets(){
    // Update the firing points of the shooter for its current angle.
	float dx, dy, sina, cosa;    
    // Uses 3.1415 rather than Math.PI, so angles are very slightly off.
    sina = (float)Math.sin( angle * 3.1415f / 180.0f );
    cosa = (float)Math.cos( angle * 3.1415f / 180.0f );
    
    // Scale the offsets with the ball radius.
    leftOffset  = -26.0f  * Ball.RADIUS / 22.0f;
    rightOffset =  34.0f  * Ball.RADIUS / 22.0f;
    
    dx = 0.0f;
    dy = leftOffset;
    leftX = dx * cosa - dy * sina;
    leftY = dx * sina + dy * cosa;
    leftX += centerX; leftY += centerY;
    dy = rightOffset;
    rightX = dx * cosa - dy * sina;
    rightY = dx * sina + dy * cosa;
    rightX += centerX; rightY += centerY;    
    
  }

  /**
   * Shots are refused after the phase changes, when every board is empty, while paused, or during
   * cooldown. The shot starts at the left firing point for the new angle.
   */
  public final  void fire( float x, float y ) 
  {
    float dx, dy, sina, cosa;
    Shot shot;             // New ball fired
    
    // No shots once the phase has changed.
    if (  LevelManager.getPhase() > 0 ) return;
    
    // No shots once every board is cleared.
    if ( LevelManager.allCleared() > 0 ) return;
    
    // Not while paused.
    
    if ( LevelManager.paused ) return;
    
    // Check if a shooter is ready
    if ( ready <= 0 ) return;
        
    //New Angle
    
    angle = LevelManager.angleDegrees( x - centerX, y - centerY );
    
    sina = (float)Math.sin( angle * 3.1415f / 180.0f );
    cosa = (float)Math.cos( angle * 3.1415f / 180.0f );
    
    dx = 0.0f;
    dy = leftOffset;
    leftX = dx * cosa - dy * sina;
    leftY = dx * sina + dy * cosa;
    leftX += centerX; leftY += centerY;
    dy = rightOffset;
    rightX = dx * cosa - dy * sina;
    rightY = dx * sina + dy * cosa;
    rightX += centerX; rightY += centerY;
    
    // Fire in a new ball        
    shot = new Shot();
    shot.posX = leftX; 
    shot.posY = leftY;   // Starting location of the shot
    shot.aim( x, y );
    shot.color = currentColor;      
    shot.speed = Shot.maxSpeed;       
    // If a special shot mode is active
    if ( mode > 0){
      shot.setMode( mode );
    }
    // Pass all boards to the shot
    for( int i = 0; i < boards.size(); i++ ){
       shot.addBoard( (Board) boards.elementAt( i ) );
    }
    shots.addElement(shot);
    // Colours roll before ready is cleared, because rollColors itself sets ready back to 1.
    rollColors(  );    
    ready = 0;
    idleTime = 1;                       // Start timer
  }

  public final  void setPosition( float x, float y ) 
  {
    centerX = x;
    centerY = y;
    updateOffsets();
  }

  /**
   * Keeps the current and next colours while they are still on a board, and redraws only the ones
   * that have gone.
   */
  public final  void pickColors()
  {
    boolean fixedCur, fixedNext;
    int   choices;       // Number of colors left on the boards
    int[] colorList = new int[6];
    
    // The shooter is ready to fire.
    ready = 1;
    idleTime = 0;
    
    // Choose the current shot, and the next shot color.
    
    Board.colorSeen[0] = 0;
    Board.colorSeen[1] = 0;
    Board.colorSeen[2] = 0;
    Board.colorSeen[3] = 0;
    Board.colorSeen[4] = 0;
    Board.colorSeen[5] = 0;
        
    for ( int i = 0; i < boards.size(); i++) {
      Board boardCtrl = (Board) boards.elementAt( i );
      boardCtrl.markAvailableColors();
    }    
    // Collect the colors still present on the boards.
    choices = 0;
    // Check if the current two colors are already available.
    fixedCur = false;
    fixedNext = false;
    for ( int j = 0; j < 6; j++){
      if (  Board.colorSeen[currentColor] > 0 ) fixedCur = true;
      if ( Board.colorSeen[nextColor] > 0  ) fixedNext = true;

      if ( Board.colorSeen[j] > 0 ){
    	  colorList[ choices++ ] = j;
      }
    }
    if ( choices > 0 ){
      if ( !fixedCur )  currentColor = (char)colorList[RandomTable.next() % choices];
      if (  !fixedNext ) nextColor = (char)colorList[ RandomTable.next() % choices];
    }
  }

  public final  void addBoard( Board board ) 
  {
    boards.addElement(board);
  }

  public final  void setMode(int mode, int time)
  {
    modeTimer = time;
    this.mode      = mode;
  }

  /**
   * A shot becomes ready again once more than 500 units have passed since firing. The mode reverts
   * to 0 when its timer reaches 0.
   */
  public final   void tick( int delta ) 
  {
    // Once the phase has changed, clear all existing shots.
    if (  LevelManager.getPhase() > 0 ) 
    {
      for ( int s = shots.size() - 1; s >= 0; s--){
        shots.removeElementAt( s );
      }
      return;
    }

    // The shooter becomes ready again after a short cooldown.
    if ( ready == 0){
      idleTime += delta;
      if ( idleTime > 500){
        ready = 1;
        idleTime = 0;
      }
    }

    // The shot mode lasts until its timer runs out.
    if ( modeTimer > 0){
       modeTimer -= delta;
       if ( modeTimer <= 0){
          modeTimer = 0;
          mode = 0;
       }   
    }
    
    // Advance all shots and drop the finished ones
    for ( int s = shots.size() - 1; s >= 0; s--){
       ((Shot) shots.elementAt( s )).update( delta );
       if ( ((Shot) shots.elementAt( s )).getDone() > 0){
         shots.removeElementAt( s );
       }
    }
  }

  public final  boolean isUniball() 
  {
    return mode == UNIBALL_MODE;
  }

  public final   boolean isLaser()
  {
    return mode == LASER_MODE; 
  }
}
