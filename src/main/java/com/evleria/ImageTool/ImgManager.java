/*
 * Reads a packed image archive through one RandomAccessFile: the constructor reads a header of
 * name, start and length entries into a map, and getImg seeks to an entry's bytes and decodes them
 * into a Bitmap. The file handle stays open for the object's whole life and every lookup uses it,
 * so closeImgMgr has to come after the last getImg call.
 */
package com.evleria.ImageTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class ImgManager {
	private Map<String, Imgitem> records = new HashMap<String, Imgitem>();
	private long headOffset = 0L;
	private RandomAccessFile in = null;

	public ImgManager(String imgsrc) throws IOException, ClassNotFoundException {
		this.in = new RandomAccessFile(imgsrc, "r");
		initRecord(imgsrc);		
	}

	private void initRecord(String imgpath) throws IOException, ClassNotFoundException {
		if (this.in == null) {
			this.in = new RandomAccessFile(imgpath, "r");
		}
		// The first long marks where the header ends, and entry starts are counted from it. If it
		// holds 100, entries are read until the pointer reaches byte 100, and an entry with start
		// 1 is read from byte 100.
		this.headOffset =	this.in.readLong()-1;
		// 读图片的头列表。
		while (this.in.getFilePointer() < this.headOffset + 1) {
			Imgitem item = new Imgitem();
			item.setName(this.in.readUTF());
			item.setStart(this.in.readLong());
			item.setLen(this.in.readInt());
			// If a name appears twice, the later entry replaces the earlier one.
			records.put(item.getName(), item);
		}
	}
	
	public Bitmap getImg(String name) {
		Bitmap img = null;
		if( name!= null && !"".equalsIgnoreCase(name.trim())){
			Imgitem item = records.get(name);
			if (item == null) {
				return null;
			}
			byte temp[] = new byte[item.getLen()];
			try {
				this.in.seek(this.headOffset + item.getStart());
				this.in.read(temp, 0, item.getLen());
				img = BitmapFactory.decodeByteArray(temp, 0, temp.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return img;
	}

	public void closeImgMgr(){
		if(this.in != null){
			try {
				this.in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
