public interface LevelData2
{
	// number of levels per group
	public static final int[] levelCounts = {15, 45, 45};
}
