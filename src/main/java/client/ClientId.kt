package client

/** A client id as the pick-a-spot screens take it. */
@JvmInline
value class ClientId(val value: String)
