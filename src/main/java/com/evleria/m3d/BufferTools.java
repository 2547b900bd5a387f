/*
 * Package-private static helpers that decode fixed-size fields, with one overload for
 * RandomAccessFile and one for DataInputStream of each reader. readByte and readShort keep the
 * sign of their top byte, so their results range over -128..127 and -32768..32767.
 */
package com.evleria.m3d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Little-endian readers for RandomAccessFile and DataInputStream. Apart from the DataInputStream
 * block read, one read call is made with no check of the count, so a short read leaves trailing
 * bytes at zero.
 */
class BufferTools 
{
    public static final int BYTE_FIELD_SIZE = 1;
    public static final int SHORT_FIELD_SIZE = 2;
    public static final int INT_FIELD_SIZE = 4;
    
    public static byte[] read( RandomAccessFile file, int size ) throws IOException
    {
    	byte[] data = new byte[size];
    	
    	file.read(data, 0, size);
    	
    	return data;
    }

    public static int readByte( RandomAccessFile file ) throws IOException
    {
    	byte[] data = new byte[BYTE_FIELD_SIZE];
    	
    	file.read(data, 0, BYTE_FIELD_SIZE);
    	
    	// The byte keeps its sign, so 0xFF returns -1.
    	return data[0];
    }

    public static int readShort( RandomAccessFile file ) throws IOException
    {
    	byte[] data = new byte[SHORT_FIELD_SIZE];
    	
    	file.read(data, 0, SHORT_FIELD_SIZE);
    	
    	// Only the high byte keeps its sign and the low byte is masked. So {0x34,0x12} gives 4660,
    	// and {0xFF,0xFF} gives -256 + 255 = -1.
    	return (data[1]<<8) + (data[0]&0xff);
    }
    
    public static int readInt( RandomAccessFile file ) throws IOException
    {
    	byte[] data = new byte[INT_FIELD_SIZE];
    	
    	file.read(data, 0, INT_FIELD_SIZE);
    	
    	// The lower three bytes are masked so that they do not sign-extend. So {0xFF,0,0,0} gives
    	// 255, while {1,0,0,0x80} gives -2147483647.
    	return ((data[3]<<24) + ((data[2]&0xff)<<16) + ((data[1]&0xff)<<8) + (data[0]&0xff));
    }

    
    public static byte[] read( DataInputStream file, int size ) throws IOException
    {
    	byte[] data = new byte[size];
    	
    	// readFully throws EOFException if the stream ends before size bytes arrive.
    	file.readFully(data, 0, size);
    	
    	return data;
    }

    public static int readByte( DataInputStream file ) throws IOException
    {
    	byte[] data = new byte[BYTE_FIELD_SIZE];
    	
    	file.read(data, 0, BYTE_FIELD_SIZE);
    	
    	return data[0];
    }

    public static int readShort( DataInputStream file ) throws IOException
    {
    	byte[] data = new byte[SHORT_FIELD_SIZE];
    	
    	file.read(data, 0, SHORT_FIELD_SIZE);
    	
    	return (data[1]<<8) + (data[0]&0xff);
    }
    
    public static int readInt( DataInputStream file ) throws IOException
    {
    	byte[] data = new byte[INT_FIELD_SIZE];
    	
    	file.read(data, 0, INT_FIELD_SIZE);
    	
    	return ((data[3]<<24) + ((data[2]&0xff)<<16) + ((data[1]&0xff)<<8) + (data[0]&0xff));
    }
}
