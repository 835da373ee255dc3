package com.allevan.android.goevent.modules.base.audio

/**
 * A playlist that cannot be played. code is the service's reason (0 when none); errorTitleId and
 * errorSubtitleId are the texts shown to the user in the player's error view.
 */
class AudioPlayerException(
        message: String,
        val code: Int,
        val errorTitleId: Int,
        val errorSubtitleId: Int
) : Exception(message)
