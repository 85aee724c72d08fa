package nl.galdelor.viewnavigation

/**
 * The way a navigation moves: forward shows a new screen over the current one, backward returns to
 * an earlier one.
 */
enum class Direction {
  FORWARD,
  BACKWARD
}
