package rollouts

/** The rollouts of a session (held by a provider adapter built from it). */
class SessionRollouts
