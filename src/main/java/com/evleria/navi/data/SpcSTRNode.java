/*
 * Holds a mesh ID, position, size, bounding envelope and the list of objects under that mesh.
 */
package com.evleria.navi.data;

import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.pub.MapEnvelope;

class SpcSTRNode
{
	int m_iMeshID;		//MESHID
	int m_iPos;
	int m_iSize;
	MapEnvelope m_Envlope = null;
	//该MESH下的所有对象
	ArrayList m_pSubNodeList;
}
