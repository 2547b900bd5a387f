package com.evleria.ugc.poi;

public class PoiCommentItem
{
	private String	poiName;
	private String	nickName;
	private String	content;
	private String	imsi;
	private int	x;
	private int	y;
	private int	localId;
	private int	city;
	private int	grade;
	private long	mapId;

	public String getPoiName()
	{
		return poiName;
	}

	public void setPoiName(String poiName)
	{
		this.poiName = poiName;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getImsi()
	{
		return imsi;
	}

	public void setImsi(String imsi)
	{
		this.imsi = imsi;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public int getLocalId()
	{
		return localId;
	}

	public void setLocalId(int localId)
	{
		this.localId = localId;
	}

	public int getCity()
	{
		return city;
	}

	public void setCity(int city)
	{
		this.city = city;
	}

	public int getGrade()
	{
		return grade;
	}

	public long getMapId()
	{
		return mapId;
	}

	public void setMapId(long mapId)
	{
		this.mapId = mapId;
	}

}
