/*
 * Holds an axis-aligned rectangle as start (minimum) and end (maximum) longitude/latitude ints,
 * with tests for overlap and point containment and ext2inc overloads that widen the bounds to
 * cover a point or another rectangle. The no-argument constructor sets start to Integer.MAX_VALUE
 * and end to Integer.MIN_VALUE, so the first ext2inc call sets the bounds to the added point or
 * box.
 */
package com.evleria.maplet;

/**
 * 地图用于表示地理数据矩形范围的类。
 * 该类给出了在各种状态下取与地图坐标结合的方法。
 *
 */
public class MapEnvelope {
/** 定义的开始经度坐标*/
public int m_iStartLon;
/** 定义的开始纬度坐标*/
public int m_iStartLat;
/** 定义的结束经度坐标*/
public int m_iEndLon;
/** 定义的结束纬度坐标*/
public int m_iEndLat;

/**
 * 构造函数，开始坐标为最大值，结束坐标为最小值
 */
public MapEnvelope()
{
	m_iStartLon = Integer.MAX_VALUE;
	m_iStartLat = Integer.MAX_VALUE;
	m_iEndLon = Integer.MIN_VALUE;
	m_iEndLat = Integer.MIN_VALUE;
}
/**复制构造函数
 * @param env 按照该对象复制构造
 */
public MapEnvelope(MapEnvelope env)
{
	m_iStartLon = env.m_iStartLon;
	m_iStartLat = env.m_iStartLat;
	m_iEndLon   = env.m_iEndLon;
	m_iEndLat   = env.m_iEndLat;
}
/**
 * 构造函数，给出初始的点坐标。start和end为同一点坐标
 * @param lon 应用层调用为经度坐标,程序内部为mapdata中的x数据（左右）
 * @param lat 应用层调用为纬度坐标,程序内部为mapdata中的y数据（上下）
 */
public MapEnvelope(int lon,int lat)
{
	m_iStartLon = lon;
    m_iStartLat = lat;
    m_iEndLon = lon;
    m_iEndLat = lat;
}
/**
 * 判断该矩形范围是否与另外一矩形范围相交
 * @param other 另一矩形范围
 * @return 返回是否相交
 */
public boolean intersect(MapEnvelope other)
{
	if(other==null)
	{
		return false;
	}
	else
	{
		// Edges are inclusive, so boxes that only share a border or corner count as intersecting;
		// longitude ranges 0..10 and 10..20 overlap.
		boolean bRes  = (m_iStartLat <= other.m_iEndLat) && (m_iStartLon <= other.m_iEndLon)
						&& (m_iEndLat >= other.m_iStartLat) && (m_iEndLon >= other.m_iStartLon);
		return bRes;
	}
}
/**
 * 计算该矩形区域的面积
 * @return 该矩形区域的面积
 */
public int area()
{
	// Width times height in coordinate units; a single-point envelope has area 0.
	return (m_iEndLon- m_iStartLon)*(m_iEndLat- m_iStartLat);
}
/**
 * 判断当前矩形范围内是否包含指定的点坐标
 * @param pLonLat 指定的点坐标
 * @return 如包含，范围其为真，否则为false
 */
public boolean include(MapCoordinate pLonLat)
{
	if(pLonLat==null)
	{
		return false;
	}
	// Bounds are exclusive: a point on any edge is outside, so an envelope built from one point
	// contains nothing.
	return (m_iStartLon<pLonLat.x && m_iEndLon>pLonLat.x && m_iStartLat<pLonLat.y && m_iEndLat>pLonLat.y);
}

public boolean include(int lon,int lat)
{
	return  (m_iStartLon<lon && m_iEndLon>lon
			    && m_iStartLat<lat && m_iEndLat>lat);
}


/**
 * 通过增加新坐标点，扩展当前的矩形区域(仅加大，不缩小)
 * @param env 需要加入的坐标区域
 */
public void ext2inc(MapEnvelope env)
{
	if(env==null) return;
	// An all-zero envelope is treated as unset and is first replaced by the added box, so the
	// origin is not kept as a corner.
	if(m_iEndLat==0&&m_iEndLon==0&&m_iStartLat==0&&m_iStartLon==0)
	{
		m_iEndLat = env.m_iEndLat;
	    m_iEndLon = env.m_iEndLon;
	
	    m_iStartLat = env.m_iStartLat;
	    m_iStartLon = env.m_iStartLon;
	}
	if(m_iStartLon>env.m_iStartLon)
	{
		m_iStartLon = env.m_iStartLon;
	}									
	if(m_iStartLat>env.m_iStartLat)
	{ 
		m_iStartLat = env.m_iStartLat;
	}
	if(m_iEndLon<env.m_iEndLon   )
	{
		m_iEndLon = env.m_iEndLon;
	}
	if( m_iEndLat<env.m_iEndLat  )
	{
		m_iEndLat = env.m_iEndLat;
	}
}

/**
 * 通过增加新坐标点，扩展当前的矩形区域(仅加大，不缩小)
 * @param p 需要加入的目标点
 */
public void ext2inc(MapCoordinate p)
{
	if(p==null) return;
	if(m_iEndLat==0&&m_iEndLon==0&&m_iStartLat==0&&m_iStartLon==0)
	{
		m_iEndLat = p.y;
	    m_iEndLon = p.x;
	
	    m_iStartLat = p.y;
	    m_iStartLon = p.x;
	}
	if(m_iStartLon>p.x)
	{ 
		m_iStartLon = p.x;
	}
	if( m_iStartLat>p.y)
	{
		m_iStartLat = p.y;
	}
	if(m_iEndLon<p.x   )
	{
		m_iEndLon = p.x;
	}
	if( m_iEndLat<p.y  )
	{
		m_iEndLat = p.y;
	}
}
/**
 * 通过增加新坐标点，扩展当前的矩形区域(仅加大，不缩小)
 * @param px 目标点的 X 坐标
 * @param py 目标点的 Y 坐标
 */
public void ext2inc(int px,int py)
{
	if(m_iEndLat==0&&m_iEndLon==0&&m_iStartLat==0&&m_iStartLon==0)
	{
		m_iEndLat = py;
	    m_iEndLon = px;
	
	    m_iStartLat = py;
	    m_iStartLon = px;
	}
	if(m_iStartLon>px)
	{ 
		m_iStartLon = px;
	}
	if( m_iStartLat>py)
	{
		m_iStartLat = py;
	}
	if(m_iEndLon<px   )
	{
		m_iEndLon = px;
	}
	if( m_iEndLat<py  )
	{
		m_iEndLat = py;
	}
}
/**
 * 将地图范围信息转换为字符串（用于调试）
 * @return 地图信息描述说明
 */
@Override
public String toString()
{
	return "m_iStartLon="+this.m_iStartLon+" m_iStartLat="+this.m_iStartLat
	+" m_iEndLon="+this.m_iEndLon+" m_iEndLat="+this.m_iEndLat;
}

}
