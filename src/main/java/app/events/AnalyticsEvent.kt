package app.events

/**
 * An event that can be tracked.
 */
interface AnalyticsEvent : BaseEvent
