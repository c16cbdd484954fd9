package logging

import java.util.logging.Logger

private val logger = Logger.getLogger("logging")

/** Writes a verbose line through java.util.logging at level FINE. */
fun v(message: String) = logger.fine(message)
