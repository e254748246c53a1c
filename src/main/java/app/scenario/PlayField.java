/*
 * Holds a staggered hex grid of ball codes, where 0 is empty and row 0 is the top, and applies the
 * board rules. A projectile lands through placeShot, next to the ball it struck, or through
 * snapShot, in the top row. Both record the landing cell and arm matchCountdown, and tick later
 * clears a same-code group of three or more and then drops balls no longer linked to row 0. tick
 * also runs the row-insertion slide, in which dropProgress shifts every ball's screen position
 * until two new rows are pushed in from a scenario. Geometry, neighbour tables and idle time are
 * static and shared by all boards, and board changes are reported to the Renderer listener.
 */
package app.scenario;

import app.model.RandomTable;
import app.engine.Vec2;

public final class PlayField {
   /**
    * Milliseconds since rows were last inserted. It is static, so all boards share it, and the
    * constructor resets it. Only the mode-four branch of tick uses it to force rows.
    */
   private static int idleTime = 0;
   /**
    * In mode four, rows are forced after 30000 ms without an insertion.
    */
   private static int idleLimit = 30000;
   private static int initialRows = 4;
   /**
    * Delay in milliseconds between a ball landing and its match check.
    */
   private static int matchDelay = 50;
   public static float cellRadius = 27.0F;
   /**
    * The static block sets cellWidth to 54 and rowHeight to 54 * 1.732 / 2 = 46.764, the vertical
    * pitch of the hex grid.
    */
   private static float cellWidth;
   private static float rowHeight;
   public static float originX;
   public static float originY;
   private static int warningLineY;
   /**
    * Column offsets for directions 0 to 5 (up-left, up-right, right, down-right, down-left, left)
    * from an even row. Odd rows use oddNeighborDx because they sit half a cell further right.
    */
   private static int[] evenNeighborDx;
   private static int[] oddNeighborDx;
   private static int[] neighborDy;
   public int rows;
   public int cols;
   public char[][] cells;
   /**
    * Scratch marks for floodSame and markConnected, cleared with clearVisited before each search.
    */
   private int[][] visited;
   /**
    * Size of the group found by the last floodSame. dropFloating resets it to 0.
    */
   private int clusterSize;
   /**
    * Holds -1 when no match check is pending, otherwise the milliseconds left before it runs.
    */
   public int matchCountdown;
   /**
    * Landing cell of the last shot, where the match check starts. It is -1 when no check is
    * pending.
    */
   private int lastHitCol;
   private int lastHitRow;
   /**
    * Downward offset added to every ball's y during the insertion slide. 0 means no slide, and
    * 0.01 starts one.
    */
   private float dropProgress;
   /**
    * Slides left in the current insertion. Each slide inserts two rows.
    */
   private int dropsLeft;
   private Renderer listener;
   Scenario scenario;

   public PlayField(int columnCount, int rowCount, Renderer listener, Scenario scenario) {
      this.clusterSize = 0;
      this.matchCountdown = -1;
      this.lastHitCol = -1;
      this.lastHitRow = -1;
      this.dropProgress = 0.0F;
      this.dropsLeft = 2;
      this.scenario = null;
      this.scenario = scenario;
      this.listener = listener;
      // The grid is fixed at 10 columns by 15 rows.
      this.cols = 10;
      this.rows = 15;
      idleTime = 0;
      originY = 0.0F;
      this.cells = new char[this.cols][this.rows];
      this.visited = new int[this.cols][this.rows];
      Vec2 center = new Vec2();
      // warningLineY is the centre of row 10 with no drop offset: 27 + 10 * 46.764 = 494.64,
      // truncated to 494.
      this.getCellCenter(0, 10, center);
      warningLineY = (int)center.y;

      // Each call pushes earlier rows down, so the first scenario row read ends lowest of the
      // four.
      for(int i = 0; i < initialRows; ++i) {
         this.addRow();
      }

      this.listener.onBoardGenerated(this);
   }

   /**
    * Shifts every row down one and fills row 0 from the scenario grid at offset, then decrements
    * offset, so a scenario is read from its last row toward row 0. When campaignIndex is negative,
    * an exhausted scenario stops insertion. Otherwise a random scenario from the level pack is
    * started at its last row.
    */
   private void addRow() {
      if(GameController.campaignIndex < 0) {
         if(this.scenario == null || this.scenario.offset < 0) {
            System.out.println("GenerateNewRow: Scenario m_nOffset < 0");
            return;
         }

         // Copying from the bottom up moves each row before it is overwritten. The contents of the
         // last row are lost.
         for(int row = this.rows - 2; row >= 0; --row) {
            for(int col = 0; col < this.cols; ++col) {
               this.cells[col][row + 1] = this.cells[col][row];
            }
         }

         // A ball still waiting for its match check moves down with its row.
         if(this.lastHitRow >= 0) {
            ++this.lastHitRow;
         }

         for(int col = 0; col < this.cols; ++col) {
            char cell = this.scenario.grid[col][this.scenario.offset];
            this.cells[col][0] = cell;
         }

         this.scenario.offset--;
         System.out.println("GenerateNewRow: Scenario m_nOffset = " + this.scenario.offset);
         this.listener.onNewLineGenerated();
      } else {
         if(this.scenario == null || this.scenario.offset < 0) {
            Scenario next = (Scenario)GameController.levelPack.scenarios.elementAt(RandomTable.next() % ScenarioSet.count);
            next.offset = next.rowCount - 1;
            this.scenario = next;
         }

         for(int row = this.rows - 2; row >= 0; --row) {
            for(int col = 0; col < this.cols; ++col) {
               this.cells[col][row + 1] = this.cells[col][row];
            }
         }

         // A ball still waiting for its match check moves down with its row.
         if(this.lastHitRow >= 0) {
            ++this.lastHitRow;
         }

         for(int col = 0; col < this.cols; ++col) {
            char cell = this.scenario.grid[col][this.scenario.offset];
            this.cells[col][0] = cell;
         }

         this.scenario.offset--;
         System.out.println("GenerateNewRow: Scenario m_nOffset = " + this.scenario.offset);
         this.listener.onNewLineGenerated();
      }
   }

   /**
    * Odd rows shift right by one radius to stagger the grid, and dropProgress moves all rows down
    * together. With no slide, cell (2, 1) is at x = -43.5 + 108 + 27 + 27 = 118.5 and y = 27 +
    * 46.764 = 73.764.
    */
   public final void getCellCenter(int col, int row, Vec2 out) {
      if(row % 2 == 0) {
         out.x = originX + (float)col * cellWidth + cellRadius;
         out.y = originY + this.dropProgress + cellRadius + (float)row * rowHeight;
      } else {
         out.x = originX + (float)col * cellWidth + cellRadius + cellRadius;
         out.y = originY + this.dropProgress + cellRadius + (float)row * rowHeight;
      }
   }

   /**
    * Returns the index of the first empty row, or rows if there is none, so rows below a gap are
    * not counted. Codes are summed, and because chars are never negative the sum is 0 only when
    * the row is empty.
    */
   public final int getHeight() {
      int row;
      for(row = 0; row < this.rows; ++row) {
         int sum = 0;
         for(int col = 0; col < this.cols; ++col) {
            sum += this.cells[col][row];
         }

         if(sum == 0) {
            break;
         }
      }

      return row;
   }

   public final char getCell(int col, int row) {
      return this.cells[col][row];
   }

   private void setCell(int col, int row, char cell) {
      this.cells[col][row] = cell;
   }

   /**
    * Row parity picks the table. The result can fall outside the grid, so callers check bounds.
    */
   public static int neighborCol(int col, int row, int direction) {
      return row % 2 == 0?col + evenNeighborDx[direction]:col + oddNeighborDx[direction];
   }

   public static int neighborRow(int row, int direction) {
      return row + neighborDy[direction];
   }

   /**
    * (col, row) is the ball that was struck. The shot goes into the empty neighbour whose centre
    * is nearest the impact point, compared by squared distance. If all six neighbours are full or
    * off the grid, nothing is placed, but onHitBall and dropFloating still run.
    */
   public final void placeShot(char color, float x, float y, int col, int row) {
      int bestDirection = -1;
      float bestDist = 100000.0F;

      for(int direction = 0; direction < 6; ++direction) {
         int nCol = neighborCol(col, row, direction);
         int nRow = row + neighborDy[direction];
         if(nCol >= 0 && nRow >= 0 && nCol < this.cols && nRow < this.rows && this.cells[nCol][nRow] == 0) {
            this.getCellCenter(nCol, nRow, Vec2.origin);
            float dist = (Vec2.origin.x - x) * (Vec2.origin.x - x) + (Vec2.origin.y - y) * (Vec2.origin.y - y);
            if(dist < bestDist) {
               bestDist = dist;
               bestDirection = direction;
            }
         }
      }

      if(bestDirection >= 0) {
         int newCol = neighborCol(col, row, bestDirection);
         int newRow = row + neighborDy[bestDirection];
         this.setCell(newCol, newRow, color);
         // The match check is armed only when the struck ball is not code 7, 8 or 9. The code of
         // the placed ball is not tested here.
         if(this.getCell(col, row) != 9 && this.getCell(col, row) != 7 && this.getCell(col, row) != 8) {
            this.matchCountdown = matchDelay;
         }

         this.lastHitCol = newCol;
         this.lastHitRow = newRow;
         this.listener.onNewBallOnBoard(newCol, newRow, color);
      }

      this.listener.onHitBall(this, col, row, this.getCell(col, row), color);
      this.dropFloating();
   }

   /**
    * Handles a shot that reaches the top edge: the ball goes into the empty row-0 cell nearest the
    * impact point. Unlike placeShot, this always arms the match check.
    */
   public final void snapShot(char color, float x, float y) {
      int bestCol = -1;
      float bestDist = 100000.0F;

      for(int col = 0; col < this.cols; ++col) {
         this.getCellCenter(col, 0, Vec2.origin);
         float dist = (Vec2.origin.x - x) * (Vec2.origin.x - x) + (Vec2.origin.y - y) * (Vec2.origin.y - y);
         if(dist < bestDist && this.cells[col][0] == 0) {
            bestDist = dist;
            bestCol = col;
         }
      }

      if(bestCol >= 0) {
         this.setCell(bestCol, 0, color);
         this.matchCountdown = matchDelay;
         this.lastHitCol = bestCol;
         this.lastHitRow = 0;
         this.listener.onNewBallOnBoard(bestCol, 0, color);
      }

      this.dropFloating();
   }

   /**
    * Depth-first search over neighbours holding the same code as the start cell, counting cells
    * into clusterSize. visited must be cleared and clusterSize zeroed first. An empty start cell
    * floods the empty region around it.
    */
   private void floodSame(int col, int row) {
      this.visited[col][row] = 1;
      ++this.clusterSize;
      char color = this.cells[col][row];

      for(int direction = 0; direction < 6; ++direction) {
         int nCol = neighborCol(col, row, direction);
         int nRow = row + neighborDy[direction];
         if(nCol >= 0 && nRow >= 0 && nCol < this.cols && nRow < this.rows && this.visited[nCol][nRow] == 0 && this.cells[nCol][nRow] == color) {
            this.floodSame(nCol, nRow);
         }
      }

   }

   private void clearVisited() {
      for(int col = 0; col < this.cols; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            this.visited[col][row] = 0;
         }
      }

   }

   /**
    * Marks every ball reachable from (col, row) through occupied neighbours. Empty cells stop the
    * search.
    */
   private void markConnected(int col, int row) {
      if(this.cells[col][row] > 0) {
         if(this.visited[col][row] == 0) {
            this.visited[col][row] = 1;

            for(int direction = 0; direction < 6; ++direction) {
               int nCol = neighborCol(col, row, direction);
               int nRow = row + neighborDy[direction];
               if(nCol >= 0 && nRow >= 0 && nCol < this.cols && nRow < this.rows && this.cells[nCol][nRow] > 0 && this.visited[nCol][nRow] == 0) {
                  this.markConnected(nCol, nRow);
               }
            }

         }
      }
   }

   /**
    * A ball is attached when a chain of balls links it to row 0. Every other ball becomes a
    * particle, is reported and is removed. This also zeroes clusterSize, so callers must read that
    * value first.
    */
   private void dropFloating() {
      this.clearVisited();
      this.clusterSize = 0;

      for(int col = 0; col < this.cols; ++col) {
         this.markConnected(col, 0);
      }

      int dropped = 0;

      for(int col = 0; col < this.cols; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if(this.cells[col][row] > 0 && this.visited[col][row] == 0) {
               ++dropped;
               this.getCellCenter(col, row, Vec2.origin);
               Particle.spawn(Vec2.origin.x, Vec2.origin.y, this.cells[col][row]);
               this.listener.onBallSeparated(col, row, this.cells[col][row]);
               this.cells[col][row] = 0;
            }
         }
      }

      if(dropped > 0) {
         this.listener.onCleaningSeparatedFinished(dropped);
      }

   }

   public final void tick(int elapsed) {
      settle: {
         // matchCountdown is a millisecond countdown. It is decremented by elapsed and is -1 when
         // idle, so the match check runs about 50 ms after a ball lands.
         if(this.matchCountdown > 0) {
            this.matchCountdown -= elapsed;
            if(this.matchCountdown <= 0) {
               int col = this.lastHitCol;
               int row = this.lastHitRow;
               this.clearVisited();
               this.clusterSize = 0;
               this.floodSame(col, row);
               // A group counts only when it has at least three balls and the landing cell still
               // holds a ball. Without the second test, a flood from an empty cell would count
               // empty cells.
               if(this.clusterSize >= 3 && this.cells[col][row] != 0) {
                  for(int c = 0; c < this.cols; ++c) {
                     for(int r = 0; r < this.rows; ++r) {
                        if(this.visited[c][r] == 1) {
                           this.listener.onBallDestroyed(this, c, r, this.cells[c][r], true);
                           this.cells[c][r] = 0;
                        }
                     }
                  }

                  // clusterSize is passed here, before dropFloating resets it.
                  this.listener.onCleaningDestroyedFinished(this.clusterSize);
                  if(GameStats.currentStreak > 1) {
                     this.getCellCenter(col, row + 2, Vec2.origin);
                     // With a streak above 1, the effect index cycles through 4 to 7.
                     HitEffect.spawn(4 + (GameStats.currentStreak - 2) % 4, Vec2.origin.x, Vec2.origin.y, 600L);
                  }
               } else {
                  this.listener.onShootWithoutHit();
               }

               this.dropFloating();
               this.matchCountdown = -1;
               this.lastHitCol = -1;
               this.lastHitRow = -1;
               // Runs only in mode 1, after the scenario has no rows left. For example, balls 3, 3
               // and 11 are all cleared, the 11 included, while balls 3 and 5 leave the board as
               // it is.
               if(GameController.mode == 1) {
                  if(this.scenario.offset < 0) {
                     // clear the board once only one colour (ignoring 11) remains
                     int firstColor = -1;
                     for(int c = 0; c < this.cols; ++c) {
                        for(int r = 0; r < this.rows; ++r) {
                           if(this.cells[c][r] > 0 && this.cells[c][r] != 11) {
                              if(firstColor < 0) {
                                 firstColor = this.cells[c][r];
                              } else if(this.cells[c][r] != firstColor) {
                                 // Leaves the whole settle block, which skips the clear but still
                                 // runs the slide logic below.
                                 break settle;
                              }
                           }
                        }
                     }

                     for(int c = 0; c < this.cols; ++c) {
                        for(int r = 0; r < this.rows; ++r) {
                           if(this.cells[c][r] > 0) {
                              this.listener.onBallDestroyed(this, c, r, this.cells[c][r], true);
                              this.cells[c][r] = 0;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      if(GameController.campaignIndex < 0) {
         // A slide starts on a sparse board: fewer than 20 balls (code 11 not counted) and fewer
         // than six filled rows from the top. Both branches use the same rule. With dropsLeft at
         // 2, one trigger inserts four rows.
         if(this.dropProgress == 0.0F && this.countBubbles() < 20 && this.getHeight() < 6) {
            this.dropProgress = 0.01F;
            this.dropsLeft = 2;
         }
      } else {
         if(this.dropProgress == 0.0F && this.countBubbles() < 20 && this.getHeight() < 6) {
            this.dropProgress = 0.01F;
            this.dropsLeft = 2;
         }
      }

      if(GameController.campaignIndex < 0) {
         // The offset grows by elapsed, one unit per millisecond. At 2 * 46.764 = 93.528, two rows
         // are inserted and the offset returns to 0, so balls end where they were drawn. Inserting
         // rows in pairs keeps each ball's row parity and so its stagger. At 20 ms per tick a
         // slide takes 5 ticks. This branch also needs rows left in the scenario.
         if(this.dropProgress > 0.0F && this.scenario != null && this.scenario.offset > 0) {
            this.dropProgress += 1000.0F * (float)elapsed / 1000.0F;
            if(this.dropProgress >= 2.0F * rowHeight) {
               this.addRow();
               this.addRow();
               this.dropProgress = 0.0F;
               --this.dropsLeft;
               if(this.dropsLeft > 0) {
                  this.dropProgress = 0.01F;
                  return;
               }
            }
         }
      } else if(GameController.isModeFour()) {
         // In mode four, idle time can force an insertion. Once idleTime reaches idleLimit, two
         // rows are added at once, whether or not a slide was running. A further slide starts only
         // if dropsLeft is still positive.
         idleTime += elapsed;
         if(this.dropProgress > 0.0F || idleTime >= idleLimit) {
            this.dropProgress += 1000.0F * (float)elapsed / 1000.0F;
            if(this.dropProgress >= 2.0F * rowHeight || idleTime >= idleLimit) {
               idleTime = 0;
               this.addRow();
               this.addRow();
               this.dropProgress = 0.0F;
               --this.dropsLeft;
               if(this.dropsLeft > 0) {
                  this.dropProgress = 0.01F;
                  return;
               }
            }
         }
      } else if(this.dropProgress > 0.0F) {
         // In other modes a slide runs only after the sparse-board rule has started it.
         this.dropProgress += 1000.0F * (float)elapsed / 1000.0F;
         if(this.dropProgress >= 2.0F * rowHeight) {
            idleTime = 0;
            this.addRow();
            this.addRow();
            this.dropProgress = 0.0F;
            --this.dropsLeft;
            if(this.dropsLeft > 0) {
               this.dropProgress = 0.01F;
            }
         }
      }
   }

   /**
    * Counts non-empty cells, leaving out code 11.
    */
   public final int countBubbles() {
      int count = 0;

      for(int col = 0; col < this.cols; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if(this.cells[col][row] > 0 && this.cells[col][row] != 11) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Codes 7 to 10 always give false. Any other code gives true if it is on the board, or if the
    * board holds a 7, 8, 9 or 10 but no ball coded 1 to 6. For example, a board of only 8s gives
    * true for code 3.
    */
   public final boolean containsColor(int color) {
      switch(color) {
      case 7:
      case 8:
      case 9:
      case 10:
         return false;
      default:
         boolean hasSpecial = false;
         int normalCount = 0;
         for(int col = 0; col < this.cols; ++col) {
            for(int row = 0; row < this.rows; ++row) {
               if(this.cells[col][row] == color) {
                  return true;
               }

               if(this.cells[col][row] != 7 && this.cells[col][row] != 9 && this.cells[col][row] != 10 && this.cells[col][row] != 8) {
                  if(this.cells[col][row] > 0 && this.cells[col][row] <= 6) {
                     ++normalCount;
                  }
               } else {
                  hasSpecial = true;
               }
            }
         }

         if(hasSpecial && normalCount == 0) {
            return true;
         }

         return false;
      }
   }

   /**
    * Draws only occupied cells, each at its centre, which includes the current slide offset.
    */
   public final void paint() {
      for(int col = 0; col < this.cols; ++col) {
         for(int row = 0; row < this.rows; ++row) {
            if(this.cells[col][row] > 0) {
               this.getCellCenter(col, row, Vec2.origin);
               GameRenderer.drawBallAt(this.cells[col][row], Vec2.origin.x, Vec2.origin.y);
            }
         }
      }

      // The warning line is drawn at the screen y of row 10's centre (warningLineY scaled), if the
      // board is high enough to show it.
      int lineY = (int)GameRenderer.offsetY + (int)((float)warningLineY * GameController.scale);
      GameController.lineBoard.drawLines(lineY);
   }

   public final int evaluate() {
      return this.listener.evaluateBoard(this);
   }

   static {
      cellWidth = cellRadius * 2.0F;
      rowHeight = cellWidth * 1.732F / 2.0F;
      // (480 - 540 - 27) / 2 = -43.5 centres a 567-wide span, ten cells plus the half-cell
      // stagger, in a 480-wide field.
      originX = (480.0F - 10.0F * cellWidth - cellRadius) / 2.0F;
      originY = 0.0F;
      warningLineY = 0;
      evenNeighborDx = new int[]{-1, 0, 1, 0, -1, -1};
      oddNeighborDx = new int[]{0, 1, 1, 1, 0, -1};
      neighborDy = new int[]{-1, -1, 0, 1, 1, 0};
   }
}
