import java.util.Random;

public class MathUtil {
	/* Variables */
	private static Random generator = new Random();
	/* Helpers */
	public static int center(int outer, int inner) {
		return (outer - inner) / 2;
	}
	/**
	 * A number n with from <= n < to.
	 */
	public static int random(int from, int to) {
		// to must be above from, since nextInt throws for a bound of zero or less.
		return from + generator.nextInt(to - from);
	}
}
