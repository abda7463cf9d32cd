package iaik.security.ec.provider;

/**
 * How far the library trades memory for speed, from least memory to most speed.
 */
public enum OptimizationLevel {
	LIMITED_MEMORY, MEMORY, DEFAULT, SPEED, IMPROVED_SPEED, FULL_SPEED
}
