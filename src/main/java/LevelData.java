/**
 * Per-stage data held as public fields with no logic. Arrays stay null and counters 0 until
 * assigned.
 */
public final class LevelData {
	public int stageIndex;
	public int tileWidth;
	public int tileHeight;
	public int[][] tileMap;
	public int[][] collisionMap;
	public int[][] heightMap;
	public int[][] spawnMap;
	public int[][] itemMap;
	public int[][] enemyMap;
	public int[] enemyTypes;
	public int[] enemyX;
	public int[] enemyY;
	public String[] enemyNames;
	public String[] itemNames;
	public int itemCount;
	public int[] animFrames;
	public int[] animTimers;
	public int[] animIndex;
	public String[] dialogLines;
	public String[] dialogSpeakers;
	public int dialogCount;
	public int[][] scriptMap;
	public int scriptStep;
	public int scriptPause;
	public int scriptLoop;
	public int[][] triggerMap;
	public int[][] triggerZones;
	public String musicName;
	public int[][] spriteSheetMap;
	public String[] soundNames;
	public String[] effectNames;
}
