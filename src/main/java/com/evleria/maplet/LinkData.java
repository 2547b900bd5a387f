/*
 * Decodes one road link from a byte record into parallel x, y and z arrays plus kind, property,
 * name and three level bytes, then derives heights from the levels, adding intermediate points
 * when they differ. Static helpers compare the end points of two links to find where they join,
 * and instance methods trim the link at a projected point or at a vertex index. buildZ's rewrite
 * and every cut method keep the three coordinate arrays the same length, which each method that
 * indexes them with one loop counter relies on.
 */
package com.evleria.maplet;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.maplet.tools.MathToolSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接数据类，<font color='red'><b>该类涉及到具体编码，为系统使用类，外部请勿修改该类代码</b></font> 
 * 功能：存储所有道路链接点数据信息，包括经纬度、名称，种类，特征等。
 *
 */
public class LinkData extends PathObj{
/** 道路方向，第一点到第二点，第二点到第一点*/
public static final int VN_ROAD_DIRECTION_1 = 1;

/** 道路方向，第一点到最后一点。*/
public static final int VN_ROAD_DIRECTION_2 = 2;

/** 道路方向，最后一点到第一点 */
public static final int VN_ROAD_DIRECTION_3 = 3;

/** 道路方向，最后一点到第一点，到第二点。 */
public static final int VN_ROAD_DIRECTION_4 = 4;
/** 名称*/
public String m_pName;
/** 道路 X 坐标 (经度坐标 )*/
public int[] m_pLonLatx;
/** 道路 y 坐标 (维度坐标 )*/
public int[] m_pLonLaty;
/** z坐标集*/
public short[]	  		m_pLonLatz;
/** 道路种类*/
public short m_iKind;
/** 道路属性*/
public short m_iProperty;

//道路等级
byte m_VL;
//道路起点等级
byte m_VL0;
//道路终点等级
byte m_VL1;

/**
 * 道路数据构造函数
 * @param mapid 道路所在地图ID
 * @param linkid 道路ID
 * @param data 道路数据
 * */
public LinkData(int mapid,char linkid,byte[] data)
{
	// Fields are read in a fixed order: point count, that many x/y int pairs, one byte each for
	// kind, property and name length, the optional name, then three level bytes; changing this
	// order shifts every later field.
	m_iMapID = mapid;
	m_iObjID = linkid;
	ByteBuffer buf = ByteBuffer.wrap(data);
	int coorlength = buf.getShort();
	m_pLonLatx = new int[coorlength];
	m_pLonLaty = new int[coorlength];
	for(int i=0;i<coorlength;i++)
	{
		m_pLonLatx[i] = buf.getInt();
		m_pLonLaty[i] = buf.getInt();
	}
	m_iKind = (short)buf.get();
	m_iProperty = (short)buf.get();
	int iNameLength = buf.get();
	// A zero length reads no name bytes and leaves m_pName null.
	if(iNameLength != 0)
	{
		m_pName = buf.getUNIString(iNameLength);
	}
	
	//Road Level  
	m_VL		= buf.get();
	m_VL0	= buf.get();
	m_VL1	= buf.get();
	
	// Must run last, as it needs the coordinates and all three levels; until it returns m_pLonLatz
	// is null.
	buildZ();
}
//3D path
private void buildZ() {
	//z	
	if(m_pLonLatz==null)
	{
		if(m_VL!=m_VL0 || m_VL!=m_VL1)
		{
			List<MapCoordinate> list = new ArrayList<MapCoordinate>();
			list.add(new MapCoordinate(m_pLonLatx[0], m_pLonLaty[0] ));
			int totlength = 0;
			for(int i=1;i<m_pLonLatx.length;i++)
			{
				int dx = m_pLonLatx[i] - m_pLonLatx[i-1];
				int dy = m_pLonLaty[i] - m_pLonLaty[i-1];
				int length = (int)Math.sqrt(dx*dx+dy*dy);
				// Added points are at least 600 units apart and at most about eight per segment: a
				// 6000-unit segment gets step 750 and points at 750 through 4500, while a
				// 1000-unit one gets step 600 and none, since 600 is not below 1000-600.
				int interstep = Math.max(600, length/8);
				for(int k=interstep; k<length-interstep; k+=interstep)
				{
					list.add(new MapCoordinate(m_pLonLatx[i-1]+dx*k/length,m_pLonLaty[i-1]+dy*k/length));
				}
				list.add(new MapCoordinate(m_pLonLatx[i],m_pLonLaty[i] ));
				totlength += length;
			}			
			
			// Coincident points leave no length to ramp over, so a flat height is used and the x/y
			// arrays stay as read.
			if(totlength==0)
			{
				m_pLonLatz = new short[m_pLonLatx.length];
				for(int i=0; i<m_pLonLatx.length; i++)
				{
					m_pLonLatz[i] = (short)( (short)m_VL *6 *40);
				}
				return;
			}
			// One level is 240 height units, so level 2 gives 480.
			short z = (short)( (short)m_VL *240);
			short z0 = (short)( (short)m_VL0 *240);
			short z1 = (short)( (short)m_VL1 *240);
			m_pLonLatz = new short[list.size()];
			int steplength = 0;
			// The link level matches one end but not the other, so one ramp runs from z0 to z1
			// along the whole length, with the angle passed to getSinByDgr going from -90 at the
			// start through 0 at half length to +90 at the end.
			if(m_VL==m_VL0 ||m_VL==m_VL1 )
			{
				m_pLonLatz[0] = z0;
				for(int i=1; i<list.size(); i++)
				{
					MapCoordinate coor = list.get(i);
					MapCoordinate lastcoor = list.get(i-1);
					steplength += Math.sqrt((coor.x-lastcoor.x)*(coor.x-lastcoor.x)+(coor.y-lastcoor.y)*(coor.y-lastcoor.y));
					m_pLonLatz[i] = (short)( (z1-z0)*(MathToolSet.getSinByDgr(steplength*180/totlength-90)+1024)/2048 + z0);
				}
			}else
			{
				// The link level differs from both ends: the first third ramps from z0 to z, the
				// middle third holds z, and the last third ramps from z back to z1.
				m_pLonLatz[0] = z0;
				for(int i=1; i<list.size(); i++)
				{
					MapCoordinate coor = list.get(i);
					MapCoordinate lastcoor = list.get(i-1);
					steplength += Math.sqrt((coor.x-lastcoor.x)*(coor.x-lastcoor.x)+(coor.y-lastcoor.y)*(coor.y-lastcoor.y));
					if(steplength < totlength/3)
					{
						// 540/totlength maps the first third onto -90..+90 degrees; with totlength
						// 3000, steplength 500 gives 500*540/3000-90 = 0, the ramp's midpoint.
						m_pLonLatz[i] = (short)( (z-z0)*(MathToolSet.getSinByDgr(steplength*540/totlength-90)+1024)/2048 + z0);
					}
					else if(steplength > totlength*2/3)
					{
						// Measured from the far end, so the angle is +90 at two thirds of the
						// length and -90 at the end, mirroring the first ramp toward z1.
						m_pLonLatz[i] = (short)( (z-z1)*(MathToolSet.getSinByDgr((totlength-steplength)*540/totlength-90)+1024)/2048 + z1);
					}
					else
					{
						m_pLonLatz[i] = z;
					}
				}
			}
			//renew list
			m_pLonLatx = new int[list.size()];
			m_pLonLaty = new int[list.size()];
			for(int i=0; i<list.size(); i++)
			{
				m_pLonLatx[i] = list.get(i).x;
				m_pLonLaty[i] = list.get(i).y;
			}
			
		}else
		{
			m_pLonLatz = new short[m_pLonLatx.length];
			for(int i=0; i<m_pLonLatx.length; i++)
			{
				m_pLonLatz[i] = (short)( (short)m_VL *6 *40);
			}
		}
	}
}

/**
 * 获取指定的两段道路的连接方向
 * @param data1 第一条道路 
 * @param data2 第二条道路
 * @return 道路的连接方向, 值为VN_ROAD_DIRECTION_1到VN_ROAD_DIRECTION_4中的定义值
 */
public static int LinkDataGetConnDirection(LinkData data1,LinkData data2)
{
	// Null input gives direction 1. Exact matches are tried in order end1-start2 (1), end1-end2
	// (2), start1-end2 (3), start1-start2 (4), and the first hit wins.
	int pRes = VN_ROAD_DIRECTION_1;
	int datalength1,datalength2;
	if((data1==null)||(data2==null))
		return pRes;
	datalength1 = data1.m_pLonLatx.length;
	datalength2 = data2.m_pLonLatx.length;
	
	if((data1.m_pLonLatx[datalength1-1] == data2.m_pLonLatx[0])
		&&(data1.m_pLonLaty[datalength1-1] == data2.m_pLonLaty[0]))
	{
		 pRes = VN_ROAD_DIRECTION_1;
	}
	else if((data1.m_pLonLatx[datalength1-1] == data2.m_pLonLatx[datalength2-1])
		&&(data1.m_pLonLaty[datalength1-1] == data2.m_pLonLaty[datalength2-1]))
	{
		 pRes = VN_ROAD_DIRECTION_2;
	}
	else if ((data1.m_pLonLatx[0] == data2.m_pLonLatx[datalength2-1]) &&
			(data1.m_pLonLaty[0] == data2.m_pLonLaty[datalength2-1]))
	{
		 pRes = VN_ROAD_DIRECTION_3;
	}
	else if ((data1.m_pLonLatx[0] == data2.m_pLonLatx[0]) &&
			(data1.m_pLonLaty[0]== data2.m_pLonLaty[0]))
	{
		 pRes = VN_ROAD_DIRECTION_4;
	}
	else
	{
		// With no exact match the same four pairs are compared by Manhattan distance; only a
		// strictly smaller value replaces the minimum, so ties keep the lower direction, e.g.
		// distances {50, 20, 20, 90} give pos 1 and direction 2.
		int[] m_iDis =  new int[4];	
		m_iDis[0] =    Math.abs(data1.m_pLonLatx[datalength1-1]-data2.m_pLonLatx[0])+
						Math.abs(data1.m_pLonLaty[datalength1-1]-data2.m_pLonLaty[0]);
		m_iDis[1] =    Math.abs(data1.m_pLonLatx[datalength1-1]-data2.m_pLonLatx[datalength2-1])+
						Math.abs(data1.m_pLonLaty[datalength1-1]-data2.m_pLonLaty[datalength2-1]);
		m_iDis[2] =    Math.abs(data1.m_pLonLatx[0]-data2.m_pLonLatx[datalength2-1])+
						Math.abs(data1.m_pLonLaty[0]-data2.m_pLonLaty[datalength2-1]);
		m_iDis[3] =    Math.abs(data1.m_pLonLatx[0]-data2.m_pLonLatx[0])+
						Math.abs(data1.m_pLonLaty[0]-data2.m_pLonLaty[0]);
		
		int temp =  m_iDis[0];
		int pos = 0;
		for(int i = 1;i < 4;i++)
		{
			if(temp > m_iDis[i])
			{
				temp = m_iDis[i];
				pos = i;
			}
		}
		pRes = pos +1;
	}
	return pRes;
}
/**
 * 在离指定点最近的位置截断该LINKDATA，保留起点到该位置的部分
 * @param pointx 指定点的经度
 * @param pointy 指定点的维度
 */
public void cutBegin(int pointx,int pointy)
{
	// closestPoint is rewritten by every GetPointLineDist call and copied into median only for a
	// strictly nearer segment, so the first of equally near segments wins.
	MapCoordinate closestPoint = new MapCoordinate();
	MapCoordinate median = new MapCoordinate();
	int index = 1;
	double resDist = 1e100;
	median.x = m_pLonLatx[0];
	median.y = m_pLonLaty[0];
	// The cut point takes the z of its segment's end vertex, not an interpolated height.
	short mediaz = m_pLonLatz[0];
	for(int i=1;i<m_pLonLatx.length;i++)
	{
		int startx = m_pLonLatx[i-1];
		int starty = m_pLonLaty[i-1];
		int endx = m_pLonLatx[i];
		int endy = m_pLonLaty[i];
		
		double dist = GisToolSet.GetPointLineDist(pointx, pointy, startx, starty, 
										endx,endy , closestPoint);
		if(dist < resDist)
		{
			resDist = dist;
			median.x = closestPoint.x;
			median.y = closestPoint.y;
			mediaz = m_pLonLatz[i];
			index = i;			
		}
	}
	//remove links part	
	int[] reslon = new int[index+1];
	int[] reslat = new int[index+1];
	short[] resz = new short[index+1];
	System.arraycopy(m_pLonLatx, 0, reslon, 0, index);
	System.arraycopy(m_pLonLaty, 0, reslat, 0, index);
	System.arraycopy(m_pLonLatz, 0, resz, 0, index);
	reslon[index] = median.x;
	reslat[index] = median.y;
	resz[index] = mediaz;
	
	m_pLonLatx = reslon;
	m_pLonLaty = reslat;
	m_pLonLatz = resz;	
}

/**
 * 在离指定点最近的位置截断该LINKDATA，保留该位置到终点的部分
 * @param pointx 指定点的经度
 * @param pointy 指定点的维度
 */
public void cutEnd(int pointx,int pointy)
{
	MapCoordinate closestPoint = new MapCoordinate();
	MapCoordinate median = new MapCoordinate();
	int index = 1;
	double resDist = 1e100;
	median.x = m_pLonLatx[0];
	median.y = m_pLonLaty[0];
	short mediaz = m_pLonLatz[0];
	for(int i=1;i<m_pLonLatx.length;i++)
	{
		int startx = m_pLonLatx[i-1];
		int starty = m_pLonLaty[i-1];
		int endx = m_pLonLatx[i];
		int endy = m_pLonLaty[i];
		double dist = GisToolSet.GetPointLineDist(pointx, pointy, startx, starty, 
										endx,endy , closestPoint);
		if(dist < resDist)
		{
			resDist = dist;
			median.x = closestPoint.x;
			median.y = closestPoint.y;
			mediaz = m_pLonLatz[i];
			index = i;			
		}
	}
	//remove links part
	int[] reslon = new int[m_pLonLatx.length-index + 1];
	int[] reslat = new int[m_pLonLatx.length-index + 1];
	short[] resz = new short[m_pLonLatx.length-index + 1];
	reslon[0] = median.x;
	reslat[0] = median.y;
	resz[0] = mediaz;
	System.arraycopy(m_pLonLatx, index,reslon, 1,m_pLonLatx.length-index);
	System.arraycopy(m_pLonLaty, index,reslat, 1,m_pLonLatx.length-index);
	System.arraycopy(m_pLonLatz, index,resz, 1,m_pLonLatx.length-index);
	
	m_pLonLatx = reslon;
	m_pLonLaty = reslat;
	m_pLonLatz = resz;
}

/** 
 * 获取两条道路的链接点索引
 * @param obj1 第一条道路
 * @param obj2 第二条道路
 * @return 链接点索引。如为0，则位于linkdata的首位；如大于0，则位于linkdata的末尾。
 */
public static int LinkDataGetConntIndex(LinkData obj1,LinkData obj2)
{
	// Both links must be non-null with at least one point. Casting the first factor to float makes
	// each product a float, so large coordinate differences do not overflow int.
	int i = 0;
	float dist0,dist1,dist01,dist11;
	int obj1length = obj1.m_pLonLatx.length;
	int obj2length = obj2.m_pLonLatx.length;
	//startBegin
	dist0   =   (float)(obj1.m_pLonLaty[0]-obj2.m_pLonLaty[0])   *(obj1.m_pLonLaty[0]-obj2.m_pLonLaty[0])  
					+(float)(obj1.m_pLonLatx[0]-obj2.m_pLonLatx[0])   *(obj1.m_pLonLatx[0]-obj2.m_pLonLatx[0]); 
	//startEnd  
	dist01  =   (float)(obj1.m_pLonLaty[0]-obj2.m_pLonLaty[obj2length-1])   *(obj1.m_pLonLaty[0]-obj2.m_pLonLaty[obj2length-1])  
					+(float)(obj1.m_pLonLatx[0]-obj2.m_pLonLatx[obj2length-1])   *(obj1.m_pLonLatx[0]-obj2.m_pLonLatx[obj2length-1]);  
	//endBegin
	dist1  =   (float)(obj1.m_pLonLaty[obj1length-1]-obj2.m_pLonLaty[0])   *(obj1.m_pLonLaty[obj1length-1]-obj2.m_pLonLaty[0]) 
					+(float)(obj1.m_pLonLatx[obj1length-1]-obj2.m_pLonLatx[0])   *(obj1.m_pLonLatx[obj1length-1]-obj2.m_pLonLatx[0]);
	//endEnd
	dist11  =   (float)(obj1.m_pLonLaty[obj1length-1]-obj2.m_pLonLaty[obj2length-1])   *(obj1.m_pLonLaty[obj1length-1]-obj2.m_pLonLaty[obj2length-1])  
					+(float)(obj1.m_pLonLatx[obj1length-1]-obj2.m_pLonLatx[obj2length-1])   *(obj1.m_pLonLatx[obj1length-1]-obj2.m_pLonLatx[obj2length-1]); 

	// Only the end point of obj1 being near obj2 (within 100000 on both axes) enters the
	// distance comparison; otherwise the result is 0.
	if((Math.abs(obj1.m_pLonLaty[obj1length-1]-obj2.m_pLonLaty[0])<=100000&&Math.abs(obj1.m_pLonLatx[obj1length-1]-obj2.m_pLonLatx[0])<=100000)
	||(Math.abs(obj1.m_pLonLaty[obj1length-1]-obj2.m_pLonLaty[obj2length-1])<=100000&&Math.abs(obj1.m_pLonLatx[obj1length-1]-obj2.m_pLonLatx[obj2length-1])<=100000))
	{
		// With obj1's end near obj2, an obj1 start that is over 100000 from obj2's start on some
		// axis and also over 100000 from obj2's end on some axis settles the result as obj1's last
		// index.
		if((Math.abs(obj1.m_pLonLaty[0]-obj2.m_pLonLaty[0])>100000)||(Math.abs(obj1.m_pLonLatx[0]-obj2.m_pLonLatx[0])>100000))
		{
			if(Math.abs(obj1.m_pLonLaty[0]-obj2.m_pLonLaty[obj2length-1])>100000)
			{
				return obj1length-1;
			}
			if(Math.abs(obj1.m_pLonLatx[0]-obj2.m_pLonLatx[obj2length-1])>100000)
			{
				return obj1length-1;
			}
		}
		// Each end of obj1 is scored by its nearer end of obj2; the start wins only when strictly
		// closer, so ties give the last index.
		if(dist01<dist0)
		{
			dist0 = dist01;
		}
		
		if(dist11<dist1)
		{
			dist1 = dist11;
		}
	
		if(dist0<dist1)
		{
			i=0;
		}
		else 
		{
			i=obj1length-1;
		}
	}
	else
	{
		// obj1's end is not within 100000 on both axes of either end of obj2, so the answer is 0.
		i = 0;
	}
	return i;
}

/**
 * 调整道路 linkdata 起点，删除道路前部点数据 
 * @param index 调整后的前部点坐标为原linkdata的index到末尾的部分
 */
public void cutBegIndex(int index)
{
	// Clamping keeps at least the last point, e.g. 4 points with index 9 keep only point 3; index
	// must not be negative.
	if (index >= this.m_pLonLatx.length)
	{
		index = m_pLonLatx.length - 1;
	}
	int[] reslon = new int[m_pLonLatx.length-index];
	int[] reslat = new int[m_pLonLatx.length-index];
	short[] resz = new short[m_pLonLatx.length-index];	
	System.arraycopy(m_pLonLatx, index, reslon, 0, m_pLonLatx.length-index);
	System.arraycopy(m_pLonLaty, index, reslat, 0, m_pLonLatx.length-index);
	System.arraycopy(m_pLonLatz, index, resz, 0, m_pLonLatx.length-index);
	m_pLonLatx = reslon;
	m_pLonLaty = reslat;
	m_pLonLatz = resz;			
}

/**
 * 调整道路linkdata尾点，删除道路尾部点数据
 * @param index 调整后的前部点坐标为原linkdata0到index-1的部分
 */
public void cutEndIndex(int index)
{
	// At least the first point is kept; index may not exceed the point count, since that many
	// entries are copied.
	if (index <= 0)
	{
		index = 1;
	}
	int[] reslon = new int[index];
	int[] reslat = new int[index];
	short[] resz = new short[index];
	System.arraycopy(m_pLonLatx, 0,reslon, 0,index);
	System.arraycopy(m_pLonLaty, 0,reslat, 0,index);
	System.arraycopy(m_pLonLatz, 0,resz, 0,index);
	
	m_pLonLatx = reslon;
	m_pLonLaty = reslat;
	m_pLonLatz = resz;
}

/**
 * 获取该linkdata离指定点最近的linkdata数据点的索引
 * @param lon 所指定点经度
 * @param lat 所指定点维度
 * @return link点数据索引
 */
public int getCloestIndex(int lon,int lat)
{
	int res = 0;
	// Only squared distances below 1e9, about 31623 units, can win; if no point is that close the
	// result is 0, and ties keep the lower index.
	float dist = (float) 1e9;
	for(int i=0;i<m_pLonLatx.length;i++)
	{
		float tempdist = (float)(m_pLonLaty[i]-lat)*(m_pLonLaty[i]-lat)
						  + (float)(m_pLonLatx[i]-lon)*(m_pLonLatx[i]-lon);
		
		if(tempdist<dist)
		{
			res = i;
			dist = tempdist;
		}
	}
	return res;
}

}
