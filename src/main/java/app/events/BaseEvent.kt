package app.events

/** The base of every event the app reports. */
interface BaseEvent
