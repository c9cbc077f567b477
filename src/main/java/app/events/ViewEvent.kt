package app.events

/**
 * Event fired when user views element.
 */
interface ViewEvent : AnalyticsEvent
