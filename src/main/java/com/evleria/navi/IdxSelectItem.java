/*
 * Plain holder for one indexed row: index label, name, background resource (-1 for none) and text
 * color, which defaults to -1 (opaque white).
 */
package com.evleria.navi;

public class IdxSelectItem {
		public int color=-1;
		public String itemName;
		public String idx;
		public int resid;
		public IdxSelectItem(String index,String name,int id)
		{
			this.idx=index;
		    this.itemName=name;
		    this.resid=id;
		}
		public IdxSelectItem(String index,String name,int id,int fcolor)
		{
			this.idx=index;
		    this.itemName=name;
		    this.resid=id;
			this.color=fcolor;
		}
}
