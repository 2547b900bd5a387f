/*
 * Reads the POI kind configuration file under the data path into a two-level list of type nodes
 * and answers queries about it. parseFile joins the file into one string and walks it with
 * indexOf. Each outer <Type ...> becomes a parent, and each <Type ...> found before the next
 * </Type> becomes one of its children, carrying an integer code list. Every query calls parseFile
 * again, so each call re-reads the file. getMainTypeList builds on getAllParents.
 */
package com.evleria.navi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class POITypeParser {


	static String BE="<Type";
	static String END="</Type>";
	static String TAGEND=">";
	static String NAME="Name=";
	static String CODE="code=";
	public POITypeParser(){
		
	}	
	Vector<TypeNode> parseFile(){
		File file = new File(MainInfo.GetInstance().GetDataPath()+"locdata/mapdata/poikind.conf");
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			 br = new BufferedReader(new FileReader(file));
			String s;
			while ((s = br.readLine()) != null) {
				// Lines are appended with no separator, so text at the end of one line runs
				// straight into the start of the next.
				sb.append(s);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		int idx=0;
		Vector<TypeNode> vRet=new Vector<TypeNode>();
		// idx becomes -1 once no further closing tag is found, which ends the scan.
		while(sb.indexOf(BE,idx)>=0 && idx>=0)
		{
			int pidxstart=sb.indexOf(BE,idx);
			int pidxName=sb.indexOf(NAME,pidxstart+1);
			int pidxEnd=sb.indexOf(TAGEND,pidxName+1);
			String pname = sb.substring(pidxName+NAME.length(), pidxEnd).trim();
			TypeNode rnode=new TypeNode(pname, false);
			vRet.add(rnode);
			idx=sb.indexOf(END,pidxEnd+1);
			
			int subidxstart;
			
			// A <Type that starts before the next </Type> is nested, so it is a child. When the
			// next <Type lies past that closing tag, idx is left on the parent's own </Type> and
			// the outer loop resumes from there.
			while(idx>(subidxstart=sb.indexOf(BE,pidxEnd+1)) && subidxstart>=0){
				subidxstart=pidxEnd;
				//get name
				int subidxName=sb.indexOf(NAME,subidxstart+1);
				int subidxCode=sb.indexOf(CODE,subidxName+1);
				String name = sb.substring(subidxName+5, subidxCode).trim();
				TypeNode node=new TypeNode(name, true);
				rnode.addChild(node);
				//get code
				int subidxEnd=sb.indexOf(TAGEND,subidxCode+5);
				String code = sb.substring(subidxCode+5,subidxEnd).trim();
				StringTokenizer st=new StringTokenizer(code, ",");
				// The first comma-separated value is dropped: code=x,3,7 gives len 2 and codes {3,
				// 7}. A remaining value that is not an integer makes parseInt throw.
				int len=st.countTokens()-1;
				int[] codes = new int[len];
				st.nextToken(); //the first token is skipped
				for (int i = 0; i < len; i++) {
					codes[i] = Integer.parseInt(st.nextToken());
				}
				node.codes = codes;
				//get next substart
				pidxEnd=sb.indexOf(END,subidxEnd+1)+END.length();
				//get next end
				idx=sb.indexOf(END,pidxEnd);
			}
		}
		return vRet;
	}

	/**
	 * Returns the children of the last matching non-leaf node in file order, or null when no name
	 * matches.
	 */
	public Vector<TypeNode> getChildren(String name)
	{
		Vector<TypeNode> v = parseFile();
		int len = v.size();
		Vector<TypeNode> vc = null;
		for (int i = 0; i < len; i++) {
			TypeNode n = v.get(i);
			if(!n.isLeaf() && n.name.equals(name))
			{
				vc = n.getChildren();
			}
		}
		return vc;
	}

	public Vector<TypeNode> getAllParents()
	{
		Vector<TypeNode> v = parseFile();
		int len = v.size();
		Vector<TypeNode> vc = new Vector<TypeNode>();
		for (int i = 0; i < len; i++) {
			TypeNode n = v.get(i);
			if(!n.isLeaf())
			{
				vc.add(n);
			}
		}
		return vc;
	}
	public String[] getMainTypeList()
	{
		Vector<TypeNode> v = getAllParents();
		String[] typeList = new String[v.size()];
		for(int i=0; i<v.size(); i++) {
			typeList[i] = v.get(i).name;
		}

		return typeList;
	}
}
