/*
 * Builds a LevelData for one stage from two resources: a text file split into segments by '@', and
 * a binary tile file holding nine layers. load walks the text. A segment containing '*' sets
 * marker, and any other segment goes to parseSection, which dispatches on marker and reads fields
 * from splitFields. After the text, each layer is fetched through TileMapLoader.getTiles into its
 * own field of mission.
 */
import java.util.Vector;

public final class MissionLoader{
	public TileMapLoader map;
	public LevelData mission;
	/**
	 * Holds the unread rest of the mission file, shrinking as load consumes it.
	 */
	public String text=null;
	/**
	 * Section number used by parseSection. It is -1 until the first '*' segment, so data before
	 * that matches no case and is ignored.
	 */
	public int marker=-1;

	public MissionLoader(int stageIndex){
		mission=new LevelData();
		mission.stageIndex=stageIndex;
		map=new TileMapLoader();
	}
		
	public final void load(){
		String missionPath=new StringBuffer("/mission/mission").append(mission.stageIndex).append(".txt").toString();
		String tilePath=new StringBuffer("/mission/gamedata").append(mission.stageIndex).append(".c").toString();
		text=GameUtil.readResourceText(missionPath);
		int searchPos=text.indexOf("@",0);
		while (searchPos != -1){
			String originalSample=text.substring(0,searchPos);
			String cleanedSample=originalSample;
			StringBuffer cleanBuffer=new StringBuffer(cleanedSample);
			// CR and LF are stripped from the copy that is parsed, while the raw text still drives
			// the offsets used to advance.
			int crIndex=cleanedSample.indexOf('\r');
			while (crIndex != -1){
				cleanBuffer=cleanBuffer.deleteCharAt(crIndex);
				cleanedSample=cleanBuffer.toString();
				crIndex=cleanedSample.indexOf('\r');
			}
			crIndex=cleanedSample.indexOf('\n');
			while (crIndex != -1){
				cleanBuffer=cleanBuffer.deleteCharAt(crIndex);
				cleanedSample=cleanBuffer.toString();
				crIndex=cleanedSample.indexOf('\n');
			}
			// marker is the position of the last '*' in the cleaned segment, so a '*' preceded by
			// two characters sets marker 2.
			int markerIndex=cleanedSample.lastIndexOf('*');
			if (markerIndex>=0){
				marker=markerIndex;
				// The '@' is not consumed here. text resumes three characters past the '*', so the
				// part up to that same '@' becomes the next segment and is parsed under the new
				// marker.
				text=text.substring(originalSample.lastIndexOf('*')+3,text.length());
				searchPos=text.indexOf("@",0);
			} else {
				parseSection(cleanedSample);
				// Drops the '@' and the two characters that follow it.
				text=text.substring(searchPos+3,text.length());
				searchPos=text.indexOf("@",0);
			}
		}
		System.out.println("kkkkkkkkkkkk");
		// A layer whose height is 1 is stored as null. A chunk of type 1, or of an unknown type,
		// gives that height.
		mission.backMap=map.getTiles(1,tilePath);
		if (mission.backMap[0].length==1){
			mission.backMap=null;
		}
		mission.midMap=map.getTiles(2,tilePath);
		if (mission.midMap[0].length==1){
			mission.midMap=null;
		}
		mission.frontMap=map.getTiles(3,tilePath);
		if (mission.frontMap[0].length==1){
			mission.frontMap=null;
		}
		mission.farMap=map.getTiles(4,tilePath);
		if (mission.farMap[0].length==1){
			mission.farMap=null;
		}
		mission.nearMap=map.getTiles(5,tilePath);
		if (mission.nearMap[0].length==1){
			mission.nearMap=null;
		}
		mission.platforms=map.getTiles(6,tilePath);
		if (mission.platforms[0].length==1){
			mission.platforms=null;
		}
		mission.exits=map.getTiles(7,tilePath);
		if (mission.exits[0].length==1){
			mission.exits=null;
		}
		mission.enemySpawns=map.getTiles(8,tilePath);
		if (mission.enemySpawns[0].length==1){
			mission.enemySpawns=null;
		}
		mission.projectileSpawns=map.getTiles(9,tilePath);
		if (mission.projectileSpawns[0].length==1){
			mission.projectileSpawns=null;
		}
	}
	
	private void parseSection(String rawSection){
		String section=rawSection;
		switch (marker){
			case 0x01:
				System.out.println("kkkkkkkkkkkk");
				Vector splitTokens=splitFields(section);
				// Fields 2 and 3 are skipped. heroX and heroY are fixed values instead
				// of coming from the file.
				mission.tileSet=Integer.parseInt(splitTokens.elementAt(0).toString());
				mission.tileImageCount=Integer.parseInt(splitTokens.elementAt(1).toString());
				mission.heroX=88;
				mission.heroY=130;
				// These two fields go to static view coordinates in GameUtil rather than to
				// mission.
				GameUtil.heroViewX=Integer.parseInt(splitTokens.elementAt(4).toString());
				GameUtil.heroViewY=Integer.parseInt(splitTokens.elementAt(5).toString());
				mission.heroState=Integer.parseInt(splitTokens.elementAt(6).toString());
				mission.arrivalText=splitTokens.elementAt(7).toString();
				System.out.println("kkkkkkkkkkkk");
				// A single space stands for no text.
				if (mission.arrivalText.equals(" ")){
					mission.arrivalText=null;
				}
				break;
			case 0x02:
				Vector enemyTokens=splitFields(section);
				// The count comes first, then five fields per entry, entry i starting at index
				// i*5+1, so entry 2 uses 11 to 15. The count is also kept as enemySetCount. A count of
				// 0 or less leaves the arrays as they were.
				int enemyCount=Integer.parseInt(enemyTokens.elementAt(0).toString());
				mission.enemySetCount=enemyCount;
				if (enemyCount>0){
					mission.enemySetIds=new int[enemyCount];
					mission.enemyImageFiles=new String[enemyCount];
					mission.enemyImageCounts=new int[enemyCount];
					mission.enemyFrameFiles=new String[enemyCount];
					mission.enemyFrameCounts=new int[enemyCount];
					for (int i=0;i<enemyCount;i++){
						mission.enemySetIds[i]=Integer.parseInt(enemyTokens.elementAt(i*5+1).toString());
						mission.enemyImageFiles[i]=enemyTokens.elementAt(i*5+2).toString();
						mission.enemyImageCounts[i]=Integer.parseInt(enemyTokens.elementAt(i*5+3).toString());
						mission.enemyFrameFiles[i]=enemyTokens.elementAt(i*5+4).toString();
						mission.enemyFrameCounts[i]=Integer.parseInt(enemyTokens.elementAt(i*5+5).toString());
					}
				}
				break;
			case 0x03:
				Vector iconTokens=splitFields(section);
				// Same layout as the section above. The count is also kept as projectileSetCount.
				int count=Integer.parseInt(iconTokens.elementAt(0).toString());
				mission.projectileSetCount=count;
				if (count>0){
					mission.projectileSetIds=new int[count];
					mission.projectileImageFiles=new String[count];
					mission.projectileImageCounts=new int[count];
					mission.projectileFrameFiles=new String[count];
					mission.projectileFrameCounts=new int[count];
					for (int i=0;i<count;i++){
						mission.projectileSetIds[i]=Integer.parseInt(iconTokens.elementAt(i*5+1).toString());
						mission.projectileImageFiles[i]=iconTokens.elementAt(i*5+2).toString();
						mission.projectileImageCounts[i]=Integer.parseInt(iconTokens.elementAt(i*5+3).toString());
						mission.projectileFrameFiles[i]=iconTokens.elementAt(i*5+4).toString();
						mission.projectileFrameCounts[i]=Integer.parseInt(iconTokens.elementAt(i*5+5).toString());
					}
				}
				break;
			case 0x04:
				Vector spriteTokens=splitFields(section);
				// Each entry has six fields: an image name, four rectangle values and a text, with
				// entry i starting at i*6+1, so entry 1 uses 7 to 12. A single space means none,
				// and the count is not stored.
				int spriteCount=Integer.parseInt(spriteTokens.elementAt(0).toString());
				if (spriteCount>0){
					mission.labelRects=new int[spriteCount][4];
					mission.labelImages=new String[spriteCount];
					mission.labelTexts=new String[spriteCount];
					for (int i=0;i<spriteCount;i++){
						mission.labelImages[i]=spriteTokens.elementAt(i*6+1).toString();
						if (mission.labelImages[i].equals(" ")){
							mission.labelImages[i]=null;
						}
						mission.labelRects[i][0]=Integer.parseInt(spriteTokens.elementAt(i*6+2).toString());
						mission.labelRects[i][1]=Integer.parseInt(spriteTokens.elementAt(i*6+3).toString());
						mission.labelRects[i][2]=Integer.parseInt(spriteTokens.elementAt(i*6+4).toString());
						mission.labelRects[i][3]=Integer.parseInt(spriteTokens.elementAt(i*6+5).toString());
						mission.labelTexts[i]=spriteTokens.elementAt(i*6+6).toString();
						if (mission.labelTexts[i].equals(" ")){
							mission.labelTexts[i]=null;
						}
					}
				}
				break;
		}
	}

	/**
	 * Every field, the last included, must end with ';', because otherwise indexOf gives -1 and
	 * substring throws; an empty field makes charAt(0) throw. A fragment starting with a digit
	 * becomes an Integer, and any other stays a String, so "-5" is a String. Callers parse
	 * toString(), so both forms work, e.g. "3;abc;" gives [3, "abc"].
	 */
	private Vector splitFields(String source){
		Vector result=new Vector();
		String current=source;
		int delim;
		while (current.length()>0){
			delim=current.indexOf(";",0);
			String fragment=current.substring(0,delim);
			if (fragment.charAt(0)>='0' && fragment.charAt(0)<='9'){
				result.addElement(new Integer(Integer.parseInt(fragment)));
			} else{
				result.addElement(fragment);
			}
			current=current.substring(delim+1,current.length());
		}
		return result;
	}

}
