/*
 * Tree node filled in by callers: children are appended in order through addChild, leaf status is
 * fixed at construction, and codes stays null until a caller assigns it.
 */
package com.evleria.navi;

import java.util.Vector;

/**
 * POI 分类树的结点：大类含子类，子类（叶子）带分类编码
 */
public class TypeNode {
	public String name;
	public int[] codes;
	private boolean leaf;
	private Vector<TypeNode> children = new Vector<TypeNode>();

	public TypeNode(String name, boolean leaf) {
		this.name = name;
		this.leaf = leaf;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void addChild(TypeNode node) {
		children.add(node);
	}

	public Vector<TypeNode> getChildren() {
		return children;
	}
}
