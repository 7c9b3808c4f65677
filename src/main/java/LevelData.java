/**
 * Holds one level's loaded description: tile layers as 2-D int grids, image and frame file names
 * and counts for each enemy and projectile set, exits, the hero's start, spawn rows and text
 * labels. It has no behaviour and only carries values between loading and play.
 */
public final class LevelData {
	public int stageIndex;
	public int tileSet;
	public int tileImageCount;
	public int[][] backMap;
	public int[][] midMap;
	public int[][] frontMap;
	public int[][] platforms;
	public int[][] farMap;
	public int[][] nearMap;
	public int[] enemySetIds;
	public int[] enemyImageCounts;
	public int[] enemyFrameCounts;
	public String[] enemyImageFiles;
	public String[] enemyFrameFiles;
	public int enemySetCount;
	public int[] projectileSetIds;
	public int[] projectileImageCounts;
	public int[] projectileFrameCounts;
	public String[] projectileImageFiles;
	public String[] projectileFrameFiles;
	public int projectileSetCount;
	public int[][] exits;
	public int heroX;
	public int heroY;
	public int heroState;
	public int[][] enemySpawns;
	public int[][] projectileSpawns;
	public String arrivalText;
	public int[][] labelRects;
	public String[] labelTexts;
	public String[] labelImages;
}
