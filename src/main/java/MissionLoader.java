import java.util.Vector;

/**
 * Builds one LevelData from a text section file and a binary layer file, both chosen by the stage
 * index.
 */
public final class MissionLoader{
	public TileMapLoader map;
	public LevelData mission;
	public String text=null;
	/**
	 * Section selector, -1 until the first '*' header is seen, so text before any header matches
	 * no case in parseSection and is ignored.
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
		// Each section ends at '@'. Line breaks inside it are stripped before parsing, so fields
		// may span several lines.
		int searchPos=text.indexOf("@",0);
		while (searchPos != -1){
			String originalSample=text.substring(0,searchPos);
			String cleanedSample=originalSample;
			StringBuffer cleanBuffer=new StringBuffer(cleanedSample);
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
			// A '*' marks a header, not data. Marker takes the position of the last '*' in the
			// stripped text, so "x*" selects case 1 for the sections that follow.
			int markerIndex=cleanedSample.lastIndexOf('*');
			if (markerIndex>=0){
				marker=markerIndex;
				// Advancing by 3 drops the '*' and the two characters after it. The '@' branch
				// below advances the same way.
				text=text.substring(originalSample.lastIndexOf('*')+3,text.length());
				searchPos=text.indexOf("@",0);
			} else {
				parseSection(cleanedSample);
				text=text.substring(searchPos+3,text.length());
				searchPos=text.indexOf("@",0);
			}
		}
		System.out.println("kkkkkkkkkkkk");
		// Layers 1 to 9 come from one file. A layer whose first column holds a single cell, as any
		// type 1 chunk gives, is stored as null.
		mission.tileMap=map.getTiles(1,tilePath);
		if (mission.tileMap[0].length==1){
			mission.tileMap=null;
		}
		mission.collisionMap=map.getTiles(2,tilePath);
		if (mission.collisionMap[0].length==1){
			mission.collisionMap=null;
		}
		mission.heightMap=map.getTiles(3,tilePath);
		if (mission.heightMap[0].length==1){
			mission.heightMap=null;
		}
		mission.itemMap=map.getTiles(4,tilePath);
		if (mission.itemMap[0].length==1){
			mission.itemMap=null;
		}
		mission.enemyMap=map.getTiles(5,tilePath);
		if (mission.enemyMap[0].length==1){
			mission.enemyMap=null;
		}
		mission.spawnMap=map.getTiles(6,tilePath);
		if (mission.spawnMap[0].length==1){
			mission.spawnMap=null;
		}
		mission.scriptMap=map.getTiles(7,tilePath);
		if (mission.scriptMap[0].length==1){
			mission.scriptMap=null;
		}
		mission.triggerMap=map.getTiles(8,tilePath);
		if (mission.triggerMap[0].length==1){
			mission.triggerMap=null;
		}
		mission.triggerZones=map.getTiles(9,tilePath);
		if (mission.triggerZones[0].length==1){
			mission.triggerZones=null;
		}
	}
	
	/**
	 * Parses one stripped section by the current marker. An unknown marker leaves mission
	 * unchanged.
	 */
	private void parseSection(String rawSection){
		String section=rawSection;
		switch (marker){
			case 0x01:
				System.out.println("kkkkkkkkkkkk");
				Vector splitTokens=splitFields(section);
				// Fields 2 and 3 are skipped. scriptStep and scriptPause are fixed values instead
				// of coming from the file.
				mission.tileWidth=Integer.parseInt(splitTokens.elementAt(0).toString());
				mission.tileHeight=Integer.parseInt(splitTokens.elementAt(1).toString());
				mission.scriptStep=88;
				mission.scriptPause=130;
				GameUtil.heroViewX=Integer.parseInt(splitTokens.elementAt(4).toString());
				GameUtil.heroViewY=Integer.parseInt(splitTokens.elementAt(5).toString());
				mission.scriptLoop=Integer.parseInt(splitTokens.elementAt(6).toString());
				mission.musicName=splitTokens.elementAt(7).toString();
				System.out.println("kkkkkkkkkkkk");
				// A single space stands for no music.
				if (mission.musicName.equals(" ")){
					mission.musicName=null;
				}
				break;
			case 0x02:
				Vector enemyTokens=splitFields(section);
				// The count comes first, then five fields per entry, entry i starting at index
				// i*5+1, so entry 2 uses 11 to 15. The count is also kept as itemCount. A count of
				// 0 or less leaves the arrays as they were.
				int enemyCount=Integer.parseInt(enemyTokens.elementAt(0).toString());
				mission.itemCount=enemyCount;
				if (enemyCount>0){
					mission.enemyTypes=new int[enemyCount];
					mission.enemyNames=new String[enemyCount];
					mission.enemyX=new int[enemyCount];
					mission.itemNames=new String[enemyCount];
					mission.enemyY=new int[enemyCount];
					for (int i=0;i<enemyCount;i++){
						mission.enemyTypes[i]=Integer.parseInt(enemyTokens.elementAt(i*5+1).toString());
						mission.enemyNames[i]=enemyTokens.elementAt(i*5+2).toString();
						mission.enemyX[i]=Integer.parseInt(enemyTokens.elementAt(i*5+3).toString());
						mission.itemNames[i]=enemyTokens.elementAt(i*5+4).toString();
						mission.enemyY[i]=Integer.parseInt(enemyTokens.elementAt(i*5+5).toString());
					}
				}
				break;
			case 0x03:
				Vector iconTokens=splitFields(section);
				// Same layout as the section above. The count is also kept as dialogCount.
				int count=Integer.parseInt(iconTokens.elementAt(0).toString());
				mission.dialogCount=count;
				if (count>0){
					mission.animFrames=new int[count];
					mission.dialogLines=new String[count];
					mission.animTimers=new int[count];
					mission.dialogSpeakers=new String[count];
					mission.animIndex=new int[count];
					for (int i=0;i<count;i++){
						mission.animFrames[i]=Integer.parseInt(iconTokens.elementAt(i*5+1).toString());
						mission.dialogLines[i]=iconTokens.elementAt(i*5+2).toString();
						mission.animTimers[i]=Integer.parseInt(iconTokens.elementAt(i*5+3).toString());
						mission.dialogSpeakers[i]=iconTokens.elementAt(i*5+4).toString();
						mission.animIndex[i]=Integer.parseInt(iconTokens.elementAt(i*5+5).toString());
					}
				}
				break;
			case 0x04:
				Vector spriteTokens=splitFields(section);
				int spriteCount=Integer.parseInt(spriteTokens.elementAt(0).toString());
				if (spriteCount>0){
					mission.spriteSheetMap=new int[spriteCount][4];
					mission.effectNames=new String[spriteCount];
					mission.soundNames=new String[spriteCount];
					for (int i=0;i<spriteCount;i++){
						mission.effectNames[i]=spriteTokens.elementAt(i*6+1).toString();
						// A single space means no effect. The sound name below follows the same
						// rule.
						if (mission.effectNames[i].equals(" ")){
							mission.effectNames[i]=null;
						}
						mission.spriteSheetMap[i][0]=Integer.parseInt(spriteTokens.elementAt(i*6+2).toString());
						mission.spriteSheetMap[i][1]=Integer.parseInt(spriteTokens.elementAt(i*6+3).toString());
						mission.spriteSheetMap[i][2]=Integer.parseInt(spriteTokens.elementAt(i*6+4).toString());
						mission.spriteSheetMap[i][3]=Integer.parseInt(spriteTokens.elementAt(i*6+5).toString());
						mission.soundNames[i]=spriteTokens.elementAt(i*6+6).toString();
						if (mission.soundNames[i].equals(" ")){
							mission.soundNames[i]=null;
						}
					}
				}
				break;
		}
	}

	/**
	 * Every field, the last one included, must end with ';' and be non-empty, or substring or
	 * charAt throws. A field starting with a digit must be a whole int. It is stored as an
	 * Integer, so "007" comes back from toString as "7".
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
