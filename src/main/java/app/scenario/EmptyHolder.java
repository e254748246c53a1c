package app.scenario;

/**
 * A queued popup request: the achievement id it announces.
 */
final class EmptyHolder
{
    int achievementId;
}
