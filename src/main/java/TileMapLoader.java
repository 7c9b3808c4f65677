/*
 * Reads tile layers and packed images from binary resources. decodeLayer skips to the requested
 * layer by its header and expands its run-coded cells. loadTiles then reshapes them into a width
 * by height array kept in tiles, with width, height, depth and chunkType holding the last header
 * read. loadImages cuts images out of a pack whose sizes are listed at its start.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class TileMapLoader{
	public byte chunkType;
	public int width;
	public int height;
	public int depth;
	public int tiles[][];
	private static byte byteFill[];
	private static InputStream in;
	public int sumNum[];

	public final void loadTiles(int id,String filePath){
		int data[]=decodeLayer(filePath,id);
		tiles=new int[width][height];
		for(int i=0;i<data.length;i++){
			// Filled column by column: with height 10, cell 23 goes to tiles[2][3].
			int col=i/height;
			int row=i%height;
			tiles[col][row]=data[i];
		}
	}
	
	public final int[][] getTiles(int id,String filePath){
		loadTiles(id,filePath);
		return tiles;
	}

	/**
	 * 16-bit numbers are little-endian with a sign-extended high byte, e.g. lo 0x34 and hi 0x12
	 * give 4660. Returns null if the stream ends early.
	 */
	public final int[] decodeLayer(String filePath,int id){
		DataInputStream in=new DataInputStream(super.getClass().getResourceAsStream(filePath));
		try{
			int rows=0;
			int cols=0;
			chunkType=0;
			do{
				width=1;
				height=1;
				depth=1;
				chunkType=in.readByte();
				switch (chunkType){
					case 0x01:
						byte lo=in.readByte();
						byte hi=in.readByte();
						width=hi<<8|lo&0xFF;
						lo=in.readByte();
						hi=in.readByte();
						cols=hi<<8|lo&0xFF;
						break;

					case 0x02:
						lo=in.readByte();
						hi=in.readByte();
						width=hi<<8|lo&0xFF;
						lo=in.readByte();
						hi=in.readByte();
						height=hi<<8|lo&0xFF;
						lo=in.readByte();
						hi=in.readByte();
						cols=hi<<8|lo&0xFF;
						break;

					case 0x03:
						lo=in.readByte();
						hi=in.readByte();
						width=hi<<8|lo&0xFF;
						lo=in.readByte();
						hi=in.readByte();
						height=hi<<8|lo&0xFF;
						lo=in.readByte();
						hi=in.readByte();
						depth=hi<<8|lo&0xFF;
						lo=in.readByte();
						hi=in.readByte();
						cols=hi<<8|lo&0xFF;
						break;

					default:
						break;
				}
				if (id!=1){
					in.skipBytes(cols);
				}
			} while (id--!=1);
			rows=width*height*depth;
			int data[]=new int[rows];
			int value=0;
			for (int i=0;i<rows;i++){
				value=0;
				byte lo=in.readByte();
				// -128 escapes a run: 2 = list of 16-bit values, 3 = one byte repeated
				if (lo==-128){
					lo=in.readByte();
					switch (lo){
						case 0x02:
							byte lo2=in.readByte();
							for (int j=1;j<=lo2;j++){
								lo=in.readByte();
								byte hi=in.readByte();
								value=hi<<8|lo&0xFF;
								data[i]=value;
								i++;
							}
							// Steps back once because the outer loop increments i again.
							i--;
							break;

						case 0x03:
							lo2=in.readByte();
							value=in.readByte();
							for (int j=1;j<=lo2;j++){
								data[i]=value;
								i++;
							}
							i--;
							break;

						default:
							break;
					}
				}else{
					value=lo;
					data[i]=value;
				}
			}
			return data;
		}catch (EOFException e){
		} catch (IOException e){
			e.printStackTrace();
		} finally{
			try{
				in.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Pack layout: an unsigned count, that many 16-bit sizes, then each image's bytes followed by
	 * one separator byte. The first "first" images are skipped and the next "second" images fill
	 * img from index 0.
	 */
	public final void loadImages(Image img[],String filePath,int first,int second){
		DataInputStream imgSteam=null;
		try{
			in=super.getClass().getResourceAsStream(new StringBuffer().append(filePath).toString());
			imgSteam=new DataInputStream(in);
			int number=imgSteam.readUnsignedByte();
			sumNum=new int[number];
			for (int j=0;j<number;j++){
				byte lo=imgSteam.readByte();
				byte hi=imgSteam.readByte();
				sumNum[j]=hi<<8|lo&0xFF;
			}
			for (int i=0;i<first;i++){
				imgSteam.skipBytes(sumNum[i]+1);
			}
			for (int i=0;i<second;i++){
				byteFill=null;
				byteFill=new byte[sumNum[first+i]];
				imgSteam.readFully(byteFill);
				img[i]=Image.createImage(byteFill,0,byteFill.length);
				imgSteam.readByte();
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally{
			try{
				imgSteam.close();
			} catch (Exception e){
				// A missing resource leaves no stream to close.
			}
		}
	}
}
