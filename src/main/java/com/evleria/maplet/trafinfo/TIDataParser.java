/*
 * Decodes a big-endian binary traffic-event buffer into a list of TIDataCell objects. A fixed
 * header is read first, then records are read one after another until the buffer is empty. Each
 * record holds a head byte, a packed event word, a location code, optional 4-byte tag groups that
 * adjust range and speed, and an optional extension block whose fields are only logged. Only the
 * fields stored on TIDataCell reach the returned list.
 */
package com.evleria.maplet.trafinfo;

import android.util.Log;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.maplet.tools.ByteOrder;

import java.util.ArrayList;
import java.util.List;

public class TIDataParser {
	public static List<TIDataCell> parse(byte[] databuffer)
	{
		List<TIDataCell> res = new ArrayList<TIDataCell>();
		
		ByteBuffer data = ByteBuffer.wrap(databuffer);
		data.order(ByteOrder.BIG_ENDIAN);
		
		// The header is read in this order: two skipped bytes, a control byte, a version byte, two
		// packed time shorts and one more skipped byte, nine bytes before the first record.
		data.skip(2);
		
		int control = data.get() >> 5;
		int version = data.get();
		
		int postbatchtime = data.getShort();
		// Packs the top 5 bits, the next 6 bits and the low 5 bits (doubled) into decimal digit
		// pairs, e.g. raw 23247 (fields 11, 22, 15) becomes 112230.
		postbatchtime = (postbatchtime>>11)*10000 + ((postbatchtime&0x07ff)>>5)*100 + (postbatchtime&0x001f)*2;
		int curbatchtime = data.getShort();
		curbatchtime = (curbatchtime>>11)*10000 + ((curbatchtime&0x07ff)>>5)*100 + (curbatchtime&0x001f)*2;
		
		Log.i("TIDataParser", "control:"+control+" version:"+(version>>5)+"."+(version&0x001f)+
				" postbatchtime:"+postbatchtime+" curbatchtime:"+curbatchtime);
		
		// A control value of 1 calls Validator.resetValidateID before any record is read.
		if(1 == control)
			Validator.resetValidateID();
		
		data.skip(1);
		
		while(data.hasRemaining())
		{
			int head = data.get();
			
			// The top three bits give the number of groups, counting the first one read just
			// below, so only groupnum-1 tag ints follow; bit 0x02 says an extension block comes
			// after the groups.
			int groupnum = (head & 0xff) >> 5;
			boolean hasANExt = ((head &0x02) > 0);
			
			int value = data.getShort();
			
			TIDataCell cell = new TIDataCell();
			
			// process first group
			cell.dir = (byte)((value>>14) & 0x0001);
			
			// Bit 14 is the direction, bits 11-13 the range and the low 11 bits the event code,
			// e.g. value 0x4A05 gives dir 1, range 1 and evtcode 0x205.
			cell.range = (value>>11) & 0x0007;
			cell.evtcode = value&0x07ff;
			cell.loccode  = data.getShort();
			
			// process remaining groups
			for(int g=1; g<groupnum; g++)
			{
				int tag = data.getInt();
				// The top four bits of each tag select its layout; a tag with any other code is
				// still read, so the position stays aligned.
				int tagcode = tag>>28;
				if(3 == tagcode)
				{
					cell.speed = (tag>>23) & 0x001f;
					
					tagcode = (tag>>19) & 0x000f;
					if( 0 == tagcode)
					{
						int subtype = (tag>>16) & 0x0007;
					}
				}
				else if(1 == tagcode)
				{
					// A range-control field of 6 or 7 adds 8 or 16 to the 3-bit range, and a
					// second such field nested in the same tag can add again.
					int rangectrl = (tag>>25) & 0x07;
					if(6 == rangectrl)
						cell.range+=8;
					if(7 == rangectrl)
						cell.range+=16;
					
					tagcode = (tag>>21) & 0x000f;
					if(1 == tagcode)
					{
						rangectrl = (tag>>18) & 0x07;
						if(6 == rangectrl)
							cell.range+=8;
						if(7 == rangectrl)
							cell.range+=16;
						
						tagcode = (tag>>14) & 0x000f;
						if(3 == tagcode)
						{
							cell.speed = (tag>>9) & 0x001f;
						}
					}
					else if(3 == tagcode)
					{
						cell.speed = (tag>>16) & 0x001f;
					}
					
				}
			}
			
			res.add(cell);
			
			// Extension fields appear per flag and must be read in this flag order, since each
			// read moves the position; none of them are stored in the cell.
			if(hasANExt)
			{
				int anhead = data.get();
				
				boolean hasLonLat = ((anhead &0x80) > 0);
				boolean hasDir = ((anhead &0x40) > 0);
				boolean hasDistance = ((anhead &0x20) > 0);
				boolean hasEvtDiscript = ((anhead &0x10) > 0);
				boolean hasDiscript1 = ((anhead &0x08) > 0);
				boolean hasDiscript2 = ((anhead &0x04) > 0);
				
				Log.i("TIDataParser", "hasLonLat:"+hasLonLat+" hasDir:"+hasDir+" hasDistance:"+hasDistance
						+" hasEvtDiscript:"+hasEvtDiscript
						+" hasDiscript1:"+hasDiscript1
						+" hasDiscript2:"+hasDiscript2
				);
				
				if(hasLonLat)
				{
					int lon = data.getInt();
					int lat = data.getInt();
					
					Log.i("TIDataParser", "lonlat:"+lon+":"+lat);
				}
				if(hasDir)
				{
					byte dir = data.get();
					
					Log.i("TIDataParser", "dir:"+dir);
				}
				if(hasDistance)
				{
					short distance = data.getShort();
					Log.i("TIDataParser", "distance:"+distance);
				}
				if(hasEvtDiscript)
				{
					// The length byte comes back signed, so adding 256 maps it to 0..255; the text
					// is logged from the current offset and then skipped.
					int length = data.get();
					if(length<0)
						length += 256;
					
					Log.i("TIDataParser", "event:"+new String(data.array(), data.offset(), length));
					data.skip(length);
				}
				if(hasDiscript1)
				{
					int length = data.get();
					if(length<0)
						length += 256;
					
					Log.i("TIDataParser", "discript1:"+new String(data.array(), data.offset(), length));
					data.skip(length);
				}
				if(hasDiscript2)
				{
					int length = data.get();
					if(length<0)
						length += 256;
					
					Log.i("TIDataParser", "discript2:"+new String(data.array(), data.offset(), length));
					data.skip(length);
				}
			}
			
		}
		
		return res;
	}
	
}
