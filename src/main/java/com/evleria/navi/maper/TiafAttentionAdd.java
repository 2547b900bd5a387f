/*
 * Keeps a list of (map id, link id) pairs in userdata/ti_attention.dat under the data path, and
 * rewrites the whole file on every change. The file holds an int version length, a UTF map version
 * string, an int version counter, an int pair count, and then the pairs as int pairs.
 * addTiafAttention reads the stored pairs, merges in the current ids from the navi engine without
 * repeating pairs, bumps the version and writes everything back. deletTiafAttentionComplete keeps
 * the header, bumps the version and sets the count to zero, which drops every pair. Both are
 * synchronized on the single shared instance, so the read-then-rewrite steps of one never
 * interleave with the other.
 */
package com.evleria.navi.maper;

import com.evleria.navi.MainInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TiafAttentionAdd {
	/**
	 * Lazily created by getTiafAttentionAdd on its first call and then shared by every caller.
	 */
	private static TiafAttentionAdd m_tiaf =null;
	private int	nTiDelet[] = null;			//要取消的红绿灯的ID号
	private int	nTiDelet_title[] = null;	//要取消的红绿灯的title
	
    /***
     * 设置要取消的红绿灯
     * @param int[] nTiDelet_id，int[] nTiafAttention_title
     */
    public void setTiDelet(int[] nTiDelet_id,int[] nTiafAttention_title)
    {   
    	// Both arguments must be non-null, since .length is read. Copying means later changes to
    	// the caller's arrays do not reach these fields.
    	nTiDelet=new int[nTiDelet_id.length];
    	System.arraycopy(nTiDelet_id, 0, nTiDelet, 0, nTiDelet_id.length);

    	nTiDelet_title=new int[nTiafAttention_title.length];
    	System.arraycopy(nTiafAttention_title, 0, nTiDelet_title, 0, nTiafAttention_title.length);
    }    
		
    /**
     * 红绿灯信息采集对象
     * @return TiafAttentionAdd 
     */
    public static TiafAttentionAdd getTiafAttentionAdd(){
		if(m_tiaf==null){
			m_tiaf=new TiafAttentionAdd();
		}
		return m_tiaf;
    }
    
    /**
     * 增加红绿灯采集
     * @return
     */
	public synchronized boolean addTiafAttention() {
		String		fileName;
		int			mapversionlength=0;
		String		mapversion=null;

		// Creates the directory first because FileOutputStream cannot open the file if its parent
		// is missing.
		fileName = MainInfo.GetInstance().GetDataPath() + "/userdata";
		try {
			int		version=1;
			boolean isExists=false;
			File file=new File(fileName);
			if(!file.isDirectory())
			{
				file.mkdirs();
			}

			fileName = fileName +  "/ti_attention.dat";
			
			// These hold one slot, so the first stored pair can be written in place. The isTrue
			// flag below tells that first pair apart from later ones.
			int[] savedMapId =new int[1];
			int[] savedLinkId =new int[1];

			File hMediaDataFile = new File(fileName);

			int[] mapid = MainInfo.GetInstance().GetVNavi().VNInterfaceGetMapId().clone();
			int[] linkid = MainInfo.GetInstance().GetVNavi().VNInterfaceGetLinkId().clone();

			// Zeroes a pair when it equals the next one, so only the last pair of a run survives.
			// For example, (5,9),(5,9) becomes (0,0),(5,9). A zero in either id marks a slot that
			// the write loops skip.
			for(int i=0;i<mapid.length-1;i++)//MapId和LinkId都相同 
			{
				if(mapid[i]==mapid[i+1]&&linkid[i]==linkid[i+1])
				{
					mapid[i]=0;
					linkid[i]=0;
				}
			}

			if (hMediaDataFile.exists() ) {			// 如果存在文件

				isExists=true;
				DataInputStream in = new DataInputStream(new BufferedInputStream(
					new FileInputStream(fileName)));
				boolean isTrue =false;
				// Each available() guard leaves the defaults in place when the file is shorter
				// than the header, so an empty file gives length 0, a null version and version 1.
				if (in.available() != 0)
					mapversionlength = in.readInt();
				if (in.available() != 0)
					mapversion=in.readUTF();
				if (in.available() != 0)
					version = in.readInt();
				if (in.available() != 0)
					in.readInt();

				// Every rewrite of an existing file raises the version by one. A new file starts
				// at 1.
				version++;
				while(in.available()!=0){
					int watchvalue1 = in.readInt();
					// Each further pair grows both arrays by one element through temporary copies.
					// Stored pairs (1,2),(3,4) first fill slot 0 and then make both arrays length
					// 2.
					if(isTrue){						
						int[] tempId =new int[savedMapId.length+1];
						int[] tempLinkId =new int[savedLinkId.length+1];
						
						for(int i=0;i<savedMapId.length;i++){
							tempId[i] = savedMapId[i];
							tempLinkId[i] = savedLinkId[i];
						}
						tempId[savedMapId.length]=watchvalue1;
						int watchvalue2 =in.readInt();
						tempLinkId[savedMapId.length]=watchvalue2;

						savedMapId =new int[tempId.length];
						savedLinkId =new int[tempLinkId.length];

						for(int i=0;i<tempId.length;i++){
							savedMapId[i] = tempId[i];
							savedLinkId[i] = tempLinkId[i];	
						}						
					}else{
						savedMapId[0] = watchvalue1;
						int watchvalue2 =in.readInt();
						savedLinkId[0] = watchvalue2;
						isTrue =true;
					}

				}

				in.close();
			} else {
				// A new file takes the current map version. Its character count is stored as the
				// length field.
				mapversion=MainInfo.GetInstance().GetMapDataVersionString();
				mapversionlength=mapversion.length();
			}

			//写
			DataOutputStream out = new DataOutputStream(
					new BufferedOutputStream(new FileOutputStream(fileName)));

			//新的id，判断是否已加所在列表
			int intSum=0;
			for(int i=0;i<mapid.length-1;i++)//MapId和LinkId都相同 
			{
				for(int j=0;j<savedMapId.length;j++)
				{
					// A current pair that is already stored is zeroed here, so it is neither
					// counted nor written a second time.
					if(mapid[i]==savedMapId[j]&&linkid[i]==savedLinkId[j]){
						mapid[i]=0;
						linkid[i]=0;
					}
				}
				if(mapid[i]==0||linkid[i]==0){
					continue;
				}
				intSum++;
			}
			
			
			if(isExists){
				// The count includes every stored pair that is written below, on top of the new
				// pairs counted above; the empty slot of a file without pairs is not counted.
				for (int j = 0; j < savedMapId.length; j++) {
					if(savedMapId[j]!=0&&savedLinkId[j]!=0) intSum++;
				}
			}
			// The header is written in the same order the reads above expect. Opening the output
			// stream has already truncated the file.
			out.writeInt(mapversionlength);
			out.writeUTF(mapversion);
			out.writeInt(version);

			out.writeInt(intSum);

			//采集到的总数
			for (int j = 0; j < savedMapId.length; j++) {
				if(savedMapId[j]==0||savedLinkId[j]==0){
					continue;
				}
				out.writeInt(savedMapId[j]);
				out.writeInt(savedLinkId[j]);
			}
			//新的id
			for(int i=0;i<mapid.length-1;i++)
			{
				if(mapid[i]==0||linkid[i]==0){
					continue;
				}

				out.writeInt(mapid[i]);
				out.writeInt(linkid[i]);
			}


			out.close();
			// The result is true on both success and a caught exception, so callers cannot use it
			// to tell them apart.
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;

	}

	/**
	 * 增加完成
	 * @return
	 */
	public synchronized boolean deletTiafAttentionComplete() {
		String		fileName;
		int			mapversionlength=0;
		String		mapversion=null;
		int			version=0;
		int			savedLength=0;
		// Unlike addTiafAttention, this path does not create the directory. A missing file simply
		// returns true.
		fileName = MainInfo.GetInstance().GetDataPath() + "/userdata/ti_attention.dat";
		try {
			File hMediaDataFile = new File(fileName);

			if (!hMediaDataFile.exists() ) {			// 如果不存在不加入此次采集
				return true;	

			} else {			//存在

				DataInputStream in = new DataInputStream(new BufferedInputStream(
						new FileInputStream(fileName)));
				if (in.available() != 0)
					mapversionlength = in.readInt();
				if (in.available() != 0)
					mapversion=in.readUTF();
				if (in.available() != 0)
					version = in.readInt();
				if (in.available() != 0)
					savedLength = in.readInt();

				in.close();
			
				// The result is false when there is nothing to clear, meaning a zero or missing
				// count. The file is then left untouched.
				if(savedLength==0){
					return false;
				}

				//写
				DataOutputStream out = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(fileName)));
				out.writeInt(mapversionlength);
				out.writeUTF(mapversion);
				// Only the header is written back, with the version raised by one and a count of
				// 0, so all stored pairs are dropped.
				out.writeInt(version+1);
				out.writeInt(0);

				out.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
