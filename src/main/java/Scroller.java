/*
 * Moves an offset into items by d, clamped to 0 through size minus visibleCount; 10 items with 4
 * visible allow offsets 0 to 6.
 */
import java.util.Vector;

public final class Scroller {
	private int visibleCount;
	private int offset;
	public Vector items;

	public final void scroll(int d) {
		offset += d;

		if (offset > items.size() - visibleCount)
			offset = items.size() - visibleCount;
		if (offset < 0)
			offset = 0;
	}
}
