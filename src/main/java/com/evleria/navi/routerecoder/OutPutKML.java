/*
 * Exports one stored route as a KML file under the external storage directory. The constructor
 * creates the folder and fixes a file name from the current time. createKMLFile then appends the
 * document in a fixed order: opening tags, name, description, opening coordinate tags, one entry
 * per point, closing tags. Each write method opens the file in append mode, writes, closes it
 * again and returns 1 on success or 4 on an IOException. The overall result is 0 when the route
 * has no points (the partial file is then deleted), 4 when a write fails, and 1 when the file is
 * complete.
 */
package com.evleria.navi.routerecoder;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evleria.maplet.MapCoordinate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class OutPutKML {

	private String name;
	private String dec;
	private String filename;
	private static final String fileName = "/sdcard/navito/kml";
	private String coordinates;
	private Vector<MapCoordinate> record;
	private int road_id;
	private Context context;
	private DBRouteRecoder dbRouteRecoder;
	/**
	 * Code of the last step in createKMLFile, 0, 1 or 4.
	 */
	private int resultValue=0;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param RoadID 道路ID
	 */
	public OutPutKML(Context context ,int RoadID) {
		this.context=context;
		this.road_id=RoadID;
		dbRouteRecoder=new DBRouteRecoder(context);
		name = "路线记录";
		// Written as-is between the description tags. The CDATA wrapper lets inline markup such as
		// <br/> stay text.
		dec = "<![CDATA[距离: 3.8公里 (大约 9 分钟)<br/>地图数据  2009 Sample Geo Technologies, Mapview]]>";
		coordinates = new String();
		File file = new File(Environment.getExternalStorageDirectory() + "/navito/kml");
		// The whole path is made; if that fails, later writes return 4.
		if (!(file.exists()) || (!file.isDirectory()))
		{
			file.mkdirs();
		}
		// The name uses the pattern year.month.day_hour.minute.second. Two objects created in the
		// same second get the same name, so their appends land in one file.
		Long time = System.currentTimeMillis();
		Date date = new Date(time.longValue());
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
		String time_str=df.format(date);
		file = Environment.getExternalStorageDirectory();
		filename = file + "/navito/kml/"+time_str.toString()+".kml";
	}

	/**
	 * 把获取的轨迹数据转换成对应的坐标
	 * @return 0表示无轨迹数据
	 */
	public int getCoordinates()
	{
		int i;
		// Keeps five decimals. For example, a stored value of 420000000 divided by 3600000 gives
		// 116.66667.
		DecimalFormat df1=new DecimalFormat("####.00000");
		i=0;
		record = dbRouteRecoder.getRecord(road_id);
		if(record==null||(record.size()==0))
		{
			// No record rows, or no database, gives 0, which createKMLFile treats as no data.
			return i;
		}else{
		for(int j=0;j<record.size();j++)
		{
		    // Each point becomes "x,y,0 " with x and y scaled. The field is overwritten for each
		    // point, so only the last one is logged below.
		    coordinates = df1.format(((double)record.get(j).x)/3600000d).toString() + "," + df1.format(((double)record.get(j).y)/3600000d).toString() + "," + 0 +" ";
		    try
		    {
		    	// Every point opens, appends to and closes the file separately.
		    	i=writeString(coordinates);
		    	if(i==4)
		    	{
		    		return i;
		    	}
		    }catch(IOException e)
		    {
		    	// The caller treats 4 as a write failure.
		    	i=4;
		    	return i;
		    }	  
		}
		Log.d("coordinates", coordinates+"");	
		// After all points are written this is 2, which is distinct from 0 for no data.
		return (i+1);
		}
	}

	/**
	 * 获取名称
	 * @return 名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * 获取明细
	 * @return 明细
	 */
	public String getDec() {
		return dec;
	}

	/**
	 * 设置明细
	 * @param dec 明细
	 */
	public void setDec(String dec) {
		this.dec = dec;
	}

	/**
	 * 写属性
	 * @return 1|4
	 * @throws IOException
	 */
	public int writeHead() throws IOException {
		int i;
		i=4;
		// Append mode: the first call creates the file and later calls add to its end.
		File file = new File(filename);
		try{
			FileWriter fw = new FileWriter(file, true);
			PrintWriter out = new PrintWriter(fw);
			out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			out.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\"> \r\n");
			out.append("<Placemark>\r\n");
			out.append("<name>");
			out.flush();
			out.close();
			fw.close();
			i=1;
			return i;
		}catch(IOException e)
		{
			return i;
		}
	}

	/**
	 * 写名称
	 * @return 1|4
	 * @throws IOException
	 */
	public int writeName() throws IOException {
		int i;
		i=4;
		File file = new File(filename);
		try{
			FileWriter fw = new FileWriter(file, true);
			PrintWriter out = new PrintWriter(fw);
			out.append("</name>\r\n" + "<description>");
			out.flush();
			out.close();
			fw.close();
			i=1;
			return i;
		}catch(IOException e)	
		{
			return i;
		}	
    }

	/**
	 * 写对应坐标
	 * @return 1|4
	 * @throws IOException
	 */
	public int writeToCor() throws IOException {
		int i;
		i=4;
		File file = new File(filename);
		try{
			FileWriter fw = new FileWriter(file, true);
			PrintWriter out = new PrintWriter(fw);
			out.append("</description>\r\n");
			out
					.append("<balloonVisibility>1</balloonVisibility>\r\n");
			out.append("<MultiGeometry>\r\n");
			out.append("<LineString>\r\n");
			out.append("<coordinates>");
			out.flush();
			out.close();
			fw.close();
			i=1;
			return i;
		}catch(IOException e)	
		{
			return i;
		}	
	}

	/**
	 * 写入剩余
	 * @return 1|4
	 * @throws IOException
	 */
	public int writeToEnd() throws IOException {
		int i;
		i=4;
		File file = new File(filename);
		try{
			FileWriter fw = new FileWriter(file, true);
			PrintWriter out = new PrintWriter(fw);
			out.append("</coordinates>\r\n");
			out.append("</LineString>\r\n");
			out.append("</MultiGeometry>\r\n");
			out.append("</Placemark>\r\n");
			out.append("</kml>");
			out.flush();
			out.close();
			fw.close();
			i=1;
			return i;
		}catch(IOException e)
		{
			return i;
		}
    }
	
	/**
	 * 写字符串
	 * @return 1|4
	 * @throws IOException 
	 */
    public int writeString(String strString)throws IOException
    {
    	int i;
    	i=4;
		File file = new File(filename);
		try{
			FileWriter fw = new FileWriter(file, true);
			PrintWriter out = new PrintWriter(fw);
			out.append(strString);
			out.flush();
			out.close();
			fw.close();
			i=1;
			return i;
		}catch(IOException e)
		{
			return i;
		}
	}
	
	/**
	 * 创建KML文件
	 * @return 0无轨迹数据，4写入失败
	 */
	public int createKMLFile()
	{ 
		// The steps must run in this order, because each appends to the same file. A 4 stops the
		// run and leaves a partial file.
		try 
		{	
			//写属性
			resultValue=writeHead();
			if(resultValue==4)
			{
				return 4;
			}
			resultValue=0;
			//写名称
			resultValue=writeString(name);
			if(resultValue==4)
			{
				return 4;
			}
			resultValue=0;
			//写名称结束和描述开始
			resultValue=writeName();
			if(resultValue==4)
			{
				return 4;
			}
			resultValue=0;
			//写描述
			resultValue=writeString(dec);
			if(resultValue==4)
			{
				return 4;
			}
			resultValue=0;
			//写对应坐标
			resultValue=writeToCor();
			if(resultValue==4)
			{
				return 4;
			}
			resultValue=0;
			//获取坐标
			resultValue=getCoordinates();
			if(resultValue==4)
			{
				return 4;
			}
			if(resultValue==0)
			{
				// With no points the partly written file is removed.
				new File(filename).delete();
				return 0;
			}
			resultValue=0;
			//写入剩余
			resultValue=writeToEnd();
			if(resultValue==4)
			{
				return 4;
			}			
		}catch(IOException e){
			// Only printed. resultValue keeps the last code that was set.
			e.printStackTrace();
		}	
		// After a full run this is writeToEnd's 1.
		return resultValue;
	}	
}
