/*
 * Mutable bean with a getter and setter per field and no checks; fields not set stay null, or zero
 * for sex, age and point.
 */
package com.evleria.navi.feedback;

import java.util.Date;

/**
 * 一条用户反馈：提交时的内容与用户信息，或历史列表中的内容与时间
 */
public class FeedbackObj {
	private String name;
	private String content;
	private int sex;
	private int age;
	private float point;
	private String imsi;
	private String devId;
	private String tel;
	/**
	 * Null until setTime; the getter hands back the same Date object, so changes made to it by a
	 * caller show through here.
	 */
	private Date time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public float getPoint() {
		return point;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
