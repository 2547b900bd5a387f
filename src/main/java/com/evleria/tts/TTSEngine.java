/*
 * Static Java front end to a native speech synthesis library. init loads the library once, and
 * every other call does nothing until that load has succeeded. generate passes the text and an
 * output file number to the native gen and treats any nonzero result as success. Link errors and
 * exceptions from the native calls are printed and swallowed, so callers only ever see false or no
 * effect.
 */
package com.evleria.tts;

public class TTSEngine 
{
	/**
	 * Set only by a successful init and never cleared, so any later init call returns false even
	 * though the library is loaded.
	 */
	private static boolean m_bLoadLib 		= false;
	/**
	 * True while gen runs; setSrcDir, setDesDir and setParams share the class lock with generate,
	 * so they wait until a running synthesis has finished before making their change.
	 */
	private static boolean m_bGen	  		= false;
	

	/**
	*  使用本地接近合成库
	*  @param strLibName		接近库的库文件名
	*  @return 加载成功返回true, 否则返回false
	*/	
	public static boolean init(String strLibName)
	{
		boolean bRes = false;
		
		// A null or empty name returns false without trying to load anything.
		if (!m_bLoadLib && null != strLibName && 0 != strLibName.length() )
		{
			try {
				System.loadLibrary(strLibName);
				m_bLoadLib = true;	// 加载库成功
				bRes = true;
			} 
			catch (UnsatisfiedLinkError e) {
				System.out.println(e);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return bRes;
	}
	
		
	/**
	*  合成文本信息并生成语音文件
	*  目标文件名为nDesFileName
	*/
	public static synchronized boolean generate(String strText, int nDesFileName )
	{
		boolean bRes = false;
		
		// Null or empty text returns false without calling the native code.
		if( !m_bLoadLib || null == strText || 0 == strText.length() )
			return bRes;
		m_bGen = true;
		try
		{
			int nRes = gen(strText, nDesFileName );
			if( 0 != nRes )
				bRes = true;
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		m_bGen = false;
		
		return bRes;
	}
	
	/**
	*  设置资源文件搜索路径
	*  @param strDir		目标路径
	*/
	public static synchronized void setSrcDir(String strDir)
	{
		if (!m_bLoadLib || null == strDir || 0 == strDir.length() || m_bGen )
			return;
		try
		{
			setsrcdir(strDir);
			
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	*  设置生成目标文件输出路径
	*  @param strDir		目标路径
	*/
	public static synchronized void setDesDir(String strDir)
	{
		if (!m_bLoadLib || null == strDir || 0 == strDir.length() || m_bGen )
			return;
		try
		{
			setdesdir(strDir);
			
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置TTS的引擎参数
	 * @param nParamID						参数ID
	 * @param nParamValue					参数值
	 */
	public static synchronized void setParams(int nParamID, int nParamValue)
	{
		if (!m_bLoadLib || m_bGen )
			return;
		try
		{
			setParam(nParamID, nParamValue);
		}
		catch(UnsatisfiedLinkError e)
		{
			System.out.println(e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	*  清理引擎
	*/
    public static synchronized void cleanup()
    { 
    	// Does nothing if the library was never loaded; m_bLoadLib stays true afterwards.
    	if( m_bLoadLib )
    	{	
	    	try
	    	{
	    		clean();
	    	}
	    	catch(UnsatisfiedLinkError e)
			{
				System.out.println(e);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
    	}
    }

	   
	private static native void clean();
	private static native void setParam(int nParamID, int nParamValue);
	private static native int gen(String strText, int nDesFileName );
	private static native void setsrcdir(String strDir);
	private static native void setdesdir(String strDir);
	
	

}
