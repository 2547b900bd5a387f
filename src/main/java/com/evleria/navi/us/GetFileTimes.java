/*
 * Lists landmark files, sorts them and formats their times: getPositonFile parses each matching
 * file, sort orders the list in place by modification time and returns the same list, and getTime
 * turns a list into display strings index by index. The strings follow the list's current order,
 * so getTime after sort gives times newest first.
 */
package com.evleria.navi.us;

import com.evleria.navi.MainInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 数据目录下lmx/中的地标文件（*.lmx），按文件时间排列
 */
public class GetFileTimes {

	public List<PositonFile> getPositonFile() {
		List<PositonFile> list = new ArrayList<PositonFile>();
		File[] files = new File(MainInfo.GetInstance().GetDataPath() + "lmx/").listFiles();
		// listFiles returns null when the folder is missing or unreadable; an empty list comes
		// back then.
		if (files == null) {
			return list;
		}
		for (File f : files) {
			// The extension check ignores case, so .LMX files match too.
			if (f.getName().toLowerCase().endsWith(".lmx")) {
				try {
					list.add(new PositonFile(f));
				} catch (Exception e) {
					// 不是地标文件
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * 最新的在前
	 */
	public List<PositonFile> sort(List<PositonFile> list) {
		Collections.sort(list, new Comparator<PositonFile>() {
			public int compare(PositonFile p1, PositonFile p2) {
				// Comparing p2 to p1 puts later modification times first.
				return Long.compare(p2.getFile().lastModified(), p1.getFile().lastModified());
			}
		});
		return list;
	}

	public String[] getTime(List<PositonFile> list) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String[] times = new String[list.size()];
		for (int i = 0; i < times.length; i++) {
			times[i] = fmt.format(new Date(list.get(i).getFile().lastModified()));
		}
		return times;
	}
}
