package app.scenario;

/**
 * Holds no members.
 */
final class EmptyHolder
{
}
