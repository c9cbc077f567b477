package clientinfo

/** Asks whether the signed-in member's record on the selected site holds every required field. */
class ClientInfoRequest
