/*
 * A base class whose two fields Link and Node fill in their constructors.
 */
package com.evleria.maplet;

/**
 * 路径数据对象基类：所在图幅号与图幅内的编号
 */
public class PathObj {
	public int m_iMapID;
	public char m_iObjID;
}
