/*
 * Looks up a reminder for today's date in a fixed table of dated messages. GetCurrentInfo reads
 * the current year, month and day from the default Calendar, calls InitList to build the table on
 * first use, and scans it in order for an exact date match. It returns that entry's message with a
 * fixed prefix, or null if none matches. The table is built once per instance and kept in m_vList
 * for every later call.
 */
package com.evleria.navi;

import java.util.Calendar;
import java.util.Vector;

public class festival {

	/**
	 * Null until the first GetCurrentInfo call fills it through InitList, so any reader must run
	 * InitList first.
	 */
	Vector<Info> m_vList = null;
	public festival() {}

	public String GetCurrentInfo() {
		Calendar date = Calendar.getInstance();
		int nYear = date.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January reads 0 and becomes 1. This puts it on the same
		// 1–12 scale as the table entries; without the +1 every lookup would land a month off.
		int nMonth = date.get(Calendar.MONTH) + 1;
		int nDay = date.get(Calendar.DAY_OF_MONTH);
		// Must run before the loop, because m_vList is still null on the first call.
		InitList();
		for (int i = 0; i < m_vList.size(); i++) {
			Info inf = m_vList.get(i);
			// Ends the whole scan at the first null entry instead of skipping it; InitList itself
			// adds no nulls.
			if (inf == null) break;
			// Year, month and day must all match, so an entry hits only in its listed year. If two
			// entries shared a date, the earlier one would win.
			if ((nYear == inf.m_nYear) && (nMonth == inf.m_nMonth) && (nDay == inf.m_nDay)) {
				return "途语提示: " + inf.m_strInfo;
			}
		}
		// Callers get null on any day with no entry and must handle it.
		return null;
	}
	
	private void InitList() {
		// This guard makes repeated calls reuse the table instead of appending a second copy of
		// every entry.
		if (m_vList != null) return;
		// 32 is only a starting capacity; the Vector grows as the later entries are added.
		m_vList = new Vector<Info>(32);
		Info inf;
		inf = new Info(2010, 12, 31, "新年快乐，安全第一");
		m_vList.add(inf);		
		inf = new Info(2011, 1, 6, "今天是24节气的小寒");
		m_vList.add(inf);		
		inf = new Info(2011, 1, 20, "今天是24节气的大寒");
		m_vList.add(inf);		
		inf = new Info(2011, 1, 31, "今天是二十八，要放假了注意安全");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 1, "今天是二十九，要回家了注意安全");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 2, "今天是大年三十，给大家拜年了");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 3, "今天是兔年的大年初一好日子注意休息");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 4, "今天是兔年的大年初二也是24节气的立春，回娘家的路上一路顺风");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 7, "今天是兔年的大年初五，别忘了破五回家吃饺子");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 17, "今天是元宵节，提醒朋友们燃放烟花炮竹注意安全");
		m_vList.add(inf);		
		inf = new Info(2011, 2, 19, "今天是24节气的雨水");
		m_vList.add(inf);		
		inf = new Info(2011, 3, 6, "今天是24节气的惊蛰, 农历二月二龙抬头");
		m_vList.add(inf);		
		inf = new Info(2011, 3, 21, "今天是24节气的春分");
		m_vList.add(inf);		
		inf = new Info(2011, 4, 1, "今天听到的话一定要小心,不过途语的提示除外");
		m_vList.add(inf);		
		inf = new Info(2011, 4, 5, "今天是24节气的清明");
		m_vList.add(inf);		
		inf = new Info(2011, 4, 20, "今天是24节气的谷雨");
		m_vList.add(inf);		
		inf = new Info(2011, 4, 30, "就要放假了,注意路上安全");
		m_vList.add(inf);		
		inf = new Info(2011, 5, 1, "今天是五一,注意路上安全");
		m_vList.add(inf);		
		inf = new Info(2011, 5, 2, "五一假期注意路上安全");
		m_vList.add(inf);		
		inf = new Info(2011, 5, 3, "五一假期就要结束,注意休息");
		m_vList.add(inf);		
		inf = new Info(2011, 5, 4, "被遗忘的青年节");
		m_vList.add(inf);		
		inf = new Info(2011, 5, 6, "今天是24节气的立夏");
		m_vList.add(inf);		
		inf = new Info(2011, 5, 21, "今天是24节气的小满");
		m_vList.add(inf);		
		inf = new Info(2011, 6, 1, "节日快乐");
		m_vList.add(inf);		
		inf = new Info(2011, 6, 6, "端午节，自己包粽子好吃");
		m_vList.add(inf);		
		inf = new Info(2011, 6, 22, "今天是24节气的夏至");
		m_vList.add(inf);		
		inf = new Info(2011, 7, 1, "今天是党的生日");
		m_vList.add(inf);		
		inf = new Info(2011, 7, 7, "今天是24节气的小暑");
		m_vList.add(inf);		
		inf = new Info(2011, 7, 23, "今天是24节气的大暑");
		m_vList.add(inf);		
		inf = new Info(2011, 8, 1, "今天是建军节");
		m_vList.add(inf);		
		inf = new Info(2011, 8, 8, "今天是24节气的立秋");
		m_vList.add(inf);		
		inf = new Info(2011, 8, 23, "今天是24节气的处暑");
		m_vList.add(inf);		
		inf = new Info(2011, 9, 8, "今天是24节气的白露");
		m_vList.add(inf);		
		inf = new Info(2011, 9, 12, "今天是中秋节, 赏月的日子");
		m_vList.add(inf);		
		inf = new Info(2011, 9, 23, "今天是24节气的秋分");
		m_vList.add(inf);		
		inf = new Info(2011, 9, 30, "就要放假了,注意路上安全");
		m_vList.add(inf);		
		inf = new Info(2011, 10, 1, "今天是国庆节");
		m_vList.add(inf);		
		inf = new Info(2011, 10, 7, "假期就要结束,注意休息");
		m_vList.add(inf);		
		inf = new Info(2011, 10, 8, "今天是24节气的寒露");
		m_vList.add(inf);		
		inf = new Info(2011, 10, 23, "今天是24节气的霜降");
		m_vList.add(inf);		
		inf = new Info(2011, 11, 8, "今天是24节气的立冬");
		m_vList.add(inf);		
		inf = new Info(2011, 11, 23, "今天是24节气的小雪");
		m_vList.add(inf);		
		inf = new Info(2011, 12, 7, "今天是24节气的大雪");
		m_vList.add(inf);		
		inf = new Info(2011, 12, 22, "今天是24节气的冬至，以后的日子白天越来越长");
		m_vList.add(inf);		
		inf = new Info(2011, 12, 24, "圣诞节，准备好袜子");
		m_vList.add(inf);		
		inf = new Info(2011, 12, 31, "新年快乐，安全第一");
		m_vList.add(inf);		
	}
	
	/**
	 * Holds one dated message, with the month on the 1–12 scale. As a non-static inner class, each
	 * instance also keeps a reference to its enclosing festival.
	 */
	private class Info {
		public int m_nYear;
		public int m_nMonth;
		public int m_nDay;
		public String m_strInfo;
		protected Info(int nYear, int nMonth, int nDay, String strInfo) {
			m_nYear = nYear;
			m_nMonth = nMonth;
			m_nDay = nDay;
			m_strInfo = strInfo;
		}
	}
}
