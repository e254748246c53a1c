package app.scenario;

import app.engine.Vec2;
import app.menu.Difficulty;

public final class GameEventHandler
implements Renderer {
    private int streak = 0;
    private int missesInRow = 0;
    public final void onBallSeparated(int col, int row, int type) {
        System.out.println("Event_BallSeparated:" + col + "," + row + "," + type);
        if (type == 8) {
            System.out.println("Extra time added (ms):14000");
            GameStats.remainingTime += 14000;
            return;
        }
        if (type == 12) {
            ++GameStats.bonusCount;
            return;
        }
        GameStats.score += 10 * Math.min(this.streak, 5);
    }
    public final void onBallDestroyed(PlayField playField, int col, int row, int type, boolean withEffect) {
        System.out.println("Event_BallDestroyed:" + col + "," + row + "," + type);
        if (withEffect) {
            playField.getCellCenter(col, row, Vec2.origin);
            HitEffect.spawn(0, Vec2.origin.x, Vec2.origin.y, 800L);
        }
        GameStats.score += 10 * (Math.min(this.streak, 5) + 1);
        if (GameController.campaignIndex >= 0 && GameController.survivalBar != null) {
            GameController.survivalBar.addProgress(2.0f);
        }
    }
    public final void onNewBallOnBoard(int col, int row, int type) {
        System.out.println("Event_NewBallOnBoard: X=" + col + " Y=" + row + "type:" + type);
        ++GameStats.ballsAdded;
    }
    public final void onHitBall(PlayField playField, int col, int row, int type, int color) {
        System.out.println("Event_HitBall: X=" + col + " Y=" + row + "type:" + type);
        if (type == 7) {
            System.out.println("Bomb explosion at:" + col + "," + row);
            playField.cells[col][row] = '\u0000';
            for (int i = 0; i < 6; ++i) {
                int nCol = PlayField.neighborCol(col, row, i);
                int nRow = PlayField.neighborRow(row, i);
                if (nCol < 0 || nRow < 0 || nCol >= playField.cols || nRow >= playField.rows) continue;
                if (playField.cells[nCol][nRow] != '\u0000') {
                    this.onBallDestroyed(playField, nCol, nRow, playField.cells[nCol][nRow], false);
                }
                if (playField.cells[nCol][nRow] == '\u0007') {
                    this.onHitBall(playField, nCol, nRow, 7, color);
                }
                playField.cells[nCol][nRow] = '\u0000';
                playField.getCellCenter(nCol, nRow, Vec2.origin);
                HitEffect.spawn(1, Vec2.origin.x, Vec2.origin.y, 800L);
            }
        } else if (type == 9) {
            char c = (char)color;
            System.out.println("Color explosion at:" + col + "," + row);
            playField.cells[col][row] = c;
            for (int i = 0; i < 6; ++i) {
                int nCol = PlayField.neighborCol(col, row, i);
                int nRow = PlayField.neighborRow(row, i);
                if (nCol < 0 || nRow < 0 || nCol >= playField.cols || nRow >= playField.rows || playField.cells[nCol][nRow] == '\u0000') continue;
                playField.getCellCenter(nCol, nRow, Vec2.origin);
                HitEffect.spawn(3, Vec2.origin.x, Vec2.origin.y, 800L);
                playField.cells[nCol][nRow] = c;
            }
        } else if (type == 10) {
            System.out.println("Fireexplosion at:" + col + "," + row);
            for (int i = 0; i < playField.cols; ++i) {
                if (playField.cells[i][row] == '\u000b') continue;
                playField.cells[i][row] = (char)0;
                playField.getCellCenter(i, row, Vec2.origin);
                HitEffect.spawn(2, Vec2.origin.x, Vec2.origin.y, 800L);
            }
        }
    }
    public final void onCleaningSeparatedFinished(int count) {
        System.out.println("Event_CleaningSeparatedBallsFinished:" + count);
    }
    public final void onCleaningDestroyedFinished(int count) {
        System.out.println("Event_CleaningDestroyedBallsFinished:" + count);
        ++this.streak;
        Achievements.checkPopCount();
        if (this.streak == 5) {
            Achievements.unlock(2);
        } else if (this.streak == 10) {
            Achievements.unlock(3);
        }
        GameStats.currentStreak = Math.min(this.streak, 5);
    }
    public final void onShootWithoutHit() {
        System.out.println("Event_ShootWithoutMatch3Hit");
        ++this.missesInRow;
        if (this.streak > GameStats.maxCombo) {
            GameStats.maxCombo = this.streak;
        }
        if (this.streak > 0) {
            ++GameStats.comboCount;
        }
        this.streak = 0;
        GameStats.currentStreak = this.streak;
        ++GameStats.missedShots;
    }
    public final void onNewLineGenerated() {
        System.out.println("Event_NewLineOfBallsGenerated");
    }
    public final void onBoardGenerated(PlayField playField) {
        System.out.println("Event_NewBoardGenerated");
        this.missesInRow = 0;
        GameStats.remainingTime = playField.scenario.timeLimit * 1000;
        Shooter shooter = GameController.getShip();
        shooter.loadSequence(playField.scenario.balls);
    }
    public final int evaluateBoard(PlayField playField) {
        if (GameController.campaignIndex >= 0) {
            if (playField.getHeight() > 10) {
                return -1;
            }
            return 0;
        }
		//Losing case
        if (playField.getHeight() > 10) return -1;
        if (playField.countBubbles() > 0) return 0;
        if (playField.scenario.offset >= 0) return 0;
		//Winning case
        int levelIndex = (GameController.level - 1) * 15 + (GameController.subLevel - 1);
        int oldStars = CareerData.levelStats[levelIndex].stars;
        int before = CareerData.getTotalStars();
        int stars = 1;
        if (GameStats.score >= playField.scenario.twoStarScore) {
            ++stars;
        }
        if (GameStats.score >= playField.scenario.threeStarScore) {
            ++stars;
        }
        if (stars > oldStars) {
            CareerData.levelStats[levelIndex].stars = stars;
        }
        Achievements.unlock(1);
        int after = CareerData.getTotalStars();
        if (before < 20 && after >= 20) {
            Difficulty.unlockedWorldIndex = 1;
        }
        if (before < 65 && after >= 65) {
            Difficulty.unlockedWorldIndex = 2;
        }
        return 1;
    }
}
