package app.scenario;

import app.engine.Vec2;
import app.menu.Difficulty;

public final class GameEventHandler
implements Renderer {
    private int streak = 0;
    private int missesInRow = 0;
    public final void onBallSeparated(int n, int n2, int n3) {
        System.out.println(new StringBuffer().append("Event_BallSeparated:").append(n).append(",").append(n2).append(",").append(n3).toString());
        if (n3 == 8) {
            System.out.println("Extra time added (ms):14000");
            GameStats.remainingTime += 14000;
            return;
        }
        if (n3 == 12) {
            ++GameStats.bonusCount;
            return;
        }
        GameStats.score += 10 * Math.min(this.streak, 5);
    }
    public final void onBallDestroyed(PlayField playField, int n, int n2, int n3, boolean bl) {
        System.out.println(new StringBuffer().append("Event_BallDestroyed:").append(n).append(",").append(n2).append(",").append(n3).toString());
        if (bl) {
            playField.getCellCenter(n, n2, Vec2.origin);
            HitEffect.spawn(0, Vec2.origin.x, Vec2.origin.y, 800L);
        }
        GameStats.score += 10 * (Math.min(this.streak, 5) + 1);
        if (GameController.campaignIndex >= 0 && GameController.tutorial != null) {
            GameController.tutorial.addProgress(2.0f);
        }
    }
    public final void onNewBallOnBoard(int n, int n2, int n3) {
        System.out.println(new StringBuffer().append("Event_NewBallOnBoard: X=").append(n).append(" Y=").append(n2).append("type:").append(n3).toString());
        ++GameStats.ballsAdded;
    }
    public final void onHitBall(PlayField playField, int n, int n2, int n3, int n4) {
        System.out.println(new StringBuffer().append("Event_HitBall: X=").append(n).append(" Y=").append(n2).append("type:").append(n3).toString());
        if (n3 == 7) {
            System.out.println(new StringBuffer().append("Bomb explosion at:").append(n).append(",").append(n2).toString());
            playField.cells[n][n2] = '\u0000';
            for (int i = 0; i < 6; ++i) {
                int n6 = PlayField.neighborCol(n, n2, i);
                int n7 = PlayField.neighborRow(n2, i);
                if (n6 < 0 || n7 < 0 || n6 >= playField.cols || n7 >= playField.rows) continue;
                if (playField.cells[n6][n7] != '\u0000') {
                    this.onBallDestroyed(playField, n6, n7, playField.cells[n6][n7], false);
                }
                if (playField.cells[n6][n7] == '\u0007') {
                    this.onHitBall(playField, n6, n7, 7, n4);
                }
                playField.cells[n6][n7] = '\u0000';
                playField.getCellCenter(n6, n7, Vec2.origin);
                HitEffect.spawn(1, Vec2.origin.x, Vec2.origin.y, 800L);
            }
        } else if (n3 == 9) {
            char c = (char)n4;
            System.out.println(new StringBuffer().append("Color explosion at:").append(n).append(",").append(n2).toString());
            playField.cells[n][n2] = c;
            for (int i = 0; i < 6; ++i) {
                int n9 = PlayField.neighborCol(n, n2, i);
                int n10 = PlayField.neighborRow(n2, i);
                if (n9 < 0 || n10 < 0 || n9 >= playField.cols || n10 >= playField.rows || playField.cells[n9][n10] == '\u0000') continue;
                playField.getCellCenter(n9, n10, Vec2.origin);
                HitEffect.spawn(3, Vec2.origin.x, Vec2.origin.y, 800L);
                playField.cells[n9][n10] = c;
            }
        } else if (n3 == 10) {
            System.out.println(new StringBuffer().append("Fireexplosion at:").append(n).append(",").append(n2).toString());
            for (int i = 0; i < playField.cols; ++i) {
                if (playField.cells[i][n2] == '\u000b') continue;
                playField.cells[i][n2] = (char)0;
                playField.getCellCenter(i, n2, Vec2.origin);
                HitEffect.spawn(2, Vec2.origin.x, Vec2.origin.y, 800L);
            }
        }
    }
    public final void onCleaningSeparatedFinished(int n) {
        System.out.println(new StringBuffer().append("Event_CleaningSeparatedBallsFinished:").append(n).toString());
    }
    public final void onCleaningDestroyedFinished(int n) {
        System.out.println(new StringBuffer().append("Event_CleaningDestroyedBallsFinished:").append(n).toString());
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
        ++GameStats.shotCount;
    }
    public final void onNewLineGenerated() {
        System.out.println("Event_NewLineOfBallsGenerated");
    }
    public final void onBoardGenerated(PlayField playField) {
        System.out.println("Event_NewBoardGenerated");
        this.missesInRow = 0;
        GameStats.remainingTime = playField.scenario.minScore * 1000;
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
        int n = (GameController.level - 1) * 15 + (GameController.subLevel - 1);
        int n2 = CareerData.levelStats[n].penalty;
        int before = CareerData.getTotalStars();
        int n3 = 1;
        if (GameStats.score >= playField.scenario.goalMin) {
            ++n3;
        }
        if (GameStats.score >= playField.scenario.limit) {
            ++n3;
        }
        if (n3 > n2) {
            CareerData.levelStats[n].penalty = n3;
        }
        Achievements.unlock(1);
        int after = CareerData.getTotalStars();
        if (before < 20 && after >= 20) {
            Difficulty.nextLevelIndex = 1;
        }
        if (before < 65 && after >= 65) {
            Difficulty.nextLevelIndex = 2;
        }
        return 1;
    }
}
