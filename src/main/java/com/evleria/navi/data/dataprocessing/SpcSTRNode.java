/*
 * Node of the camera file's spatial index, filled in and searched by TrafficCamera.
 */
package com.evleria.navi.data.dataprocessing;

import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.MapEnvelope;

class SpcSTRNode{
	int m_iMeshID;
	int m_iPos;
	int m_iSize;
	MapEnvelope m_Envlope = null;
	ArrayList m_pSubNodeList;
}
