/*
 * Keeps a map's current zoom step as an index into a table of zoom values that every instance
 * shares, together with the current value itself. The constructor loads that table and four grade
 * indices from zoomconf.xml under the given path, or builds defaults when the file is missing.
 * Later calls step, clamp or snap the index and the value within the table. setZoomValArray
 * replaces the shared table for all instances at once.
 */
package com.evleria.maplet.mapex;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MapZoomer
{
	private final static int DEFAULT_ZOOM_INDEX =3;
	private static int m_piZoomVal [];
	private static int ZOOMCNT = 24;
	private static int MAXZOOMLEVEL = ZOOMCNT - 1;
	
	private int m_iZoomIndex;
	private int m_iZoomVal;

	public MapZoomer(String path,int[] piMapGradeZoomIndex,int iZoomVal)
	{
		String strZoomConfPath = path + "zoomconf.xml";
		ArrayList<Integer> zoomValArr = new ArrayList<Integer>();
		RandomAccessFile fZoomConf;
		try
		{
			fZoomConf = new RandomAccessFile(strZoomConfPath,"r");
			try
			{
				while(true)
				{
					String szContent = fZoomConf.readLine();
					if(szContent == null)
					{
						break;
					}
					// Value lines are split on double quotes, so the fourth piece is the second
					// quoted attribute, which is parsed as the zoom value.
					if (szContent.length() > 0 && szContent.matches(".*index.*value.*"))
					{
						String[] sz = szContent.split("\"");
						zoomValArr.add(new Integer(sz[3]));
					}
				}
				ZOOMCNT = zoomValArr.size();
				MAXZOOMLEVEL = ZOOMCNT - 1;
				if (ZOOMCNT > 0)
				{
					m_piZoomVal = new int[ZOOMCNT];
					for (int i = 0; i < ZOOMCNT; i++)
					{
						m_piZoomVal[i] = zoomValArr.get(i);
					}
				}
				boolean oldConf = true;
				fZoomConf.seek(0);
				while(true)
				{
					String szContent = fZoomConf.readLine();
					if(szContent == null)
					{
						break;
					}
					// The first four quoted attributes on this line fill the grade indices in
					// order, and only the first such line is used.
					if (szContent.length() > 0 && szContent.contains("map-grade-zoom-index"))
					{
						String[] sz = szContent.split("\""); 
						piMapGradeZoomIndex[0] = new Integer(sz[1]);
						piMapGradeZoomIndex[1] = new Integer(sz[3]);
						piMapGradeZoomIndex[2] = new Integer(sz[5]);
						piMapGradeZoomIndex[3] = new Integer(sz[7]);
						oldConf = false;
						break;
					}
				}
				// Without a grade line, the indices are spread over the table: with 24 entries
				// they become 23, 16, 8 and 1.
				if(oldConf)
				{
		    		piMapGradeZoomIndex[0] = ZOOMCNT - 1;
		    		piMapGradeZoomIndex[1] = ZOOMCNT * 2 / 3;
		    		piMapGradeZoomIndex[2] = ZOOMCNT / 3;
		    		piMapGradeZoomIndex[3] = 1;
				}
			}
			catch(EOFException e)
			{
			}
			catch (IOException e)
			{
			}
			finally
			{
				try
				{
					fZoomConf.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (FileNotFoundException e1)
		{
			ZOOMCNT = 24;
			MAXZOOMLEVEL = ZOOMCNT - 1;
			m_piZoomVal = new int[ZOOMCNT];
			// Each default grows by half with integer division: 3, 4, 6, 9, 13, 19 and so on.
			m_piZoomVal[0] = DEFAULT_ZOOM_INDEX;
			for ( int i = 1 ; i < ZOOMCNT ; ++i )
			{
				m_piZoomVal [i] = m_piZoomVal [i-1]*3/2 ;
			}
			
			piMapGradeZoomIndex[0] = 23;
			piMapGradeZoomIndex[1] = 18;
			piMapGradeZoomIndex[2] = 14;
			piMapGradeZoomIndex[3] = 5;
		}
		// A nonzero argument is used directly as the starting table index, not as a zoom value.
		if(iZoomVal == 0)
		{
			m_iZoomIndex = DEFAULT_ZOOM_INDEX;
		}
		else
		{
			m_iZoomIndex = iZoomVal;
		}
		m_iZoomVal = m_piZoomVal[m_iZoomIndex];
	}	
	
	public static void setZoomValArray ( int [] zva )
	{
		if ( zva != null )
		{
			m_piZoomVal = zva ;
			ZOOMCNT = zva.length ;
			MAXZOOMLEVEL = ZOOMCNT - 1 ;
		}
	}
	
	
	public void copyStat ( MapZoomer mz )
	{
		m_iZoomVal = mz.m_iZoomVal ;
		m_iZoomIndex = mz.m_iZoomIndex ;
	}
	
	
	/**
	 * Moves toward smaller table values and returns false when already at index 0.
	 */
	public boolean zoomIn()
	{
		if ( m_iZoomIndex <= 0 )
		{
			return false ;
		}
		else
		{
			m_iZoomIndex-- ;
			m_iZoomVal = m_piZoomVal[m_iZoomIndex] ;
			return true ;
		}
	}
	
	
	public boolean zoomOut ()
	{
		if ( m_iZoomIndex >= MAXZOOMLEVEL )
		{
			return false ;
		}
		else
		{
			m_iZoomIndex++ ;
			m_iZoomVal = m_piZoomVal[m_iZoomIndex] ;
			return true ;	
		}
	}
	
	
	/**
	 * Out-of-range indices are clamped to the table, and the method returns false if the clamped
	 * index equals the current one.
	 */
	public boolean setZoomIndex ( int zoomindex )
	{
		if ( zoomindex > MAXZOOMLEVEL )
		{
			zoomindex = MAXZOOMLEVEL ;
		}
		else if ( zoomindex < 0 )
		{
			zoomindex = 0 ;
		}
		
		if ( zoomindex == m_iZoomIndex )
		{
			return false ;
		}
		else
		{
			m_iZoomIndex = zoomindex ;
			m_iZoomVal = m_piZoomVal[m_iZoomIndex] ;
			return true ;
		}
	}
	
	/**
	 * Picks the table entry nearest to zoomval, with ties going to the lower entry, but stores
	 * zoomval itself. With values 3, 4, 6, 9, an input of 8 gives index 3 and an input of 5 gives
	 * index 1.
	 */
	public boolean setZoomVal ( int zoomval )
	{
		if ( zoomval < m_piZoomVal[0] || zoomval > m_piZoomVal[m_piZoomVal.length-1] )
		{
			return false ;
		}
		
		int n = 0 ;
		for ( ; n < m_piZoomVal.length ; n++ )
		{
			if ( zoomval > m_piZoomVal[n] )
				continue ;
			else
			{
				if ( n == 0 )
				{
					n = 0 ;
				}
				else
				{
					int delta1 = ( zoomval - m_piZoomVal[n-1] ) ;
					int delta2 = ( m_piZoomVal[n] - zoomval ) ;
					if ( delta1 > delta2 )
						n = n ;
					else
						n = n - 1 ;
				}
				
				break ;
			}
		}
		
		if ( n < 0 )
			n = 0 ;
		if ( n > m_piZoomVal.length )
			n = m_piZoomVal.length - 1 ;
		
		m_iZoomIndex = n ;
		m_iZoomVal = zoomval ;
		
		if ( m_iZoomIndex == 0 )
		{
			if ( (m_iZoomVal-m_piZoomVal[0]) <= 0.05 )
			{
				m_iZoomVal = m_piZoomVal[0] ;
			}
		}
		else if ( ( m_piZoomVal.length-1 ) == m_iZoomIndex )
		{
			// At the top entry, a value within one thirty-second of the last entry is snapped to
			// it, for example within 32 of 1024.
			if ( ( m_piZoomVal[m_piZoomVal.length-1] - m_iZoomVal ) <= ( m_piZoomVal[m_piZoomVal.length-1] >> 5 ) )
			{
				m_iZoomVal = m_piZoomVal[m_piZoomVal.length-1] ;
			}
		}
		return true ;
	}

	public int getZoomIndex ()
	{
		return m_iZoomIndex ;
	}
	
	
	public int getZoomVal ()
	{
		return m_iZoomVal ;
	}
	
	
	/**
	 * Returns the next larger table value, or the last entry while the current value is still
	 * below it, and -1 when already at the top.
	 */
	public int getOutZoomVal ()
	{
		if ( m_iZoomIndex < (m_piZoomVal.length-1) )
			return m_piZoomVal[m_iZoomIndex+1] ;
		else
		{
			if ( m_iZoomVal < m_piZoomVal[m_piZoomVal.length-1] )
				return m_piZoomVal[m_piZoomVal.length-1] ;
			else
				return -1 ;
		}
	}
	
	
	public int getInZoomVal ()
	{
		if ( m_iZoomIndex > 0 )
			return m_piZoomVal[m_iZoomIndex-1] ;
		else
		{
			if ( m_iZoomVal > m_piZoomVal[0] )
				return m_piZoomVal[0] ;
			else
				return -1 ;
		}
	}
	
	int getMaxZoom ()
	{
		return m_piZoomVal[m_piZoomVal.length-1] ;
	}
	
	int getMinZoom ()
	{
		return m_piZoomVal[0] ;
	}	
	
	public int getZoomCnt ()
	{
		return ZOOMCNT ;
	}

	/**
	 * Compares the stored value rather than the index, so a value that setZoomVal left between
	 * table entries still allows zooming.
	 */
	public boolean canZoomIn ()
	{
		return (m_iZoomVal>m_piZoomVal[0]) ;
	}
	
	
	public boolean canZoomOut ()
	{
		return (m_iZoomVal<m_piZoomVal[m_piZoomVal.length-1]) ;
	}
	
}
