/*
 * Two sealed state types: the player's lifecycle, where only Ready says whether playback runs, and
 * where a video screen starts.
 */
package player

/** The player's state as the screen follows it. */
sealed class PlayerState {
    object Idle : PlayerState()
    object Buffering : PlayerState()
    data class Ready(val playing: Boolean) : PlayerState()
    object Ended : PlayerState()
}

/** Where a video starts when its screen opens: resumed at a position, already watched, or from the start. */
sealed class VideoInitialState {
    class Resume(private val positionMs: Long) : VideoInitialState() {
        fun position(): Long = positionMs

        /**
         * Resume is not a data class, so two instances are equal only when identical, even with
         * the same position.
         */
        override fun toString() = "Resume($positionMs)"
    }

    object Ended : VideoInitialState()
    object Other : VideoInitialState()
}
