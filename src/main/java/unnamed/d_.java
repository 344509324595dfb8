package unnamed;

/**
 * Unchecked exception left by the obfuscator's control-flow rewriting: callers catch it around code
 * that never throws it, so it must not be a checked exception.
 */
public class d_ extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
