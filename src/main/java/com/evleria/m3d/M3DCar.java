/*
 * Loads a textured triangle model from a binary resource or file and draws it as a map layer at a
 * settable longitude, latitude, altitude and heading. Both constructors parse the same record
 * layout into direct native-order buffers: short vertex coordinates and fixed-point texture
 * coordinates, plus an optional decoded bitmap and material colors. beforeRender uploads the
 * bitmap to a GL texture once, then projects the position to screen pixels and sets draw only when
 * the car lies near the visible window, storing its GL-space px, py and pz. onRender draws only
 * when that flag is set, so it depends on beforeRender running first in each frame.
 */
package com.evleria.m3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import com.evleria.maplet.HelloMap;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the M3DSurface.M3DLayer callbacks; each instance owns the single GL texture name kept
 * in m3dTexture.
 */
public class M3DCar implements M3DSurface.M3DLayer {
	
	/**
	 * m3dPos* hold the world position, first from the model header and then from setPosition; px,
	 * py and pz hold the GL-space translation that beforeRender derives from it.
	 */
	private int m3dPosx,m3dPosy,m3dPosz,px,py,pz;
	private float m3dRotz;
	private ShortBuffer m3dPointBuf;
	private IntBuffer m3dTexCoorBuf;
	/**
	 * Vertex count passed to glDrawArrays; every three consecutive vertices form one triangle.
	 */
	private int m3dPointCnt=0;
	
    private int[] m3dTexture=new int[1];
    /**
     * Set once beforeRender has uploaded the bitmap, so that upload happens only once per
     * instance; onRenderReady uploads again without changing it.
     */
    private boolean bTex=false;
    
    private Bitmap mBitmap=null;
    /**
     * Ambient, diffuse and specular RGBA; the constructors fill RGB from the file and force alpha
     * to 1.
     */
    private float[] mtKa = new float[4];
    private float[] mtKd = new float[4];
    private float[] mtKs = new float[4];
    
    /**
     * Written by beforeRender each frame and read by onRender.
     */
    private boolean draw=false;
    private int windowWidth,windowHeight;
    
    /**
     * Reads, in order: a version short, position x and y ints, a flag short, a byte count N
     * followed by N skipped shorts, the point, normal and texture-coordinate counts, their data
     * blocks, an image header and bytes, nine material ints and three ignored ints. An IOException
     * is printed and keeps whatever was read before it.
     */
    public M3DCar(Context context,int resid){
         bTex=false;    
         try {
        	 DataInputStream dis= new DataInputStream(context.getResources().openRawResource(resid));
        	 //version
        	 BufferTools.readShort(dis);
        	 //pos
        	 m3dPosx=BufferTools.readInt(dis);
        	 m3dPosy=BufferTools.readInt(dis);
        	 
        	 //is3d
        	 BufferTools.readShort(dis);
        	 //3d para
        	 int len= BufferTools.readByte(dis);
        	 for(int i=0;i<len;i++){
        		 BufferTools.readShort(dis);
        	 }  
        	 //pointcnt
        	 int pointcnt=BufferTools.readInt(dis);
        	 int normalcnt=BufferTools.readInt(dis);
        	 int texcoorcnt=BufferTools.readInt(dis);
        	 // Returning here leaves both buffers null and the window size at 0 until
        	 // onSurfaceChanged.
        	 if(pointcnt==0||pointcnt<0){ 
        		 Log.w("M3DCar","model point is null!");
        		 dis.close();
        		 return ;
        	 }
        	 m3dPointCnt=pointcnt;
        	 
        	 //create buffer, point buffer needs short*3, is gl texture needs int*2
        	 short[] mPoints=new short[pointcnt*3];
        	 int[] mTexCoor=null;
        	 if(texcoorcnt>0)mTexCoor=new int[texcoorcnt*2];
        	 else mTexCoor=new int[pointcnt*2];
        	 
        	 if(mPoints==null || texcoorcnt>0 && mTexCoor==null) {
        		 mPoints=null;
        		 mTexCoor=null;
        		 Log.e("M3DCar","out of menory");
        		 dis.close();
        		 return ;
        	 }
        	 for(int i=0;i<pointcnt;i++) {
        		 // Shifting right by 9 divides by 512 and keeps the sign, so 65536 becomes 128;
        		 // the result is then cut to 16 bits.
        		 mPoints[i*3 + 0] = (short) (BufferTools.readInt(dis) >> 9);
        		 mPoints[i*3 + 1] = (short) (BufferTools.readInt(dis) >> 9);
        		 mPoints[i*3 + 2] = (short) (BufferTools.readInt(dis) >> 9);
        	 }
        	 //skip normal
        	 dis.skipBytes(normalcnt*3*4);
        	 //pairs, v is flipped
        	 for(int i=0;i<texcoorcnt;i++) {
        		 // Each pair is 16.16 fixed point, matching GL_FIXED in onRender; v is stored as
        		 // 1.0 minus v, so 0x4000 (0.25) becomes 0xC000 (0.75). The normals before this
        		 // block, 12 bytes each, were skipped.
        		 mTexCoor[i*2 + 0] = BufferTools.readInt(dis);
        		 mTexCoor[i*2 + 1] = 0x10000-BufferTools.readInt(dis);
        	 }
        	 // glVertexPointer needs a direct buffer in native byte order; it takes 2 bytes per
        	 // short, and the position is reset to 0 so GL reads from the first vertex.
        	 ByteBuffer ibb = ByteBuffer.allocateDirect( mPoints.length*2 ); 
             ibb.order( ByteOrder.nativeOrder() ); 
             m3dPointBuf = ibb.asShortBuffer(); 
             m3dPointBuf.put( mPoints ); 
             m3dPointBuf.position(0);
             
             // mTexCoor holds zeros for every point when texcoorcnt is 0 or less, so onRender's
             // texture coordinate array still covers all points.
             ByteBuffer vbb = ByteBuffer.allocateDirect(mTexCoor.length*4);
             vbb.order(ByteOrder.nativeOrder()); 
             m3dTexCoorBuf = vbb.asIntBuffer(); 
             m3dTexCoorBuf.put(mTexCoor); 
             m3dTexCoorBuf.position(0); 
             
             // Image header: width, height, an ignored int, then the byte size of the encoded
             // image that follows.
             int iWidth=BufferTools.readInt(dis);
             int iHeight=BufferTools.readInt(dis);
             BufferTools.readInt(dis);
             int iSize=BufferTools.readInt(dis);
             // BitmapFactory returns null for bytes it cannot decode, which leaves mBitmap null,
             // so no texture is made and the model is never drawn.
             if(texcoorcnt>0 && mTexCoor!=null && iWidth > 0 && iHeight > 0 && iSize > 0) { 
            	  byte[] bData=BufferTools.read(dis, iSize);
                  mBitmap = android.graphics.BitmapFactory.decodeByteArray(bData, 0, iSize);
             }
           //material float 4 float		
     		for(int i=0;i<3;i++){
     			// Each component is 16.16 fixed point: 32768 / 65536 gives 0.5.
     			mtKa[i]=(BufferTools.readInt(dis)/65536.0f);
     		}
     		for(int i=0;i<3;i++){
     			mtKd[i]=(BufferTools.readInt(dis)/65536.0f);
     		}
     		for(int i=0;i<3;i++){
     			mtKs[i]=(BufferTools.readInt(dis)/65536.0f);
     			}
     		mtKa[3]=mtKd[3]=mtKs[3]=1;
     		
     		//render param data
     		BufferTools.readInt(dis);
     		BufferTools.readInt(dis);
     		BufferTools.readInt(dis);
        	dis.close();	 
         } catch (IOException e) {
			e.printStackTrace();
		}
         // Initial size from HelloMap; onSurfaceChanged replaces it later.
         windowWidth=HelloMap.getInstance().getWidth();
         windowHeight= HelloMap.getInstance().getHeight();
    }
    /**
     * Same layout and steps as the resource constructor, read through RandomAccessFile from a
     * path; a missing file is printed and leaves the model empty.
     */
    public M3DCar(String m3dname){
         bTex=false;
         RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(m3dname,"r");
		
         try {
        	 
        	 //version
        	 BufferTools.readShort(raf);
        	 //pos
        	 m3dPosx=BufferTools.readInt(raf);
        	 m3dPosy=BufferTools.readInt(raf);
        	 
        	 
        	 
        	 //is3d
        	 BufferTools.readShort(raf);
        	 //3d para
        	 int len= BufferTools.readByte(raf);
        	 for(int i=0;i<len;i++){
        		 BufferTools.readShort(raf);
        	 }  
        	 
        	 //pointcnt
        	 int pointcnt=BufferTools.readInt(raf);
        	 int normalcnt=BufferTools.readInt(raf);
        	 int texcoorcnt=BufferTools.readInt(raf);
        	 if(pointcnt==0||pointcnt<0){ 
        		 Log.w("M3DCar","model point is null!");
        		 raf.close();
        		 return ;
        	 }
        	 m3dPointCnt=pointcnt;
        	 
        	 //create buffer, point buffer needs short*3, is gl texture needs int*2
        	 short[] mPoints=new short[pointcnt*3];
        	 int[] mTexCoor=null;
        	 
        	 if(texcoorcnt>0)mTexCoor=new int[texcoorcnt*2];//int*2
        	 else mTexCoor=new int[pointcnt*2];
        	 
        	 if(mPoints==null || texcoorcnt>0 && mTexCoor==null) {
        		 mPoints=null;
        		 mTexCoor=null;
        		 Log.e("M3DCar","out of menory");
        		 raf.close();
        		 return ;
        	 }
        	 
        	 for(int i=0;i<pointcnt;i++) {
        		 mPoints[i*3 + 0] = (short) (BufferTools.readInt(raf) >> 9);
        		 mPoints[i*3 + 1] = (short) (BufferTools.readInt(raf) >> 9);
        		 mPoints[i*3 + 2] = (short) (BufferTools.readInt(raf) >> 9);
        	 }
        	 
        	 //skip normal
        	 raf.seek(raf.getFilePointer()+normalcnt*3*4);
        	 //pairs, v is flipped
        	 for(int i=0;i<texcoorcnt;i++) {
        		 // Same v flip as in the resource constructor.
        		 mTexCoor[i*2 + 0] = BufferTools.readInt(raf);
        		 mTexCoor[i*2 + 1] = 0x10000-BufferTools.readInt(raf);
        	 }
        	 
        	 ByteBuffer ibb = ByteBuffer.allocateDirect( mPoints.length*2 ); 
             ibb.order( ByteOrder.nativeOrder() ); 
             m3dPointBuf = ibb.asShortBuffer(); 
             m3dPointBuf.put( mPoints ); 
             m3dPointBuf.position(0);
             
             ByteBuffer vbb = ByteBuffer.allocateDirect(mTexCoor.length*4);
             vbb.order(ByteOrder.nativeOrder()); 
             m3dTexCoorBuf = vbb.asIntBuffer(); 
             m3dTexCoorBuf.put(mTexCoor); 
             m3dTexCoorBuf.position(0); 
             
             int iWidth=BufferTools.readInt(raf);
             int iHeight=BufferTools.readInt(raf);
             BufferTools.readInt(raf);
             int iSize=BufferTools.readInt(raf);
             
             if(texcoorcnt>0 && mTexCoor!=null && iWidth > 0 && iHeight > 0 && iSize > 0) { 
            	 byte[] bData=BufferTools.read(raf, iSize);
                 mBitmap = android.graphics.BitmapFactory.decodeByteArray(bData, 0, iSize);
             }
             
           //material float 4 float		
     		for(int i=0;i<3;i++){
     			mtKa[i]=(BufferTools.readInt(raf)/65536.0f);
     		}
     		for(int i=0;i<3;i++){
     			mtKd[i]=(BufferTools.readInt(raf)/65536.0f);
     		}
     		for(int i=0;i<3;i++){
     			mtKs[i]=(BufferTools.readInt(raf)/65536.0f);
     			}
     		mtKa[3]=mtKd[3]=mtKs[3]=1;
     		
     		//render param data
     		BufferTools.readInt(raf);
     		BufferTools.readInt(raf);
     		BufferTools.readInt(raf);
        	raf.close();    
         } catch (IOException e) {
 			e.printStackTrace();
 			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		 windowWidth=HelloMap.getInstance().getWidth();
		 windowHeight= HelloMap.getInstance().getHeight();
    }
    
    
    /**
     * rot is in degrees, since onRender passes it to glRotatef; these values replace the position
     * read from the model header.
     */
    public void setPosition(int lon,int lat,int alt,int rot){
    	m3dPosx=lon;
    	m3dPosy=lat;
    	m3dPosz=alt;
        m3dRotz=rot;
    }
	/**
	 * When a bitmap exists, deletes the old texture name and uploads the bitmap into a new one
	 * with nearest minification, linear magnification, edge clamping and REPLACE mode, so texels
	 * ignore the current color.
	 */
	@Override
	public void onRenderReady(GL10 g1) {
		if(this.mBitmap!=null){
			g1.glDeleteTextures(1, m3dTexture,0);
			g1.glGenTextures(1, m3dTexture, 0);
			g1.glBindTexture(GL10.GL_TEXTURE_2D, m3dTexture[0]);
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
		                 GL10.GL_TEXTURE_MIN_FILTER,
		                 GL10.GL_NEAREST);
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
	                 GL10.GL_TEXTURE_MAG_FILTER,
	                 GL10.GL_LINEAR);	
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
	                 GL10.GL_TEXTURE_WRAP_S,
	                 GL10.GL_CLAMP_TO_EDGE);
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
	                 GL10.GL_TEXTURE_WRAP_T,
	                 GL10.GL_CLAMP_TO_EDGE);
			g1.glTexEnvx( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);	
			android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
		}
	}
	@Override
	public void beforeRender(GL10 g1) {
		// First call only, with the same texture settings as onRenderReady. With no bitmap this
		// returns before draw is touched, and draw starts false, so such a model is never drawn.
		if(!bTex){
			if(mBitmap==null) return;
			g1.glGenTextures(1, m3dTexture,0);
			g1.glBindTexture(GL10.GL_TEXTURE_2D, m3dTexture[0]);
			//别忘了空的贴图参数Param
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
		                 GL10.GL_TEXTURE_MIN_FILTER,
		                 GL10.GL_NEAREST);
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
	                 GL10.GL_TEXTURE_MAG_FILTER,
	                 GL10.GL_LINEAR);	
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
	                 GL10.GL_TEXTURE_WRAP_S,
	                 GL10.GL_CLAMP_TO_EDGE);
			g1.glTexParameterf(GL10.GL_TEXTURE_2D,
	                 GL10.GL_TEXTURE_WRAP_T,
	                 GL10.GL_CLAMP_TO_EDGE);
			g1.glTexEnvx( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);			
			android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
			bTex=true;
			}
		draw = false;
		// 检查车辆是否在屏幕范围内（用象素）
		int sxy = M3DEngine.glToPixel(0, windowHeight*2, 0);// 地图总高度大约是高的2倍
		// Pixel results pack x in the signed high 16 bits and y in the signed low 16 bits; miny is
		// the y of that far map point, floored at 0.
		int miny = Math.max(0, (short)(sxy&0xffff));
		
		sxy=M3DEngine.lonlatToPixel(m3dPosx, m3dPosy, m3dPosz);
		int x= (short) (sxy>>16);
		int y= (short) (sxy & 0xffff);
		// Culls with a 20-pixel margin on the left, right and bottom: with width 480, x must lie
		// in -20..500.
		if( y < miny || y > windowHeight + 20 || x < -20 || x > windowWidth + 20)	
		{
			return;}		
		// The GL position is unpacked the same way and kept for onRender.
		int mPosxy=M3DEngine.lonlatToGL(m3dPosx, m3dPosy, m3dPosz);
		px=(short)(mPosxy>>16);
		py=(short)(mPosxy & 0xffff);
		// Integer division: altitude 300 at zoom value 10 gives pz 10.
		pz=m3dPosz/M3DEngine.getZoomValue()/3;
		draw = true;	
		
	}


	@Override
	public void onRender(GL10 g1, int ret) {
		if(!draw)return;
		g1.glColor4f(1.0f,1.0f,1.0f,1.0f);
		g1.glEnable(GL10.GL_TEXTURE_2D);
        g1.glEnable(GL10.GL_DEPTH_TEST);
		g1.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		g1.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g1.glPushMatrix();
			//模型的大小实在不敢恭维
			g1.glScalef(1f/20, 1f/20, 1f/20);
			
			g1.glTranslatef(px,py,pz);
			// Subtracting the map rotation makes the heading turn together with the map.
			g1.glRotatef(m3dRotz-M3DEngine.getRotateAngle(), 0, 0, 1);
			g1.glScalef(0.25f, 0.25f, 0.25f);
				g1.glBindTexture(GL10.GL_TEXTURE_2D, m3dTexture[0]);
				g1.glVertexPointer(3, GL10.GL_SHORT, 0, m3dPointBuf);
				// GL_FIXED reads the 16.16 texture coordinates; m3dPointCnt vertices make
				// m3dPointCnt / 3 triangles.
				g1.glTexCoordPointer(2, GL10.GL_FIXED, 0, m3dTexCoorBuf);
				g1.glDrawArrays(GL10.GL_TRIANGLES, 0, m3dPointCnt);
			
		g1.glPopMatrix(); 
		// Turns off the states enabled above, so the next layer starts with texturing, depth test
		// and client arrays off.
		g1.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		g1.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		g1.glDisable(GL10.GL_DEPTH_TEST);
		g1.glDisable(GL10.GL_TEXTURE_2D);
	
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Keeps the cull bounds in beforeRender in line with the current surface.
		windowWidth = width;
		windowHeight = height;
	}

}
