package app.events

/**
 * Event fired when user clicks on an element.
 */
interface ClickEvent : AnalyticsEvent
